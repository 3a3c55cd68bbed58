/*
 * JSON input for the situation of a various materiel, without its row id.
 */
package domain.Input

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Format, Json}

case class VariousSituationInput(siteCode: Option[Int],
                                 siteType: Option[Int],
                                 siteName: Option[String],
                                 idVarious: Int,
                                 statusCode: Option[Int],
                                 comment: Option[String],
                                 situationDate: Option[DateTime],
                                 situationEndDate: Option[DateTime],
                                 campaignCode: Option[Int],
                                 eventCode: Option[Int])

object VariousSituationInput {
  /**
   * In this macro Format idVarious is required and every Option key may be absent or null.
   * DateTime values go through the imported Joda formats.
   */
  implicit val variousSituationInputFormat: Format[VariousSituationInput] = Json.format[VariousSituationInput]
}
