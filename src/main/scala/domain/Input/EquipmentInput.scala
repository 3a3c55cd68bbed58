/*
 * Decodes and encodes the JSON body for an equipment record, plus two small readers for
 * identifying an equipment item. Every field is optional, so a partial JSON body still parses. The
 * imported Joda readers and writers let the implicit format handle the DateTime fields. The
 * standalone reads pull out only an id, or a user name with an id.
 */
package domain.Input

import org.joda.time.DateTime
import ai.x.play.json.Jsonx
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * All 25 fields are Options, so a key missing from the JSON becomes None rather than a read error.
 */
case class EquipmentInput(equipmentType : Option[Int],
                          centralId: Option[Int],
                          centralIntegrated: Option[Boolean],
                          sensorId: Option[Int],
                          sensorIntegrated: Option[Boolean],
                          telecomId: Option[Int],
                          telecomIntegrated: Option[Boolean],
                          powerSupplyId: Option[Int],
                          powerSupplyIntegrated: Option[Boolean],
                          variousMaterielId: Option[Int],
                          variousMaterielIntegrated: Option[Boolean],
                          comment: Option[String],
                          purchaseDate: Option[DateTime],
                          warrentyExpirationDate: Option[DateTime],
                          manufactureDate: Option[DateTime],
                          providerId: Option[Int],
                          serialNumber: Option[String],
                          administrator: Option[Int],
                          updateDate: Option[DateTime],
                          updateLogin: Option[String],
                          simId:Option[Int],
                          simIntegrated: Option[Boolean],
                          networkCode: Option[Int],
                          reference: Option[String],
                          supplyDuration: Option[Int])

object EquipmentInput{
  /**
   * Jsonx.formatCaseClass supports case classes with more than 22 fields, and this one has 25.
   */
  implicit val equipmentInputFormat = Jsonx.formatCaseClass[EquipmentInput]
  val equipmentIdRead = (__ \ "id").read[Int]
  /**
   * Reads {"user":"a","id":3} as ("a", 3); it fails with a JsError if either key is missing or has
   * the wrong type.
   */
  val userEquipmentIdRead = ((__ \ "user").read[String]
    and (__ \ "id").read[Int]).tupled
}
