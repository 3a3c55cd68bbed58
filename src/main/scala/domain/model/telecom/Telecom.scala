package domain.model.telecom

import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.Input.TelecomInput
import org.joda.time.{DateTime}
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/** Telecom communication mean
  * @param id Telecom id
  * @param telecomType Telecom type
  * @param reference Serial Number
  * @param comment Telecom comment
  * @param openDate Open date
  * @param closeDate Close date
  * @param closeCause Close cause
  * @param lineNumber Line number
  * @param providerId Mobile phone line provider id
  * @param updateDate Last date where the communication mean was updated
  * @param updateLogin User who updated the communication mean
  * @param loginReferent User login which is referent for the communication mean
  * @param manufacturerId Manufacturer Id of the communication mean
  * @param transmissionVolume Transmission volume of the communication mean
  * @param administrator administrator of the communication mean
  * @param purchaseDate Purchase date of the communication mean
  * @param imei imei of the communication mean
  * @param networkCode network provider code of the communication mean
  * @param digitalLine Is the communication a digital one
  */
case class Telecom(
                   id: Int,
                   telecomType: Option[Int],
                   reference: Option[String],
                   comment: Option[String],
                   openDate: Option[DateTime],
                   closeDate: Option[DateTime],
                   closeCause: Option[String],
                   lineNumber: Option[String],
                   providerId: Option[Int],
                   updateDate: Option[DateTime],
                   updateLogin: Option[String],
                   loginReferent: Option[String],
                   manufacturerId: Option[Int],
                   transmissionVolume: Option[Int],
                   administrator: Option[Int],
                   purchaseDate: Option[DateTime],
                   imei: Option[String],
                   networkCode: Option[Int],
                   digitalLine: Option[Boolean]
                 )

object Telecom {

  // REST

  /** Turn a telecom input into a telecom
  *
  * @param id identifier
  * @param telecomInput Telecom Input
  * @return A telecom
  */
  def toTelecom(id : Int, telecomInput: TelecomInput) : Telecom = {
    // The id comes from the caller, not from the input, and serialNumber is stored as reference.
    // The arguments are positional, so keep them in field order. Neighbouring fields of the same
    // type would be swapped without a compile error.
    val telecom: Telecom = Telecom(
      id,
      telecomInput.telecomType,
      telecomInput.serialNumber,
      telecomInput.comment,
      telecomInput.openDate,
      telecomInput.closeDate,
      telecomInput.closeCause,
      telecomInput.lineNumber,
      telecomInput.providerId,
      telecomInput.updateDate,
      telecomInput.updateLogin,
      telecomInput.loginReferent,
      telecomInput.manufacturerId,
      telecomInput.transmissionVolume,
      telecomInput.administrator,
      telecomInput.purchaseDate,
      telecomInput.imei,
      telecomInput.networkCode,
      telecomInput.digitalLine
    )
    telecom
  }

  // Json serializer and deserializer of the class (null fields are left out when writing)
  implicit val telecomFormat: Format[Telecom] = Jsonx.formatCaseClass[Telecom]

  /**
    * Json deserializer: Read an Int as the id
    */
  val telecomRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
    * Json deserializer: Read an Int as the id, and a String as the user
    */
  val telecomUserRead: Reads[(Int, String)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
    * Json deserializer: Read an Int as the id, a String as the user and a TelecomInput as telecom
    */
  val telecomInputRead: Reads[(Int, String, TelecomInput)] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "user").read[String] and
      (JsPath \ "telecom").read[TelecomInput]
    ).tupled

  // DAO

  /**
  * Parse a telecom from a ResultSet
  */
  val parser: RowParser[Telecom] = {
    // Column names and types must match the query's result set. A missing column fails the whole
    // row, and a NULL idtelecom fails it too because id is read as a plain Int. The Option columns
    // give None on SQL NULL. Note that the "code" column feeds reference and "codegestionnaire"
    // feeds administrator.
    get[Int]("idtelecom") ~
      get[Option[Int]]("typetelecom") ~
      get[Option[String]]("code") ~
      get[Option[String]]("commentaire") ~
      get[Option[DateTime]]("dateouverture") ~
      get[Option[DateTime]]("datecloture") ~
      get[Option[String]]("causecloture") ~
      get[Option[String]]("noligne") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("loginreferent") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[Int]]("volumetransmission") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[DateTime]]("dateachat") ~
      get[Option[String]]("imeitelecom") ~
      get[Option[Int]]("codereseau") ~
      get[Option[Boolean]]("lignenumerique") map {
      // Fields are matched by position, so this pattern must list them in the same order as the
      // chain above. Swapping two columns of the same type, such as openDate and closeDate, still
      // compiles but silently mixes up the values.
      case id ~ telecomType ~ reference ~ comment ~ openDate ~ closeDate ~ closeCause ~ lineNumber ~ providerId ~ updateDate ~
        updateLogin ~ loginReferent ~ manufacturerId ~ transmissionVolume ~ administrator ~ purchaseDate ~ imei ~ networkCode ~
        digitalLine =>
        // The arguments are positional and follow the case class field order, so any field added
        // to Telecom must be inserted here, in the parser chain and in the pattern, all at the
        // same index.
        Telecom(
          id,
          telecomType,
          reference,
          comment,
          openDate,
          closeDate,
          closeCause,
          lineNumber,
          providerId,
          updateDate,
          updateLogin,
          loginReferent,
          manufacturerId,
          transmissionVolume,
          administrator,
          purchaseDate,
          imei,
          networkCode,
          digitalLine
        )
    }
  }

}
