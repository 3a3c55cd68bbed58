/*
 * Converts a sensor type between a database row and JSON. Besides its name, provider and start and
 * end dates, it records a range, length, manufacturer, height, power supply type, desiccant and
 * pile number. The Format handles JSON, inputRead unwraps a body with a user and a type, and
 * parser reads a row.
 */
package domain.model.sensor

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_capteurs_types.
 */
case class SensorType(materielType: Option[Int],
                      name: Option[String],
                      provider: Option[Int],
                      comment: Option[String],
                      updateDate: Option[DateTime],
                      updateLogin: Option[String],
                      startDate: Option[DateTime],
                      endDate: Option[DateTime],
                      range: Option[String],
                      length: Option[Int],
                      manufacturerId: Option[Int],
                      height: Option[Double],
                      powerSupplyType: Option[Int],
                      desiccant: Option[String],
                      pileNumber: Option[Int])

object SensorType {
  implicit val sensorTypeFormat: Format[SensorType] = Json.format[SensorType]

  /**
   * The user and the type.
   */
  val inputRead: Reads[(String, SensorType)] = ((JsPath \ "user").read[String] and (JsPath \ "type").read[SensorType]).tupled

  val parser: RowParser[SensorType] = {
    // typecapteur is read as a plain Int, so a NULL there fails the row; longueurcable fills
    // length and gamme fills range.
    get[Int]("typecapteur") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[String]]("gamme") ~
    get[Option[Int]]("longueurcable") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[Double]]("hauteur") ~
    get[Option[Int]]("typealimentation") ~
    get[Option[String]]("dessicant") ~
    get[Option[Int]]("nbpiles") map {
      // Binders are positional: a new column goes at the same place in the chain, in this pattern
      // and in the constructor call. Swapping length and pileNumber, both Option[Int], would still
      // compile.
      case id ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ range ~ length ~ manufacturerId ~ height ~ powerSupplyType ~ desiccant ~ pileNumber =>
        SensorType(Some(id), name, provider, comment, updateDate, updateLogin, startDate, endDate, range, length, manufacturerId, height, powerSupplyType, desiccant, pileNumber)
    }
  }
}
