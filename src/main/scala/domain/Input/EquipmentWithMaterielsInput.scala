/*
 * Describes a JSON equipment payload with one required equipment and optional attached materiel
 * parts, plus readers that take it from a "materiels" key beside a "user" string and, optionally,
 * an integer "id".
 */
package domain.Input

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

case class EquipmentWithMaterielsInput(
  equipment: EquipmentInput,
  central: Option[CentralInput],
  sensor: Option[SensorInput],
  powerSupply: Option[PowerSupplyInput],
  sim: Option[SimInput],
  telecom: Option[TelecomInput],
  variousMateriel: Option[VariousMaterielInput])

object EquipmentWithMaterielsInput {

  /**
   * Macro-built format that the two readers below use for the nested "materiels" object.
   */
  implicit val equipmentWithMaterielsInputFormat = Jsonx.formatCaseClass[EquipmentWithMaterielsInput]

  /**
   * Yields (user, materiels) and fails if either key is missing or mistyped.
   */
  val equipmentWithMaterielsInputRead: Reads[(String, EquipmentWithMaterielsInput)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "materiels").read[EquipmentWithMaterielsInput]).tupled

  /**
   * Same as above, with "id" required and placed third in the tuple.
   */
  val equipmentWithMaterielsAndIdInputRead: Reads[(String, EquipmentWithMaterielsInput, Int)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "materiels").read[EquipmentWithMaterielsInput] and
      (JsPath \ "id").read[Int]).tupled

}
