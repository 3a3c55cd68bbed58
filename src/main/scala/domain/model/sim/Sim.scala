/*
 * Maps a SIM record between three forms: a SimInput payload paired with an id, JSON through a Play
 * format, and a mat_sim row through an Anorm parser. The Reads values take apart request bodies
 * that carry an id alone, an id with a user, or an id, a user and a nested sim object. The parser
 * reads sixteen columns in the same order as the case class fields. SimAssignated builds on this
 * parser, so a new field must be added to the class, toSim, the parser pattern and SimAssignated
 * together.
 */
package domain.model.sim

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.SimInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_sim; the serial number is its reference (column code).
 */
case class Sim(id: Int,
               serialNumber: Option[String],
               comment: Option[String],
               simType: Option[Int],
               enableDate: Option[DateTime],
               disableDate: Option[DateTime],
               explanationDisable: Option[String],
               callNumber: Option[String],
               providerId: Option[Int],
               updateDate: Option[DateTime],
               updateLogin: Option[String],
               loginReferent: Option[String],
               manufacturerId: Option[Int],
               administrator: Option[Int],
               purchaseDate: Option[DateTime],
               networkCode: Option[Int])

object Sim {

  /**
   * Copies each input field into its slot by position. The id always comes from the argument and
   * never from the input.
   */
  def toSim(id: Int, input: SimInput) = Sim(id, input.serialNumber, input.comment, input.simType, input.enableDate,
    input.disableDate, input.explanationDisable, input.callNumber, input.providerId, input.updateDate, input.updateLogin,
    input.loginReferent, input.manufacturerId, input.administrator, input.purchaseDate, input.networkCode)

  /**
   * The format is macro-derived: each field name is its JSON key, an absent key reads as None, and
   * None is left out when written.
   */
  implicit val simFormat: Format[Sim] = Json.format[Sim]

  /**
   * Reads only the id key and ignores every other key.
   */
  val simRead: Reads[Int] = (JsPath \ "id").read[Int]
  val simUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
  /**
   * The nested sim object is read with SimInput.simFormat passed explicitly, so no implicit Reads
   * for SimInput has to be in scope. The read fails if any of the three keys is missing or has the
   * wrong type.
   */
  val simInputRead: Reads[(Int, String, SimInput)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String] and
    (JsPath \ "sim").read[SimInput](SimInput.simFormat)).tupled

  val parser: RowParser[Sim] = {
    // idsim is read as a plain Int, so a null idsim fails the row; every other column is optional
    // and a SQL null becomes None. The code column feeds serialNumber.
    get[Int]("idsim") ~
    get[Option[String]]("code") ~
    get[Option[String]]("commentaire") ~
    get[Option[Int]]("typesim") ~
    get[Option[DateTime]]("dateactivation") ~
    get[Option[DateTime]]("datedesactivation") ~
    get[Option[String]]("causedesactivation") ~
    get[Option[String]]("noligne") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[String]]("loginreferent") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[DateTime]]("dateachat") ~
    get[Option[Int]]("codereseau") map {
      // The left-nested ~ chain is taken apart in the same order as the get calls above, so
      // reordering one side without the other shifts values into the wrong fields.
      case id ~ serialNumber ~ comment ~ simType ~ enableDate ~ disableDate ~ explanationDisable ~ callNumber ~ providerId ~ updateDate ~ updateLogin ~ loginReferent ~ manufacturerId ~ administrator ~ purchaseDate ~ networkCode =>
        Sim(id, serialNumber, comment, simType, enableDate, disableDate, explanationDisable, callNumber, providerId, updateDate, updateLogin, loginReferent, manufacturerId, administrator, purchaseDate, networkCode)
    }
  }
}
