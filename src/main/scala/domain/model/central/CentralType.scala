/*
 * Converts a central type between a database row and JSON. The companion's Format handles JSON in
 * both directions, inputRead unwraps a body that carries a user and a type, and parser builds the
 * case class from a row. Every field is an Option, so JSON may omit any of them, but a row must
 * carry the type column.
 */
package domain.model.central

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * A row of mat_centrales_types.
 */
case class CentralType(materielType: Option[Int],
                       name: Option[String],
                       provider: Option[Int],
                       comment: Option[String],
                       updateDate: Option[DateTime],
                       updateLogin: Option[String],
                       startDate: Option[DateTime],
                       endDate: Option[DateTime],
                       powerSupplyType: Option[Int],
                       pileNumber: Option[Int],
                       manufacturerId: Option[Int],
                       callFrequency: Option[Int],
                       callHour: Option[Int],
                       transmissionVolume: Option[Int],
                       telecomType: Option[Int],
                       thresholdOverrun: Option[String],
                       desiccant: Option[String])

object CentralType {
  /**
   * Macro-derived: an Option field reads as None when its key is missing or null, and it is left
   * out of the output when it is None.
   */
  implicit val centralTypeFormat: Format[CentralType] = Json.format[CentralType]

  /**
   * The user and the type.
   */
  val inputRead: Reads[(String, CentralType)] = ((JsPath \ "user").read[String] and (JsPath \ "type").read[CentralType]).tupled

  val parser: RowParser[CentralType] = {
    // Columns are looked up by name, but the case pattern binds them by their place in this chain.
    // A new column therefore needs a get here, a binder in the pattern and a constructor argument,
    // all at the same place; swapping the nbpiles and codefabricant binders would still compile.
    get[Int]("typecentrale") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Int]]("typealimentation") ~
    get[Option[Int]]("nbpiles") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[Int]]("frequenceappel") ~
    get[Option[Int]]("heureappel") ~
    get[Option[Int]]("volumetransmission") ~
    get[Option[Int]]("typetelecom") ~
    get[Option[String]]("seuildepassement") ~
    get[Option[String]]("dessicant") map {
      case id ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ powerSupplyType ~ pileNumber ~ manufacturerId ~ callFrequency ~ callHour ~ transmissionVolume ~ telecomType ~ thresholdOverrun ~ desiccant =>
        // typecentrale is read as a plain Int, so a NULL there fails the row; a value of 4 becomes
        // materielType Some(4).
        CentralType(Some(id), name, provider, comment, updateDate, updateLogin, startDate, endDate, powerSupplyType, pileNumber, manufacturerId, callFrequency, callHour, transmissionVolume, telecomType, thresholdOverrun, desiccant)
    }
  }
}
