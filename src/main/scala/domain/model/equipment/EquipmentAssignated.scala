/*
 * Extends an equipment row with the site code and situation date that the same query returns, for
 * listings that show where each equipment stands. parser reuses Equipment.parser for the equipment
 * columns and reads two more, then copies everything into one flat case class whose Format handles
 * JSON.
 */
package domain.model.equipment

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_equipements with the site and date of its open situation, as a campaign lists it.
 */
case class EquipmentAssignated(equipmentId: Int,
                               equipmentType: Option[Int],
                               centralId: Option[Int],
                               centralIntegrated: Option[Boolean],
                               sensorId: Option[Int],
                               sensorIntegrated: Option[Boolean],
                               telecomId: Option[Int],
                               telecomIntegrated: Option[Boolean],
                               powerSupplyId: Option[Int],
                               powerSupplyIntegrated: Option[Boolean],
                               variousMaterielId: Option[Int],
                               variousMaterielIntegrated: Option[Boolean],
                               comment: Option[String],
                               purchaseDate: Option[DateTime],
                               warrentyExpirationDate: Option[DateTime],
                               manufactureDate: Option[DateTime],
                               providerId: Option[Int],
                               serialNumber: Option[String],
                               administrator: Option[Int],
                               updateDate: Option[DateTime],
                               updateLogin: Option[String],
                               simId: Option[Int],
                               simIntegrated: Option[Boolean],
                               networkCode: Option[Int],
                               reference: Option[String],
                               supplyDuration: Option[Int],
                               siteCode: Option[Int],
                               situationDate: Option[DateTime])

object EquipmentAssignated {
  /**
   * With 28 fields the case class goes beyond Json.format's limit, so the play-json-extensions
   * macro derives the Format; equipmentId stays a required JSON key.
   */
  implicit val equipmentAssignatedFormat: Format[EquipmentAssignated] = Jsonx.formatCaseClass[EquipmentAssignated]

  val parser: RowParser[EquipmentAssignated] = {
    // The result set must hold every column Equipment.parser reads, plus codesite and
    // datesituation; a NULL in either of those two gives None.
    Equipment.parser ~ get[Option[Int]]("codesite") ~ get[Option[DateTime]]("datesituation") map {
      case equipment ~ siteCode ~ situationDate =>
        // Copies the 26 Equipment fields in their declared order and appends siteCode and
        // situationDate last, matching the case class. A field added to Equipment must be added
        // here and to this case class too, or it is dropped from the listing.
        EquipmentAssignated(equipment.equipmentId, equipment.equipmentType, equipment.centralId, equipment.centralIntegrated, equipment.sensorId, equipment.sensorIntegrated, equipment.telecomId, equipment.telecomIntegrated, equipment.powerSupplyId, equipment.powerSupplyIntegrated, equipment.variousMaterielId, equipment.variousMaterielIntegrated, equipment.comment, equipment.purchaseDate, equipment.warrentyExpirationDate, equipment.manufactureDate, equipment.providerId, equipment.serialNumber, equipment.administrator, equipment.updateDate, equipment.updateLogin, equipment.simId, equipment.simIntegrated, equipment.networkCode, equipment.reference, equipment.supplyDuration, siteCode, situationDate)
    }
  }
}
