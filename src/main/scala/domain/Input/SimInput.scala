/*
 * Models a SIM card record whose fields are all optional, its JSON format, and a reader for a body
 * pairing a user string with one.
 */
package domain.Input

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import ai.x.play.json.Jsonx
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * Every field is an Option, so one record can carry only the values a caller supplied.
 */
case class SimInput (serialNumber:Option[String],
                           comment:Option[String],
                           simType:Option[Int],
                           enableDate:Option[DateTime],
                           disableDate:Option[DateTime],
                           explanationDisable:Option[String],
                           callNumber:Option[String],
                           providerId:Option[Int],
                           updateDate:Option[DateTime],
                           updateLogin:Option[String],
                           loginReferent:Option[String],
                           manufacturerId:Option[Int],
                           administrator:Option[Int],
                           purchaseDate:Option[DateTime],
                           networkCode:Option[Int])

object SimInput {
  /**
   * The Joda imports supply the implicit DateTime formats this derived format needs for the four
   * date fields.
   */
  implicit val simFormat = Jsonx.formatCaseClass[SimInput]
  /**
   * Both keys must be present; a missing "user" or a "sim" value that simFormat rejects makes the
   * whole read a JsError.
   */
  val simInputRead:Reads[(String, SimInput)] = ((JsPath \ "user").read[String] and (JsPath \ "sim").read[SimInput](simFormat) ).tupled
}
