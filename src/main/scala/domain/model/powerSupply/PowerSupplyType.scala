/*
 * Converts a power supply type between a database row and JSON: its name, provider, start and end
 * dates, plus a lifetime and a voltage. The Format handles JSON, inputRead unwraps a body holding
 * a user and a type, and parser reads a row.
 */
package domain.model.powerSupply

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_batteries_types.
 */
case class PowerSupplyType(materielType: Option[Int],
                           name: Option[String],
                           provider: Option[Int],
                           comment: Option[String],
                           updateDate: Option[DateTime],
                           updateLogin: Option[String],
                           startDate: Option[DateTime],
                           endDate: Option[DateTime],
                           lifeTime: Option[Int],
                           voltage: Option[Double])

object PowerSupplyType {
  implicit val powerSupplyTypeFormat: Format[PowerSupplyType] = Json.format[PowerSupplyType]

  /**
   * The user and the type.
   */
  val inputRead: Reads[(String, PowerSupplyType)] = ((JsPath \ "user").read[String] and (JsPath \ "type").read[PowerSupplyType]).tupled

  val parser: RowParser[PowerSupplyType] = {
    // typebatterie must be non-NULL, or the row fails. lifeTime comes from duree as an Int, and
    // voltage is read as a Double.
    get[Int]("typebatterie") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Int]]("duree") ~
    get[Option[Double]]("voltage") map {
      case id ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ lifeTime ~ voltage =>
        // Some(id) means a parsed type always has materielType defined, while JSON input may leave
        // it out.
        PowerSupplyType(Some(id), name, provider, comment, updateDate, updateLogin, startDate, endDate, lifeTime, voltage)
    }
  }
}
