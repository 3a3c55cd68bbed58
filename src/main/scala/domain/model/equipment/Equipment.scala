/*
 * Converts an equipment between a database row and JSON. For each materiel slot (central, sensor,
 * telecom, power supply, various, SIM), the case class records an id and whether that materiel is
 * integrated, next to purchase, warranty and update data. Its Format handles JSON in both
 * directions, parser reads a row, and EquipmentAssignated builds on that parser. equipmentId is
 * the only field that is not an Option, so both a JSON object and a row must supply it.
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
 * A row of mat_equipements: an equipment and the materiels it carries, each integrated in it or not.
 */
case class Equipment(equipmentId: Int,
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
                     supplyDuration: Option[Int])

object Equipment {
  /**
   * More than 22 fields, hence the play-json-extensions macro.
   */
  implicit val equipmentFormat: Format[Equipment] = Jsonx.formatCaseClass[Equipment]

  /**
   * Columns are read by name from the result set. idequipement is the one column read without
   * Option, so a NULL there fails the row, while a NULL in any other column gives None.
   */
  val parser: RowParser[Equipment] = {
    get[Int]("idequipement") ~
    get[Option[Int]]("typeequipement") ~
    get[Option[Int]]("idcentrale") ~
    get[Option[Boolean]]("centraleintegree") ~
    get[Option[Int]]("idcapteur") ~
    get[Option[Boolean]]("capteurintegree") ~
    get[Option[Int]]("idtelecom") ~
    get[Option[Boolean]]("telecomintegree") ~
    get[Option[Int]]("idalimentation") ~
    get[Option[Boolean]]("alimentationintegree") ~
    get[Option[Int]]("iddivers") ~
    get[Option[Boolean]]("diversintegree") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("dateachat") ~
    get[Option[DateTime]]("dateexpirationgarantie") ~
    get[Option[DateTime]]("datefabrication") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("noserie") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[Int]]("idsim") ~
    get[Option[Boolean]]("simintegree") ~
    get[Option[Int]]("codereseau") ~
    get[Option[String]]("code") ~
    get[Option[Int]]("dureealimentation") map {
      // Binders follow the chain's order, not the column names: the column code lands in reference
      // and codegestionnaire lands in administrator. Any new column must be added at the same
      // place here and in the constructor call below.
      case equipmentId ~ equipmentType ~ centralId ~ centralIntegrated ~ sensorId ~ sensorIntegrated ~ telecomId ~ telecomIntegrated ~ powerSupplyId ~ powerSupplyIntegrated ~ variousMaterielId ~ variousMaterielIntegrated ~ comment ~ purchaseDate ~ warrentyExpirationDate ~ manufactureDate ~ providerId ~ serialNumber ~ administrator ~ updateDate ~ updateLogin ~ simId ~ simIntegrated ~ networkCode ~ reference ~ supplyDuration =>
        // Arguments follow the case class's parameter order one to one. Many neighbours share
        // Option[Int] or Option[Boolean], so a shifted argument compiles and silently moves a
        // value, for example centralIntegrated into sensorIntegrated.
        Equipment(equipmentId, equipmentType, centralId, centralIntegrated, sensorId, sensorIntegrated, telecomId, telecomIntegrated, powerSupplyId, powerSupplyIntegrated, variousMaterielId, variousMaterielIntegrated, comment, purchaseDate, warrentyExpirationDate, manufactureDate, providerId, serialNumber, administrator, updateDate, updateLogin, simId, simIntegrated, networkCode, reference, supplyDuration)
    }
  }
}
