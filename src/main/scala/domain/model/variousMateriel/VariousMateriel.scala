/*
 * Maps a various materiel, one with no more specific family, between a VariousMaterielInput plus
 * an id, JSON, and a mat_divers row. The Reads split request bodies into an id, an id with a user,
 * or an id, a user and the nested object under various. The parser reads sixteen columns in field
 * order. VariousMaterielAssignated reuses this parser, so column changes carry over to it.
 */
package domain.model.variousMateriel

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.VariousMaterielInput
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_divers: a materiel of no other family.
 */
case class VariousMateriel(id: Int,
                           reference: Option[String],
                           comment: Option[String],
                           materielType: Option[Int],
                           purchaseDate: Option[DateTime],
                           warrentyExpirationDate: Option[DateTime],
                           manufactureDate: Option[DateTime],
                           withdrawalDate: Option[DateTime],
                           providerId: Option[Int],
                           serialNumber: Option[String],
                           updateDate: Option[DateTime],
                           updateLogin: Option[String],
                           loginReferent: Option[String],
                           manufacturerId: Option[Int],
                           administrator: Option[Int],
                           networkCode: Option[Int])

object VariousMateriel {

  /**
   * Fills each field from the input by position. The id is taken from the argument, never from the
   * input.
   */
  def toVariousMateriel(id: Int, input: VariousMaterielInput) = VariousMateriel(id, input.reference, input.comment,
    input.materielType, input.purchaseDate, input.warrentyExpirationDate, input.manufactureDate, input.withdrawalDate,
    input.providerId, input.serialNumber, input.updateDate, input.updateLogin, input.loginReferent, input.manufacturerId,
    input.administrator, input.networkCode)

  /**
   * JSON keys are the field names as they stand, including warrentyExpirationDate. Optional fields
   * may be absent and are omitted when None.
   */
  implicit val variousMaterielFormat: Format[VariousMateriel] = Json.format[VariousMateriel]

  val variousMaterielRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Both keys are required; the user is a login string.
   */
  val variousMaterielUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled
  /**
   * The nested object sits under the key various, not under a key named after the type. It is read
   * with VariousMaterielInput.variousMaterielFormat passed explicitly, and a missing id, user or
   * various fails the read.
   */
  val variousMaterielInputRead: Reads[(Int, String, VariousMaterielInput)] = ((JsPath \ "id").read[Int] and
    (JsPath \ "user").read[String] and (JsPath \ "various").read[VariousMaterielInput](VariousMaterielInput.variousMaterielFormat)).tupled

  val parser: RowParser[VariousMateriel] = {
    // The identity column here is simply id, and the column names differ from the field names:
    // code fills reference, type fills materielType, and noserie fills serialNumber. Only id is
    // required; null in any other column becomes None.
    get[Int]("id") ~
    get[Option[String]]("code") ~
    get[Option[String]]("commentaire") ~
    get[Option[Int]]("type") ~
    get[Option[DateTime]]("dateachat") ~
    get[Option[DateTime]]("dateexpirationgarantie") ~
    get[Option[DateTime]]("datefabrication") ~
    get[Option[DateTime]]("dateretrait") ~
    get[Option[Int]]("codefournisseur") ~
    get[Option[String]]("noserie") ~
    get[Option[DateTime]]("datemaj") ~
    get[Option[String]]("loginmaj") ~
    get[Option[String]]("loginreferent") ~
    get[Option[Int]]("codefabricant") ~
    get[Option[Int]]("codegestionnaire") ~
    get[Option[Int]]("codereseau") map {
      // Sixteen values are matched in get-call order. For example, dateexpirationgarantie, the
      // sixth column, lands in warrentyExpirationDate.
      case id ~ reference ~ comment ~ materielType ~ purchaseDate ~ warrentyExpirationDate ~ manufactureDate ~ withdrawalDate ~ providerId ~ serialNumber ~ updateDate ~ updateLogin ~ loginReferent ~ manufacturerId ~ administrator ~ networkCode =>
        VariousMateriel(id, reference, comment, materielType, purchaseDate, warrentyExpirationDate, manufactureDate, withdrawalDate, providerId, serialNumber, updateDate, updateLogin, loginReferent, manufacturerId, administrator, networkCode)
    }
  }
}
