/*
 * Represents a telecom type as JSON and as a mat_telecom_types row. It carries the same columns as
 * the other type records plus a transmission volume. inputRead pairs the acting user with the type
 * under the key type.
 */
package domain.model.telecom

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_telecom_types.
 */
case class TelecomType(materielType: Option[Int],
                       name: Option[String],
                       provider: Option[Int],
                       comment: Option[String],
                       updateDate: Option[DateTime],
                       updateLogin: Option[String],
                       startDate: Option[DateTime],
                       endDate: Option[DateTime],
                       transmissionVolume: Option[Int])

object TelecomType {
  /**
   * transmissionVolume is optional, so JSON without it still reads.
   */
  implicit val telecomTypeFormat: Format[TelecomType] = Json.format[TelecomType]

  /**
   * The user and the type.
   */
  val inputRead: Reads[(String, TelecomType)] = ((JsPath \ "user").read[String] and (JsPath \ "type").read[TelecomType]).tupled

  /**
   * Reads nine columns per row. typetelecom is the identity column and volumetransmission, the
   * last one, fills transmissionVolume.
   */
  val parser: RowParser[TelecomType] = {
    // This column is a required Int wrapped in Some, so every telecom type loaded from the
    // database has a materielType, and a null here fails the row.
    get[Int]("typetelecom") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") ~
    get[Option[Int]]("volumetransmission") map {
      // The ninth bound value goes to the ninth constructor parameter. Inserting a column
      // elsewhere in the chain needs the same change here.
      case id ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate ~ transmissionVolume =>
        TelecomType(Some(id), name, provider, comment, updateDate, updateLogin, startDate, endDate, transmissionVolume)
    }
  }
}
