/*
 * Defines the Central record and every conversion around it: building one from a CentralInput plus
 * an id, a JSON format, three request readers, and an Anorm row parser. Request JSON can be read
 * with centralInputRead into an id, a user and a CentralInput, and toCentral then joins the id and
 * the input into a Central. The row parser builds the same record from database columns. All three
 * construction paths pass fields by position, so they depend on the case class field order.
 */
package domain.model.central
/**
  * Entity
  */

import ai.x.play.json.Jsonx
import domain.Input.CentralInput
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * Only id is required; the other 23 fields are Option, so an absent value becomes None rather than
 * an error. toCentral and the parser's pattern both fill fields by position, so reordering or
 * inserting a field means updating both.
 */
case class Central(
                  id: Int,
                  reference: Option[String],
                  comment: Option[String],
                  centralType: Option[Int],
                  purchaseDate: Option[org.joda.time.DateTime],
                  warrentyExpirationDate: Option[org.joda.time.DateTime],
                  manufactureDate: Option[org.joda.time.DateTime],
                  withdrawalDate: Option[org.joda.time.DateTime],
                  providerId: Option[Int],
                  serialNumber: Option[String],
                  thresholdOverrun: Option[String],
                  manufacturerId: Option[Int],
                  updateDate: Option[org.joda.time.DateTime],
                  replacementDate: Option[org.joda.time.DateTime],
                  callFrequency: Option[Int],
                  callHour: Option[Int],
                  updateLogin: Option[String],
                  referentLogin: Option[String],
                  pileNumber: Option[Int],
                  powerSupplyType: Option[Int],
                  transmissionVolume: Option[Int],
                  administrator: Option[Int],
                  desiccant: Option[String],
                  networkCode: Option[Int]
                  )

/**
 * Companion object that gathers the JSON and SQL conversions for Central.
 */
object Central {

  /**
   * Copies each CentralInput field one-to-one into the matching Central field; the id comes from
   * the caller's argument, not from the input. For example, toCentral(7, input) yields a Central
   * with id 7 and the input's reference, dates and codes unchanged.
   */
  def toCentral(id: Int, centralInput: CentralInput) = Central(id,
                                                                centralInput.reference,
                                                                centralInput.comment,
                                                                centralInput.centralType,
                                                                centralInput.purchaseDate,
                                                                centralInput.warrentyExpirationDate,
                                                                centralInput.manufactureDate,
                                                                centralInput.withdrawalDate,
                                                                centralInput.providerId,
                                                                centralInput.serialNumber,
                                                                centralInput.thresholdOverrun,
                                                                centralInput.manufacturerId,
                                                                centralInput.updateDate,
                                                                centralInput.replacementDate,
                                                                centralInput.callFrequency,
                                                                centralInput.callHour,
                                                                centralInput.updateLogin,
                                                                centralInput.referentLogin,
                                                                centralInput.pileNumber,
                                                                centralInput.powerSupplyType,
                                                                centralInput.transmissionVolume,
                                                                centralInput.administrator,
                                                                centralInput.desiccant,
                                                                centralInput.networkCode)
    /**
    * JSON format of a Central: reads it from JSON and writes it as a JsObject
    * (more than 22 fields, hence the play-json-extensions macro)
    */
  implicit val centralFormat: Format[Central] = Jsonx.formatCaseClass[Central]

  /**
   * Reads only the top-level "id" number. {"id": 3} gives JsSuccess(3), while a body without "id",
   * or with a non-numeric one, gives a JsError.
   */
  val centralRead:        Reads[(Int)]                           = (JsPath \ "id").read[Int]
  /**
   * Both keys are required: if "user" is missing or is not a string, the whole read fails even
   * when "id" is present.
   */
  val centralUserRead:    Reads[(Int, String)]                   = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
  /**
   * The nested "central" object is decoded with CentralInput's own format, passed explicitly.
   * {"id":3,"user":"u","central":{...}} gives (3, "u", input), which fits the arguments of
   * toCentral(3, input).
   */
  val centralInputRead:   Reads[(Int, String, CentralInput)]     = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String] and (JsPath \ "central").read[CentralInput](CentralInput.centralInputFormat)).tupled

  /**
    * It maps the result of a SQL request to a matching object. Useful to
    * automatically convert a database query to a Central.
    */
  val parser: RowParser[Central] = {
    // The column names come from the database. idcentrale is read as a plain Int, so a NULL there
    // makes the row fail to parse, while NULL in any other column becomes None. The order of these
    // get calls must match the pattern below.
    get[Int]("idcentrale") ~
    get[Option[String]]("code") ~
    get[Option[String]]("commentaire") ~
    get[Option[Int]]("type") ~
    get[Option[org.joda.time.DateTime]]("dateachat") ~
    get[Option[org.joda.time.DateTime]]("dateexpirationgarantie") ~
    get[Option[org.joda.time.DateTime]]("datefabrication") ~
    get[Option[org.joda.time.DateTime]]("dateretrait") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("noserie") ~
    get[Option[String]]("seuildepassement") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[org.joda.time.DateTime]]("datemaj") ~
    get[Option[org.joda.time.DateTime]]("dateremplacement") ~
    get[Option[Int]]("frequenceappel") ~
    get[Option[Int]]("heureappel") ~
    get[Option[String]]("loginmaj") ~
    get[Option[String]]("loginreferent") ~
    get[Option[Int]]("nbpiles") ~
    get[Option[Int]]("typealimentation") ~
    get[Option[Int]]("volumetransmission") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[String]]("dessicant") ~
    get[Option[Int]]("codereseau") map {
      // The ~ pattern takes apart the left-nested pairs in column order, so names are bound by
      // position. For example, the tenth column, noserie, is bound to serialNumber.
      case id ~ reference ~ comment ~ centralType ~ purchaseDate ~ warrentyExpirationDate ~ manufactureDate ~ withdrawalDate ~ providerId ~ serialNumber ~ thresholdOverrun ~ manufacturerId ~ updateDate ~ replacementDate ~ callFrequency ~ callHour ~ updateLogin ~ referentLogin ~ pileNumber ~ powerSupplyType ~ transmissionVolume ~ administrator ~ desiccant ~ networkCode =>
        // Passes the bound values into the constructor by position, so this argument order must
        // follow the case class fields.
        Central(id, reference, comment, centralType, purchaseDate, warrentyExpirationDate, manufactureDate, withdrawalDate, providerId, serialNumber, thresholdOverrun, manufacturerId, updateDate, replacementDate, callFrequency, callHour, updateLogin, referentLogin, pileNumber, powerSupplyType, transmissionVolume, administrator, desiccant, networkCode)
      }
  }
}
