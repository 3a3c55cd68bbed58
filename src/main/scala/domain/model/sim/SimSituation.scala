/*
 * Models a SIM situation, which places a SIM at a site of a given type from a date, optionally
 * until an end date. It can be built from a SimSituationInput plus an id, sent as JSON, or read
 * from a mat_sim_situations row. The Reads take apart request bodies: a bare id, a site code with
 * a site type, a SIM id with a station id, or a full situation with its id.
 */
package domain.model.sim

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.SimSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_sim_situations: where a SIM stands (site code and type) from a date.
 */
case class SimSituation(idSimSituation: Int,
                        siteCode: Option[Int],
                        siteType: Option[Int],
                        siteName: Option[String],
                        idSim: Int,
                        statusCode: Option[Int],
                        comment: Option[String],
                        situationDate: Option[DateTime],
                        situationEndDate: Option[DateTime],
                        campaignCode: Option[Int],
                        eventCode: Option[Int])

object SimSituation {

  /**
   * The situation id comes from the argument; every other field, including idSim, is copied from
   * the input.
   */
  def toSimSituation(id: Int, input: SimSituationInput) = SimSituation(id, input.siteCode, input.siteType,
    input.siteName, input.idSim, input.statusCode, input.comment, input.situationDate, input.situationEndDate,
    input.campaignCode, input.eventCode)

  implicit val simSituationFormat: Format[SimSituation] = Json.format[SimSituation]

  /**
   * These three readers are identical: each takes only the id key.
   */
  val simRead: Reads[Int] = (JsPath \ "id").read[Int]
  val simSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val simIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both keys are read as required Int, so the read fails when siteType is absent or null, even
   * though the case class field is optional.
   */
  val simSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  /**
   * Pairs the SIM id from id with the station from stationId; both keys are required.
   */
  val simAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  /**
   * A situation as JSON: its id and the rest of its fields.
   */
  val simSituationInputRead: Reads[(Int, SimSituationInput)] =
    ((JsPath \ "idSimSituation").read[Int] and JsPath.read[SimSituationInput]).tupled

  val parser: RowParser[SimSituation] = {
    // idsimsituation and idsim are the only columns read as plain Int, so a null in either fails
    // the row. The remaining nine columns become None when null.
    get[Int]("idsimsituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idsim") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") map {
      // Pattern order must match the eleven get calls. For example, codeetat is fifth-from-first
      // after idsim and fills statusCode.
      case id ~ siteCode ~ siteType ~ siteName ~ idSim ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~ campaignCode ~ eventCode =>
        SimSituation(id, siteCode, siteType, siteName, idSim, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode)
    }
  }
}
