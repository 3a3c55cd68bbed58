package domain.Input

import java.io.{ PrintWriter, StringWriter }

import ai.x.play.json.{ JsLookupResultExtensions, OptionValidationDispatcher }
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{ JsObject, _ }
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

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
  implicit val sensorFormat: Format[SensorInput] = new Format[SensorInput] {
    override def reads(json: JsValue): JsResult[SensorInput] = {
      // Keeps a successful field result; otherwise reports the path resolution error first, if any.
      def field[T](name: String)(implicit dispatcher: OptionValidationDispatcher[T]): JsResult[T] = {
        val path = __ \ name
        val resolved = path.asSingleJsResult(json)
        // Repathing puts the field name on the error, so failures read as "/height" rather than at
        // the root.
        val result = (json \ name).validateAuto[T].repath(path)
        result match {
          case JsSuccess(_, _) => result
          case _ => resolved.flatMap(_ => result)
        }
      }

      val o1 = field[Option[String]]("range")
      val o2 = field[Option[String]]("comment")
      val o3 = field[Option[Int]]("sensorType")
      val o4 = field[Option[DateTime]]("purchaseDate")
      val o5 = field[Option[DateTime]]("warrentyExpirationDate")
      val o6 = field[Option[DateTime]]("manufactureDate")
      val o7 = field[Option[DateTime]]("withdrawalDate")
      val o8 = field[Option[String]]("serialNumber")
      val o9 = field[Option[Int]]("length")
      val o10 = field[Option[String]]("cellNumber")
      val o11 = field[Option[Int]]("providerId")
      val o12 = field[Option[Double]]("height")
      val o13 = field[Option[DateTime]]("updateDate")
      val o14 = field[Option[String]]("updateLogin")
      val o15 = field[Option[String]]("referentLogin")
      val o16 = field[Option[Int]]("manufacturerId")
      val o17 = field[Option[Int]]("administrator")
      val o18 = field[Option[String]]("reference")
      val o19 = field[Option[Int]]("powerSupplyType")
      val o20 = field[Option[String]]("desiccant")
      val o21 = field[Option[Int]]("pileNumber")
      val o22 = field[Option[Int]]("networkCode")

      // Errors from all 22 fields are gathered in field order, so the caller sees every invalid
      // field at once.
      val errors = Seq(o1, o2, o3, o4, o5, o6, o7, o8, o9, o10, o11, o12, o13, o14, o15, o16, o17, o18, o19, o20, o21, o22).collect {
        case JsError(e) => e
      }.flatten

      if (errors.isEmpty) {
        try {
          // Every `.get` is reached only when `errors` is empty, meaning every field is a
          // JsSuccess.
          JsSuccess(SensorInput(o1.get, o2.get, o3.get, o4.get, o5.get, o6.get, o7.get, o8.get, o9.get, o10.get, o11.get, o12.get, o13.get, o14.get, o15.get, o16.get, o17.get, o18.get, o19.get, o20.get, o21.get, o22.get))
        } catch {
          // An IllegalArgumentException while building becomes a JsError holding the full stack
          // trace text, so `reads` returns an error instead of throwing. Other exceptions are not
          // caught.
          case e: IllegalArgumentException => {
            val sw = new StringWriter();
            val pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            JsError(JsonValidationError(sw.toString, e))
          }
        }
      } else {
        JsError(errors)
      }
    }

    override def writes(obj: SensorInput): JsObject =
      // A None field serializes to JsNull and is then dropped, so absent values leave out the key
      // instead of writing null.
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
   * Reads a body shaped like {"user": "...", "sensor": {...}}. Both keys are required, and the
   * sensor object goes through `sensorFormat`.
   */
  val sensorInputRead: Reads[(String, SensorInput)] = (
    (__ \ "user").read[String] and
    (__ \ "sensor").read[SensorInput](sensorFormat))
    .tupled
}
