/*
 * Models a situation of a various materiel, placing it at a site of a given type from a date,
 * optionally until an end date. It is built from a VariousSituationInput plus an id, carried as
 * JSON, or parsed from a mat_divers_situations row. The Reads cover request bodies with a lone id,
 * a site code and type, a materiel id with a station id, or a full situation with its id.
 */
package domain.model.variousMateriel

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.VariousSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_divers_situations: where a various materiel stands (site code and type) from a date.
 */
case class VariousSituation(idVariousSituation: Int,
                            siteCode: Option[Int],
                            siteType: Option[Int],
                            siteName: Option[String],
                            idVarious: Int,
                            statusCode: Option[Int],
                            comment: Option[String],
                            situationDate: Option[DateTime],
                            situationEndDate: Option[DateTime],
                            campaignCode: Option[Int],
                            eventCode: Option[Int])

object VariousSituation {

  /**
   * The situation id comes from the argument; idVarious and the other fields come from the input.
   */
  def toVariousSituation(id: Int, input: VariousSituationInput) = VariousSituation(id, input.siteCode, input.siteType,
    input.siteName, input.idVarious, input.statusCode, input.comment, input.situationDate, input.situationEndDate,
    input.campaignCode, input.eventCode)

  implicit val variousSituationFormat: Format[VariousSituation] = Json.format[VariousSituation]

  /**
   * These three readers do the same thing: each reads just the id key.
   */
  val variousRead: Reads[Int] = (JsPath \ "id").read[Int]
  val variousSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val variousIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both keys are required Ints, so JSON with null or no siteType fails, although the model allows
   * None there.
   */
  val variousSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  /**
   * Pairs the materiel id from id with the station from stationId.
   */
  val variousAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  /**
   * A situation as JSON: its id and the rest of its fields.
   */
  val variousSituationInputRead: Reads[(Int, VariousSituationInput)] =
    ((JsPath \ "idVariousSituation").read[Int] and JsPath.read[VariousSituationInput]).tupled

  val parser: RowParser[VariousSituation] = {
    // Unlike the SIM and telecom situation rows, this table names its keys idsituation for the
    // situation and id for the materiel. Both are required, and the other nine columns become None
    // on null.
    get[Int]("idsituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("id") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") map {
      // The order of binding follows the get calls. For example, id, the fifth column, fills
      // idVarious, not idVariousSituation.
      case id ~ siteCode ~ siteType ~ siteName ~ idVarious ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~ campaignCode ~ eventCode =>
        VariousSituation(id, siteCode, siteType, siteName, idVarious, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode)
    }
  }
}
