/*
 * Describes one situation of a power supply: its site, status, start and end dates, campaign and
 * event. The companion reads situations from rows, moves them to and from JSON, and provides small
 * Reads for request bodies. powerSupplySituationInputRead returns an id together with an input,
 * and toPowerSupplySituation merges that pair into the case class.
 */
package domain.model.powerSupply

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.PowerSupplySituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_batteries_situations: where a power supply stands (site code and type) from a date.
 */
case class PowerSupplySituation(idPowerSupplySituation: Int,
                                siteCode: Option[Int],
                                siteType: Option[Int],
                                siteName: Option[String],
                                idPowerSupply: Int,
                                statusCode: Option[Int],
                                comment: Option[String],
                                situationDate: Option[DateTime],
                                situationEndDate: Option[DateTime],
                                campaignCode: Option[Int],
                                eventCode: Option[Int])

object PowerSupplySituation {

  /**
   * Copies the input's fields in parameter order after the given id; (9, input) yields
   * idPowerSupplySituation 9.
   */
  def toPowerSupplySituation(id: Int, input: PowerSupplySituationInput) = PowerSupplySituation(id, input.siteCode, input.siteType,
    input.siteName, input.idPowerSupply, input.statusCode, input.comment, input.situationDate, input.situationEndDate,
    input.campaignCode, input.eventCode)

  implicit val powerSupplySituationFormat: Format[PowerSupplySituation] = Json.format[PowerSupplySituation]

  /**
   * All three read the id key as an Int, so {"id": 5} gives 5, and a body without an integer id
   * fails with a JsError.
   */
  val powerSupplyRead: Reads[Int] = (JsPath \ "id").read[Int]
  val powerSupplySituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val powerSupplyIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * siteCode and siteType are both required: {"siteCode": 3, "siteType": 2} gives (3, 2).
   */
  val powerSupplySituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  /**
   * Reads (id, stationId), and both keys must be integers.
   */
  val powerSupplyAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  /**
   * A situation as JSON: its id and the rest of its fields.
   */
  val powerSupplySituationInputRead: Reads[(Int, PowerSupplySituationInput)] =
    ((JsPath \ "idPowerSupplySituation").read[Int] and JsPath.read[PowerSupplySituationInput]).tupled

  val parser: RowParser[PowerSupplySituation] = {
    // idbatteriesituation and idbatterie are plain Int columns, so a NULL in either fails the row;
    // any other NULL becomes None.
    get[Int]("idbatteriesituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idbatterie") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") map {
      case id ~ siteCode ~ siteType ~ siteName ~ idPowerSupply ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~ campaignCode ~ eventCode =>
        // Arguments follow the pattern's order. siteCode and campaignCode share a type, so
        // swapping them would compile unnoticed.
        PowerSupplySituation(id, siteCode, siteType, siteName, idPowerSupply, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode)
    }
  }
}
