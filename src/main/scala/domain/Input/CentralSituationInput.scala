/*
 * Carries a central's situation as it arrives in JSON, with every field of CentralSituation except
 * its own row id.
 */
package domain.Input

import org.joda.time.DateTime
import play.api.libs.json.{Format, Json}
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

case class CentralSituationInput(siteCode: Option[Int],
                                 siteType: Option[Int],
                                 siteName: Option[String],
                                 idCentral: Int,
                                 statusCode: Option[Int],
                                 comment: Option[String],
                                 situationDate: Option[DateTime],
                                 situationEndDate: Option[DateTime],
                                 campaignCode: Option[Int],
                                 eventCode: Option[Int])

object CentralSituationInput {
  /**
   * Macro-built Format in which idCentral is the only required key, and absent or null keys read
   * as None. The Joda imports supply the DateTime formats it needs.
   */
  implicit val centralSituationInputFormat: Format[CentralSituationInput] = Json.format[CentralSituationInput]
}
