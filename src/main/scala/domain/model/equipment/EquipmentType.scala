/*
 * Converts an equipment type between a database row and JSON. For each kind of materiel it holds
 * (central, sensor, telecom, power supply, various), the type records a type code and an
 * integrated flag, besides its name, provider and start and end dates. The Format handles JSON in
 * both directions, inputRead unwraps a body holding a user and a type, and parser reads a row.
 */
package domain.model.equipment

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_equipements_types.
 */
case class EquipmentType(materielType: Option[Int],
                         name: Option[String],
                         provider: Option[Int],
                         comment: Option[String],
                         updateDate: Option[DateTime],
                         updateLogin: Option[String],
                         startDate: Option[DateTime],
                         endDate: Option[DateTime],
                         centralType: Option[Int],
                         centralIntegrated: Option[Boolean],
                         sensorType: Option[Int],
                         sensorIntegrated: Option[Boolean],
                         telecomType: Option[Int],
                         telecomIntegrated: Option[Boolean],
                         powerSupplyType: Option[Int],
                         powerSupplyIntegrated: Option[Boolean],
                         variousMaterielType: Option[Int],
                         variousMaterielIntegrated: Option[Boolean])

object EquipmentType {
  /**
   * The 18 fields fit within Json.format's limit. Because every field is an Option, {} reads as an
   * EquipmentType with all fields None.
   */
  implicit val equipmentTypeFormat: Format[EquipmentType] = Json.format[EquipmentType]

  /**
   * The user and the type.
   */
  val inputRead: Reads[(String, EquipmentType)] = ((JsPath \ "user").read[String] and (JsPath \ "type").read[EquipmentType]).tupled

  val parser: RowParser[EquipmentType] = {
    // typeequipement is read as a plain Int, so a NULL fails the row; the other seventeen columns
    // give None on NULL.
    get[Int]("typeequipement") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Int]]("typecentrale") ~
    get[Option[Boolean]]("centraleintegree") ~
    get[Option[Int]]("typecapteur") ~
    get[Option[Boolean]]("capteurintegree") ~
    get[Option[Int]]("typetelecom") ~
    get[Option[Boolean]]("telecomintegree") ~
    get[Option[Int]]("typealimentation") ~
    get[Option[Boolean]]("alimentationintegree") ~
    get[Option[Int]]("typedivers") ~
    get[Option[Boolean]]("diversintegree") map {
      case id ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ centralType ~ centralIntegrated ~ sensorType ~ sensorIntegrated ~ telecomType ~ telecomIntegrated ~ powerSupplyType ~ powerSupplyIntegrated ~ variousMaterielType ~ variousMaterielIntegrated =>
        // Wrapping the id in Some fills the Option field, so a parsed row always has materielType
        // defined, unlike a JSON body that leaves it out.
        EquipmentType(Some(id), name, provider, comment, updateDate, updateLogin, startDate, endDate, centralType, centralIntegrated, sensorType, sensorIntegrated, telecomType, telecomIntegrated, powerSupplyType, powerSupplyIntegrated, variousMaterielType, variousMaterielIntegrated)
    }
  }
}
