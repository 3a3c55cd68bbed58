/*
 * Reads a power supply sent in JSON, alone or wrapped with the user who sends it, and writes it
 * back through the same macro Format.
 */
package domain.Input

import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A power supply as the caller gives it: every field but the id, each optional.
 */
case class PowerSupplyInput(reference: Option[String],
                            comment: Option[String],
                            powerSupplyType: Option[Int],
                            purchaseDate: Option[DateTime],
                            warrentyExpirationDate: Option[DateTime],
                            manufactureDate: Option[DateTime],
                            withdrawalDate: Option[DateTime],
                            providerId: Option[Int],
                            lifeTime: Option[Double],
                            voltage: Option[Double],
                            serialNumber: Option[String],
                            updateDate: Option[DateTime],
                            updateLogin: Option[String],
                            referentLogin: Option[String],
                            manufacturerId: Option[Int],
                            administrator: Option[Int],
                            networkCode: Option[Int])

object PowerSupplyInput {
  /**
   * Every field is an Option, so even {} reads as a PowerSupplyInput with all fields None. JSON
   * keys must match the field names as spelled, warrentyExpirationDate included. This val must
   * stay above powerSupplyInputRead, whose read[PowerSupplyInput] picks it up: object vals start
   * in order, and the implicit would still be null if declared below.
   */
  implicit val powerSupplyInputFormat: Format[PowerSupplyInput] = Json.format[PowerSupplyInput]

  /**
   * Expects {"user": ..., "powerSupply": {...}}.
   */
  val powerSupplyInputRead: Reads[(String, PowerSupplyInput)] =
    ((JsPath \ "user").read[String] and (JsPath \ "powerSupply").read[PowerSupplyInput]).tupled
}
