/*
 * Describes one situation of an equipment: its site, status, start and end dates, campaign and
 * event. The companion reads situations from rows through parser, moves them to and from JSON
 * through the Format, and offers small Reads for request bodies. equipmentSituationInputRead
 * yields an (id, input) pair, which toEquipmentSituation turns into the case class.
 */
package domain.model.equipment

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.EquipmentSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_equipements_situations: where an equipment stands (site code and type) from a date.
 */
case class EquipmentSituation(idEquipmentSituation: Int,
                              siteCode: Option[Int],
                              siteType: Option[Int],
                              siteName: Option[String],
                              idEquipment: Int,
                              statusCode: Option[Int],
                              comment: Option[String],
                              situationDate: Option[DateTime],
                              situationEndDate: Option[DateTime],
                              campaignCode: Option[Int],
                              eventCode: Option[Int])

object EquipmentSituation {

  /**
   * Puts the id first and copies the input's fields after it in parameter order; (7, input) gives
   * idEquipmentSituation 7 along with the input's site, status and dates.
   */
  def toEquipmentSituation(id: Int, input: EquipmentSituationInput) = EquipmentSituation(id, input.siteCode, input.siteType,
    input.siteName, input.idEquipment, input.statusCode, input.comment, input.situationDate, input.situationEndDate,
    input.campaignCode, input.eventCode)

  implicit val equipmentSituationFormat: Format[EquipmentSituation] = Json.format[EquipmentSituation]

  /**
   * These three each read only the id key as an Int, so {"id": 12} gives 12; a missing or
   * non-integer id gives a JsError.
   */
  val equipmentRead: Reads[Int] = (JsPath \ "id").read[Int]
  val equipmentSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val equipmentIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both keys are required: {"siteCode": 3, "siteType": 1} gives (3, 1).
   */
  val equipmentSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  /**
   * Pairs the id with stationId; if either key is missing, the read fails.
   */
  val equipmentAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  /**
   * A situation as JSON: its id and the rest of its fields.
   */
  val equipmentSituationInputRead: Reads[(Int, EquipmentSituationInput)] =
    ((JsPath \ "idEquipmentSituation").read[Int] and JsPath.read[EquipmentSituationInput]).tupled

  val parser: RowParser[EquipmentSituation] = {
    // idequipementsituation and idequipement are read without Option, so a NULL in either fails
    // the row; every other column turns NULL into None.
    get[Int]("idequipementsituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idequipement") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") map {
      case id ~ siteCode ~ siteType ~ siteName ~ idEquipment ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~ campaignCode ~ eventCode =>
        EquipmentSituation(id, siteCode, siteType, siteName, idEquipment, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode)
    }
  }
}
