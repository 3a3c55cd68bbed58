/*
 * Converts sensor records between JSON and the SensorInput case class, whose twenty-two fields are
 * all optional. Reading checks each field on its own through a shared helper. It gathers every
 * field error into one JsError and builds the value only when no field fails. Writing emits one
 * key per field but drops keys whose value is null, so None fields are left out. A separate Reads
 * pulls a user name and a nested sensor object out of one body into a pair.
 */
package domain.Input

import java.io.{ PrintWriter, StringWriter }

import ai.x.play.json.{ JsLookupResultExtensions, OptionValidationDispatcher }
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{ JsObject, _ }
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * Every field is an Option, so a record can carry any subset of these attributes; the Format below
 * reads and writes them under these exact names, including the spelling warrentyExpirationDate.
 */
case class SensorInput(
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
  networkCode: Option[Int]
)

object SensorInput {
  /**
   * Hand-written reads and writes over the same key names; it is picked up implicitly wherever a
   * Format[SensorInput] is needed and is passed explicitly by sensorInputRead.
   */
  implicit val sensorFormat: Format[SensorInput] = new Format[SensorInput] {
    override def reads(json: JsValue): JsResult[SensorInput] = {
      // Keeps a successful field result; otherwise reports the path resolution error first, if any.
      def field[T](name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        val path = __ \ name
        val resolved = path.asSingleJsResult(json)
        // The dispatcher found for T decides how the Option-typed value is validated, and repath
        // files any error under the field's own key, so a string sent as height is reported at
        // /height.
        val result = (json \ name).validateAuto[T].repath(path)
        result match {
          case JsSuccess(_, _) => result
          case _ => resolved.flatMap(_ => result)
        }
      }

      // Every field is read up front, even after an earlier one fails, so a body with a bad length
      // and a bad height yields both errors at once.
      val rangeOut = field[Option[String]]("range")
      val commentOut = field[Option[String]]("comment")
      val sensorTypeOut = field[Option[Int]]("sensorType")
      val purchaseDateOut = field[Option[DateTime]]("purchaseDate")
      val warrentyExpirationDateOut = field[Option[DateTime]]("warrentyExpirationDate")
      val manufactureDateOut = field[Option[DateTime]]("manufactureDate")
      val withdrawalDateOut = field[Option[DateTime]]("withdrawalDate")
      val serialNumberOut = field[Option[String]]("serialNumber")
      val lengthOut = field[Option[Int]]("length")
      val cellNumberOut = field[Option[String]]("cellNumber")
      val providerIdOut = field[Option[Int]]("providerId")
      val heightOut = field[Option[Double]]("height")
      val updateDateOut = field[Option[DateTime]]("updateDate")
      val updateLoginOut = field[Option[String]]("updateLogin")
      val referentLoginOut = field[Option[String]]("referentLogin")
      val manufacturerIdOut = field[Option[Int]]("manufacturerId")
      val administratorOut = field[Option[Int]]("administrator")
      val referenceOut = field[Option[String]]("reference")
      val powerSupplyTypeOut = field[Option[Int]]("powerSupplyType")
      val desiccantOut = field[Option[String]]("desiccant")
      val pileNumberOut = field[Option[Int]]("pileNumber")
      val networkCodeOut = field[Option[Int]]("networkCode")

      // Keeps only the error lists of failed results and flattens them into one sequence of path
      // and error pairs.
      val errors = Seq(rangeOut, commentOut, sensorTypeOut, purchaseDateOut, warrentyExpirationDateOut, manufactureDateOut, withdrawalDateOut, serialNumberOut, lengthOut, cellNumberOut, providerIdOut, heightOut, updateDateOut, updateLoginOut, referentLoginOut, manufacturerIdOut, administratorOut, referenceOut, powerSupplyTypeOut, desiccantOut, pileNumberOut, networkCodeOut).collect {
        case JsError(e) => e
      }.flatten

      if (errors.isEmpty) {
        try {
          // At this point every result is a JsSuccess, since any JsError would have left errors
          // non-empty, so none of these get calls can throw.
          JsSuccess(SensorInput(rangeOut.get, commentOut.get, sensorTypeOut.get, purchaseDateOut.get, warrentyExpirationDateOut.get, manufactureDateOut.get, withdrawalDateOut.get, serialNumberOut.get, lengthOut.get, cellNumberOut.get, providerIdOut.get, heightOut.get, updateDateOut.get, updateLoginOut.get, referentLoginOut.get, manufacturerIdOut.get, administratorOut.get, referenceOut.get, powerSupplyTypeOut.get, desiccantOut.get, pileNumberOut.get, networkCodeOut.get))
        } catch {
          // An IllegalArgumentException raised while building the value becomes a single
          // validation error whose message is the full stack trace text, with the exception kept
          // as its argument.
          case e: IllegalArgumentException => {
            val sw = new StringWriter();
            val pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            JsError(JsonValidationError(sw.toString, e))
          }
        }
      } else {
        // Returns all collected field errors together instead of stopping at the first.
        JsError(errors)
      }
    }

    override def writes(obj: SensorInput): JsObject =
      // Filtering out JsNull pairs omits every None field, e.g. a sensor with only serialNumber
      // set writes an object holding just that one key.
      JsObject(Seq(
        "range" -> Json.toJson(obj.range),
        "comment" -> Json.toJson(obj.comment),
        "sensorType" -> Json.toJson(obj.sensorType),
        "purchaseDate" -> Json.toJson(obj.purchaseDate),
        "warrentyExpirationDate" -> Json.toJson(obj.warrentyExpirationDate),
        "manufactureDate" -> Json.toJson(obj.manufactureDate),
        "withdrawalDate" -> Json.toJson(obj.withdrawalDate),
        "serialNumber" -> Json.toJson(obj.serialNumber),
        "length" -> Json.toJson(obj.length),
        "cellNumber" -> Json.toJson(obj.cellNumber),
        "providerId" -> Json.toJson(obj.providerId),
        "height" -> Json.toJson(obj.height),
        "updateDate" -> Json.toJson(obj.updateDate),
        "updateLogin" -> Json.toJson(obj.updateLogin),
        "referentLogin" -> Json.toJson(obj.referentLogin),
        "manufacturerId" -> Json.toJson(obj.manufacturerId),
        "administrator" -> Json.toJson(obj.administrator),
        "reference" -> Json.toJson(obj.reference),
        "powerSupplyType" -> Json.toJson(obj.powerSupplyType),
        "desiccant" -> Json.toJson(obj.desiccant),
        "pileNumber" -> Json.toJson(obj.pileNumber),
        "networkCode" -> Json.toJson(obj.networkCode)
      ).filterNot(_._2 == JsNull))
  }
  /**
   * Expects a body such as {"user": "...", "sensor": {...}}, and both keys are required; the
   * sensor part goes through sensorFormat, so its field errors are reported under /sensor.
   */
  val sensorInputRead: Reads[(String, SensorInput)] = (
    (__ \ "user").read[String] and
    (__ \ "sensor").read[SensorInput](sensorFormat))
    .tupled
}
