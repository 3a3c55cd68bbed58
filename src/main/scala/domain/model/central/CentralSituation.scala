/*
 * Models a central's situation row and links it to CentralSituationInput. A request is read into
 * an id plus an input, and toCentralSituation joins the two back into a full situation. The same
 * object holds the JSON format, the Reads for request shapes naming a central, a site or an
 * assignment, and the Anorm parser for the row.
 */
package domain.model.central

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.CentralSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * A row of mat_centrales_situations: where a central stands (site code and type) from a date.
 */
case class CentralSituation(idCentralSituation: Int,
                            siteCode: Option[Int],
                            siteType: Option[Int],
                            siteName: Option[String],
                            idCentral: Int,
                            statusCode: Option[Int],
                            comment: Option[String],
                            situationDate: Option[DateTime],
                            situationEndDate: Option[DateTime],
                            campaignCode: Option[Int],
                            eventCode: Option[Int])

object CentralSituation {

  /**
   * Copies every input field after the id. For example, toCentralSituation(12, input) gives a
   * situation with idCentralSituation 12 and idCentral taken from input.
   */
  def toCentralSituation(id: Int, input: CentralSituationInput) = CentralSituation(id, input.siteCode, input.siteType,
    input.siteName, input.idCentral, input.statusCode, input.comment, input.situationDate, input.situationEndDate,
    input.campaignCode, input.eventCode)

  implicit val centralSituationFormat: Format[CentralSituation] = Json.format[CentralSituation]

  /**
   * Reads the id key of {"id": n}, and the next two lines read that same key.
   */
  val centralRead: Reads[Int] = (JsPath \ "id").read[Int]
  val centralSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val centralIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both siteCode and siteType must be present. For example, {"siteCode": 5, "siteType": 1} gives
   * (5, 1).
   */
  val centralSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  /**
   * Reads {"id": ..., "stationId": ...} into a pair in that order.
   */
  val centralAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  /**
   * A situation as JSON: its id and the rest of its fields.
   */
  val centralSituationInputRead: Reads[(Int, CentralSituationInput)] =
    ((JsPath \ "idCentralSituation").read[Int] and JsPath.read[CentralSituationInput]).tupled

  /**
   * idcentralesituation and idcentrale must be non-null, and every other column reads as None when
   * null.
   */
  val parser: RowParser[CentralSituation] = {
    get[Int]("idcentralesituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idcentrale") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") map {
      case id ~ siteCode ~ siteType ~ siteName ~ idCentral ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~ campaignCode ~ eventCode =>
        CentralSituation(id, siteCode, siteType, siteName, idCentral, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode)
    }
  }
}
