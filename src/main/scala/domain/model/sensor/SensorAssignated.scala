/*
 * Extends a sensor row with the site code and situation date that the same query returns. parser
 * runs Sensor.parser over the sensor columns, reads codesite and datesituation, and copies
 * everything into one flat case class whose Format handles JSON.
 */
package domain.model.sensor

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_capteurs with the site and date of its open situation, as a campaign lists it.
 */
case class SensorAssignated(id: Int,
                            range: Option[String],
                            comment: Option[String],
                            sensorType: Option[Int],
                            purchaseDate: Option[DateTime],
                            warrentyExpirationDate: Option[DateTime],
                            manufactureDate: Option[DateTime],
                            withdrawalDate: Option[DateTime],
                            serialNumber: Option[String],
                            length: Option[Int],
                            cellNumber: Option[String],
                            providerId: Option[Int],
                            height: Option[Double],
                            updateDate: Option[DateTime],
                            updateLogin: Option[String],
                            referentLogin: Option[String],
                            manufacturerId: Option[Int],
                            administrator: Option[Int],
                            reference: Option[String],
                            powerSupplyType: Option[Int],
                            desiccant: Option[String],
                            pileNumber: Option[Int],
                            networkCode: Option[Int],
                            siteCode: Option[Int],
                            situationDate: Option[DateTime])

object SensorAssignated {
  /**
   * At 25 fields the case class is past Json.format's limit, so the play-json-extensions macro
   * builds the Format; id is the one required JSON key.
   */
  implicit val sensorAssignatedFormat: Format[SensorAssignated] = Jsonx.formatCaseClass[SensorAssignated]

  val parser: RowParser[SensorAssignated] = {
    // The result set must carry codesite and datesituation beside the sensor columns; a NULL in
    // either yields None.
    Sensor.parser ~ get[Option[Int]]("codesite") ~ get[Option[DateTime]]("datesituation") map {
      case sensor ~ siteCode ~ situationDate =>
        // Sensor fields are copied by name into their places in the case class, with siteCode and
        // situationDate last. A new Sensor field appears in the listing only once it is added here
        // and to the case class.
        SensorAssignated(sensor.id, sensor.range, sensor.comment, sensor.sensorType, sensor.purchaseDate, sensor.warrentyExpirationDate, sensor.manufactureDate, sensor.withdrawalDate, sensor.serialNumber, sensor.length, sensor.cellNumber, sensor.providerId, sensor.height, sensor.updateDate, sensor.updateLogin, sensor.referentLogin, sensor.manufacturerId, sensor.administrator, sensor.reference, sensor.powerSupplyType, sensor.desiccant, sensor.pileNumber, sensor.networkCode, siteCode, situationDate)
    }
  }
}
