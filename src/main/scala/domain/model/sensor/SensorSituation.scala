/*
 * Describes one situation of a sensor: its site, status, start and end dates, campaign and event.
 * Rows become SensorSituation through parser, JSON moves in both directions through the Format,
 * and small Reads decode request bodies. sensorSituationInputRead gives an (id, input) pair, which
 * toSensorSituation turns into the case class.
 */
package domain.model.sensor

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.SensorSituationInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_capteurs_situations: where a sensor stands (site code and type) from a date.
 */
case class SensorSituation(idSensorSituation: Int,
                           siteCode: Option[Int],
                           siteType: Option[Int],
                           siteName: Option[String],
                           idSensor: Int,
                           statusCode: Option[Int],
                           comment: Option[String],
                           situationDate: Option[DateTime],
                           situationEndDate: Option[DateTime],
                           campaignCode: Option[Int],
                           eventCode: Option[Int])

object SensorSituation {

  /**
   * Puts the id first and copies the input's fields after it in parameter order; (4, input) gives
   * idSensorSituation 4 and takes idSensor from the input.
   */
  def toSensorSituation(id: Int, input: SensorSituationInput) = SensorSituation(id, input.siteCode, input.siteType,
    input.siteName, input.idSensor, input.statusCode, input.comment, input.situationDate, input.situationEndDate,
    input.campaignCode, input.eventCode)

  implicit val sensorSituationFormat: Format[SensorSituation] = Json.format[SensorSituation]

  /**
   * Each of these three reads just the id key as an Int; {"id": 8} gives 8, and other keys are
   * ignored.
   */
  val sensorRead: Reads[Int] = (JsPath \ "id").read[Int]
  val sensorSituationRead: Reads[Int] = (JsPath \ "id").read[Int]
  val sensorIdRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Requires both siteCode and siteType as integers and returns them in that order.
   */
  val sensorSituationTypeRead: Reads[(Int, Int)] = ((JsPath \ "siteCode").read[Int] and (JsPath \ "siteType").read[Int]).tupled
  /**
   * Returns (id, stationId); a missing stationId fails the whole read.
   */
  val sensorAssignmentRead: Reads[(Int, Int)] = ((JsPath \ "id").read[Int] and (JsPath \ "stationId").read[Int]).tupled
  /**
   * A situation as JSON: its id and the rest of its fields.
   */
  val sensorSituationInputRead: Reads[(Int, SensorSituationInput)] =
    ((JsPath \ "idSensorSituation").read[Int] and JsPath.read[SensorSituationInput]).tupled

  val parser: RowParser[SensorSituation] = {
    // idcapteursituation and idcapteur are plain Int columns, so a NULL in either fails the row
    // rather than giving None.
    get[Int]("idcapteursituation") ~
    get[Option[Int]]("codesite") ~
    get[Option[Int]]("typesite") ~
    get[Option[String]]("libellesite") ~
    get[Int]("idcapteur") ~
    get[Option[Int]]("codeetat") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datesituation") ~
    get[Option[DateTime]]("datefinsituation") ~
    get[Option[Int]]("codecampagne") ~
    get[Option[Int]]("codeevenement") map {
      case id ~ siteCode ~ siteType ~ siteName ~ idSensor ~ statusCode ~ comment ~ situationDate ~ situationEndDate ~ campaignCode ~ eventCode =>
        SensorSituation(id, siteCode, siteType, siteName, idSensor, statusCode, comment, situationDate, situationEndDate, campaignCode, eventCode)
    }
  }
}
