/*
 * JSON shape of an equipment situation, meaning where an equipment stands by site code and type
 * from a date, without the situation's row id.
 */
package domain.Input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Format, Json}

case class EquipmentSituationInput(siteCode: Option[Int],
                                   siteType: Option[Int],
                                   siteName: Option[String],
                                   idEquipment: Int,
                                   statusCode: Option[Int],
                                   comment: Option[String],
                                   situationDate: Option[DateTime],
                                   situationEndDate: Option[DateTime],
                                   campaignCode: Option[Int],
                                   eventCode: Option[Int])

object EquipmentSituationInput {
  /**
   * Macro Format keyed by the field names. A message lacking idEquipment fails to read, while each
   * Option field left out reads as None.
   */
  implicit val equipmentSituationInputFormat: Format[EquipmentSituationInput] = Json.format[EquipmentSituationInput]
}
