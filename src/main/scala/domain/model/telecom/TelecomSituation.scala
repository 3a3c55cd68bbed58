/*
 * Models a telecom situation, which places a telecom device at a site of a given type from a date,
 * optionally until an end date. It can be built from a TelecomSituationInput plus an id, written
 * as JSON, or parsed from a mat_telecom_situations row. The Reads extract request parts: a lone
 * id, a site code with its type, a device id with a station id, or a complete situation with its
 * id.
 */
package domain.model.telecom

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.TelecomSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_telecom_situations: where a telecom device stands (site code and type) from a date.
 */
case class TelecomSituation(idTelecomSituation: Int,
                            siteCode: Option[Int],
                            siteType: Option[Int],
                            siteName: Option[String],
                            idTelecom: Int,
                            statusCode: Option[Int],
                            comment: Option[String],
                            situationDate: Option[DateTime],
                            situationEndDate: Option[DateTime],
                            campaignCode: Option[Int],
                            eventCode: Option[Int])

object TelecomSituation {

  /**
   * Takes the situation id from the argument and all other fields, including idTelecom, from the
   * input.
   */
  def toTelecomSituation(id: Int, input: TelecomSituationInput) = TelecomSituation(id, input.siteCode, input.siteType,
    input.siteName, input.idTelecom, input.statusCode, input.comment, input.situationDate, input.situationEndDate,
    input.campaignCode, input.eventCode)

  /**
   * An absent optional key reads as None; the two id fields must be present in JSON.
   */
  implicit val telecomSituationFormat: Format[TelecomSituation] = Json.format[TelecomSituation]

  /**
   * All three of these readers take only the id key and nothing else.
   */
  val telecomRead: Reads[Int] = (JsPath \ "id").read[Int]
  val telecomSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val telecomIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both keys must be present Ints; a missing siteType fails the whole read.
   */
  val telecomSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  /**
   * The device id comes from id and the station from stationId.
   */
  val telecomAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  /**
   * A situation as JSON: its id and the rest of its fields.
   */
  val telecomSituationInputRead: Reads[(Int, TelecomSituationInput)] =
    ((JsPath \ "idTelecomSituation").read[Int] and JsPath.read[TelecomSituationInput]).tupled

  val parser: RowParser[TelecomSituation] = {
    // Only idtelecomsituation and idtelecom are required; a null in either makes the row fail to
    // parse. The other columns map SQL null to None.
    get[Int]("idtelecomsituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idtelecom") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") map {
      // The eleven values bind in the order of the get calls. For example, datefinsituation, the
      // ninth column, becomes situationEndDate.
      case id ~ siteCode ~ siteType ~ siteName ~ idTelecom ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~ campaignCode ~ eventCode =>
        TelecomSituation(id, siteCode, siteType, siteName, idTelecom, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode)
    }
  }
}
