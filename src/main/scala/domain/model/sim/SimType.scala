/*
 * Represents a SIM type as JSON and as a mat_sim_types row. inputRead splits a request into the
 * acting user and the type object under the key type.
 */
package domain.model.sim

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_sim_types.
 */
case class SimType(materielType: Option[Int],
                   name: Option[String],
                   provider: Option[Int],
                   comment: Option[String],
                   updateDate: Option[DateTime],
                   updateLogin: Option[String],
                   startDate: Option[DateTime],
                   endDate: Option[DateTime])

object SimType {
  implicit val simTypeFormat: Format[SimType] = Json.format[SimType]

  /**
   * The user and the type.
   */
  val inputRead: Reads[(String, SimType)] = ((JsPath \ "user").read[String] and (JsPath \ "type").read[SimType]).tupled

  /**
   * Builds one SimType per row from eight columns. typesim is the identity column and libelle
   * holds the name.
   */
  val parser: RowParser[SimType] = {
    // typesim is read as a required Int and then wrapped in Some, so a type read from the database
    // always has a materielType. Only JSON input can leave it out.
    get[Int]("typesim") ~
    get[Option[String]]("libelle") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("commentaire") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[DateTime]]("datedebut") ~
    get[Option[DateTime]]("datefin") map {
      // Fields bind by position. For example, codefournisseur is the third column and lands in
      // provider.
      case id ~ name ~ provider ~ comment ~ updateDate ~ updateLogin ~ startDate ~ endDate =>
        SimType(Some(id), name, provider, comment, updateDate, updateLogin, startDate, endDate)
    }
  }
}
