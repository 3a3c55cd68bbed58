/*
 * Represents a various materiel type as JSON and as a mat_divers_types row, with the same eight
 * fields as the SIM type record. inputRead returns the acting user together with the type read
 * from the key type.
 */
package domain.model.variousMateriel

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_divers_types.
 */
case class VariousMaterielType(materielType: Option[Int],
                               name: Option[String],
                               provider: Option[Int],
                               comment: Option[String],
                               updateDate: Option[DateTime],
                               updateLogin: Option[String],
                               startDate: Option[DateTime],
                               endDate: Option[DateTime])

object VariousMaterielType {
  /**
   * A JSON type without materielType reads with None, while one read from the database always
   * carries an id.
   */
  implicit val variousMaterielTypeFormat: Format[VariousMaterielType] = Json.format[VariousMaterielType]

  /**
   * The user and the type.
   */
  val inputRead: Reads[(String, VariousMaterielType)] = ((JsPath \ "user").read[String] and (JsPath \ "type").read[VariousMaterielType]).tupled

  /**
   * Reads eight columns per row, with typedivers as the identity column.
   */
  val parser: RowParser[VariousMaterielType] = {
    // This is a required Int wrapped in Some: a null fails the row, and a parsed type never lacks
    // materielType.
    get[Int]("typedivers") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") map {
      // Values bind positionally. For example, datedebut, the seventh column, becomes startDate
      // and datefin becomes endDate.
      case id ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate =>
        VariousMaterielType(Some(id), name, provider, comment, updateDate, updateLogin, startDate, endDate)
    }
  }
}
