/*
 * Models a sensor record with a required integer id and twenty-two optional attributes, and
 * converts it to and from the program's other representations. A JSON format handles
 * serialization, toSensor builds a record from a SensorInput and a caller-supplied id, and an
 * anorm row parser maps database columns to fields. Three Reads decode request bodies that carry
 * an id, a user and optionally a nested sensor object. Each conversion lists the fields in the
 * case class's parameter order, so adding a field means updating every one of them.
 */
package domain.model.sensor

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import domain.Input.SensorInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
  * Entity Sensor
  *
  */
case class Sensor(id: Int,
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
                  networkCode: Option[Int])

/**
 * Companion holding the JSON, input and database conversions for Sensor.
 */
object Sensor {

  // Generate Json serializer/deserializer (null fields are left out when writing)
  implicit val sensorFormat: Format[Sensor] = Jsonx.formatCaseClass[Sensor]

  /**
    * Transforms the input entity to an entity
    *
    * @param id          Id Capteur of the sensor
    * @param sensorInput SensorInput
    * @return The sensor
    */
  def toSensor(id: Int, sensorInput: SensorInput): Sensor = {
    // Arguments are positional and must follow the case class parameter order; the id always comes
    // from the caller, not from the input.
    Sensor(
      id,
      sensorInput.range,
      sensorInput.comment,
      sensorInput.sensorType,
      sensorInput.purchaseDate,
      sensorInput.warrentyExpirationDate,
      sensorInput.manufactureDate,
      sensorInput.withdrawalDate,
      sensorInput.serialNumber,
      sensorInput.length,
      sensorInput.cellNumber,
      sensorInput.providerId,
      sensorInput.height,
      sensorInput.updateDate,
      sensorInput.updateLogin,
      sensorInput.referentLogin,
      sensorInput.manufacturerId,
      sensorInput.administrator,
      sensorInput.reference,
      sensorInput.powerSupplyType,
      sensorInput.desiccant,
      sensorInput.pileNumber,
      sensorInput.networkCode
    )
  }

  // Reads for decomposed sensor identified by a user
  val sensorRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Decodes a body such as {"id": 3, "user": "u"} to (3, "u"); a missing or mistyped key gives a
   * JsError instead of a tuple.
   */
  val sensorUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
  /**
   * The nested "sensor" object is decoded with SensorInput.sensorFormat, so {"id": 3, "user": "u",
   * "sensor": {...}} yields (3, "u", input) ready for toSensor.
   */
  val sensorInputRead: Reads[(Int, String, SensorInput)] = ((JsPath \ "id").read[Int] and
    (JsPath \ "user").read[String] and (JsPath \ "sensor").read[SensorInput](SensorInput.sensorFormat)).tupled

  /**
    * Parse a Sensor from a ResultSet
    */
  val parser: RowParser[Sensor] = {

    // Only "idcapteur" is mandatory; each Option column yields None on SQL NULL, while a missing
    // column or incompatible type fails the row. The "code" column fills reference.
    get[Int]("idcapteur") ~
      get[Option[String]]("gamme") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("type") ~
      get[Option[DateTime]]("dateachat") ~
      get[Option[DateTime]]("dateexpirationgarantie") ~
      get[Option[DateTime]]("datefabrication") ~
      get[Option[DateTime]]("dateretrait") ~
      get[Option[String]]("noserie") ~
      get[Option[Int]]("longueurcable") ~
      get[Option[String]]("nocellule") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[Double]]("hauteur") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("loginreferent") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[String]]("code") ~
      get[Option[Int]]("typealimentation") ~
      get[Option[String]]("dessicant") ~
      get[Option[Int]]("nbpiles") ~
      get[Option[Int]]("codereseau") map {
      // The pattern binds values by position along the ~ chain, so its order must match the get
      // calls above exactly.
      case id ~ range ~ comment ~ sensorType ~ purchaseDate ~ warrentyExpirationDate ~ manufactureDate ~
        withdrawalDate ~ serialNumber ~ length ~ cellNumber ~ providerId ~ height ~ updateDate ~
        updateLogin ~ referentLogin ~ manufacturerId ~ administrator ~ reference ~ powerSupplyType ~ desiccant ~
        pileNumber ~ networkCode =>
        // Rebuilds the Sensor in constructor order from the bound column values.
        Sensor(id, range, comment, sensorType, purchaseDate, warrentyExpirationDate, manufactureDate, withdrawalDate,
          serialNumber, length, cellNumber, providerId, height, updateDate, updateLogin, referentLogin, manufacturerId,
          administrator, reference, powerSupplyType, desiccant, pileNumber, networkCode)
    }
  }

}
