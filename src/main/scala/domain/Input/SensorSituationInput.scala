/*
 * JSON input for a sensor situation, holding everything except the situation's id.
 */
package domain.Input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Format, Json}

case class SensorSituationInput(siteCode: Option[Int],
                                siteType: Option[Int],
                                siteName: Option[String],
                                idSensor: Int,
                                statusCode: Option[Int],
                                comment: Option[String],
                                situationDate: Option[DateTime],
                                situationEndDate: Option[DateTime],
                                campaignCode: Option[Int],
                                eventCode: Option[Int])

object SensorSituationInput {
  /**
   * Only idSensor must be present for a read to succeed. The Joda imports give the DateTime fields
   * their formats.
   */
  implicit val sensorSituationInputFormat: Format[SensorSituationInput] = Json.format[SensorSituationInput]
}
