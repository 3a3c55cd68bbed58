/*
 * Converts telecom equipment records between JSON and the all-optional TelecomInput case class,
 * and reads a request body that pairs a user string with such a record. The hand-written Format
 * reads every field through readOpt and gathers all field errors before building anything, so a
 * caller sees every bad key at once. Writing emits each field through its Option writer and drops
 * nulls, so empty fields are left out. telecomInputRead reuses the implicit Format for the nested
 * object.
 */
package domain.Input

import java.io.{PrintWriter, StringWriter}

import ai.x.play.json.{JsLookupResultExtensions, OptionValidationDispatcher}
import org.joda.time.DateTime
import play.api.libs.json.{JsonValidationError => ValidationError}
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, _}
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * Every field is an Option, so an instance with all fields None is a valid value.
 */
case class TelecomInput(
                         telecomType: Option[Int],
                         reference: Option[String],
                         serialNumber: Option[String],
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

object TelecomInput {

  /**
   * JSON keys match the field names one for one, in both reads and writes.
   */
  implicit val telecomFormat: Format[TelecomInput] = new Format[TelecomInput] {
    // Reads an optional field; on failure the error is only kept when the path itself resolves
    private def readOpt[A](json: JsValue, name: String, r: Reads[A]): JsResult[Option[A]] = {
      val lookup = json \ name
      val path = JsPath \ name
      // resolved is a JsError when the key is absent from json and a JsSuccess holding the value
      // otherwise; it is used only to choose which error to report.
      val resolved = path.asSingleJsResult(json)
      // repath puts the field name at the front of any error path, so the errors gathered in reads
      // say which key failed.
      val result = lookup.validateAuto(OptionValidationDispatcher.dispatchOption(r)).repath(path)
      // A success is returned as is; otherwise flatMap yields resolved's own lookup error when the
      // key is absent, and result's error when the key is present.
      if (result.isSuccess) result
      else resolved.flatMap(_ => result)
    }

    // Each readOpt result is kept rather than chained with flatMap, so a body with two bad fields
    // returns errors for both instead of stopping at the first.
    override def reads(json: JsValue): JsResult[TelecomInput] = {
      val telecomType = readOpt(json, "telecomType", Reads.IntReads)
      val reference = readOpt(json, "reference", Reads.StringReads)
      val serialNumber = readOpt(json, "serialNumber", Reads.StringReads)
      val comment = readOpt(json, "comment", Reads.StringReads)
      val openDate = readOpt(json, "openDate", Reads.DefaultJodaDateReads)
      val closeDate = readOpt(json, "closeDate", Reads.DefaultJodaDateReads)
      val closeCause = readOpt(json, "closeCause", Reads.StringReads)
      val lineNumber = readOpt(json, "lineNumber", Reads.StringReads)
      val providerId = readOpt(json, "providerId", Reads.IntReads)
      val updateDate = readOpt(json, "updateDate", Reads.DefaultJodaDateReads)
      val updateLogin = readOpt(json, "updateLogin", Reads.StringReads)
      val loginReferent = readOpt(json, "loginReferent", Reads.StringReads)
      val manufacturerId = readOpt(json, "manufacturerId", Reads.IntReads)
      val transmissionVolume = readOpt(json, "transmissionVolume", Reads.IntReads)
      val administrator = readOpt(json, "administrator", Reads.IntReads)
      val purchaseDate = readOpt(json, "purchaseDate", Reads.DefaultJodaDateReads)
      val imei = readOpt(json, "imei", Reads.StringReads)
      val networkCode = readOpt(json, "networkCode", Reads.IntReads)
      val digitalLine = readOpt(json, "digitalLine", Reads.BooleanReads)

      // collect keeps only the failures and flatten merges their (path, errors) pairs into one
      // list; a string under providerId and a number under imei give two entries, one per path.
      val errors = Seq(
        telecomType,
        reference,
        serialNumber,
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
      ).collect({ case JsError(e) => e }).flatten
      // This branch runs only when every result is a JsSuccess, so none of the .get calls below
      // can throw.
      if (errors.isEmpty) {
        try {
          JsSuccess(
            TelecomInput(
              telecomType.get,
              reference.get,
              serialNumber.get,
              comment.get,
              openDate.get,
              closeDate.get,
              closeCause.get,
              lineNumber.get,
              providerId.get,
              updateDate.get,
              updateLogin.get,
              loginReferent.get,
              manufacturerId.get,
              transmissionVolume.get,
              administrator.get,
              purchaseDate.get,
              imei.get,
              networkCode.get,
              digitalLine.get
            )
          )
        } catch {
          // An IllegalArgumentException raised while building becomes a JsError whose message is
          // the full stack trace text, with the exception kept as the error argument.
          case e: IllegalArgumentException => {
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
          }
        }

      }
      else JsError(errors)
    }

    // Json.toJson on a None gives JsNull, which the filter removes; an instance with only imei =
    // Some("1") writes {"imei":"1"}.
    override def writes(obj: TelecomInput): JsObject = JsObject(Seq(
      "telecomType" -> Json.toJson(obj.telecomType),
      "reference" -> Json.toJson(obj.reference),
      "serialNumber" -> Json.toJson(obj.serialNumber),
      "comment" -> Json.toJson(obj.comment),
      "openDate" -> Json.toJson(obj.openDate),
      "closeDate" -> Json.toJson(obj.closeDate),
      "closeCause" -> Json.toJson(obj.closeCause),
      "lineNumber" -> Json.toJson(obj.lineNumber),
      "providerId" -> Json.toJson(obj.providerId),
      "updateDate" -> Json.toJson(obj.updateDate),
      "updateLogin" -> Json.toJson(obj.updateLogin),
      "loginReferent" -> Json.toJson(obj.loginReferent),
      "manufacturerId" -> Json.toJson(obj.manufacturerId),
      "transmissionVolume" -> Json.toJson(obj.transmissionVolume),
      "administrator" -> Json.toJson(obj.administrator),
      "purchaseDate" -> Json.toJson(obj.purchaseDate),
      "imei" -> Json.toJson(obj.imei),
      "networkCode" -> Json.toJson(obj.networkCode),
      "digitalLine" -> Json.toJson(obj.digitalLine)
    ).filterNot(_._2 == JsNull))
  }

  /**
   * Both "user" as a string and "telecom" parsed with telecomFormat must be present and valid, and
   * the result is the pair in that order.
   */
  val telecomInputRead: Reads[(String, TelecomInput)] = (
    (__ \ "user").read[String] and
      (__ \ "telecom").read[TelecomInput]
    ).tupled

}
