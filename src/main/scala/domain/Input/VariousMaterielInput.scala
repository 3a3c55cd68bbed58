/*
 * Defines a materiel record whose fields are all optional, a JSON format for it, and a reader that
 * pulls a user name and a nested record out of one JSON object.
 */
package domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * The four date fields are vars, so they can be reassigned after parsing, and each Option field is
 * None when its key is absent.
 */
case class VariousMaterielInput(reference:Option[String],
                                comment:Option[String],
                                materielType:Option[Int],
                                var purchaseDate:Option[DateTime],
                                var warrentyExpirationDate:Option[DateTime],
                                var manufactureDate:Option[DateTime],
                                var withdrawalDate:Option[DateTime],
                                providerId:Option[Int],
                                serialNumber:Option[String],
                                updateDate:Option[DateTime],
                                updateLogin:Option[String],
                                loginReferent:Option[String],
                                manufacturerId:Option[Int],
                                administrator:Option[Int],
                                networkCode:Option[Int]
                               )

object VariousMaterielInput{
  /**
   * Kept implicit so the reader below finds it for the "various" key, with dates using the
   * imported Joda readers and writers.
   */
  implicit val variousMaterielFormat = Jsonx.formatCaseClass[VariousMaterielInput]
  /**
   * Expects an object such as {"user": "...", "various": {...}}; both keys are required, so if
   * either is missing the result is a JsError, not a tuple.
   */
  val variousInputRead: Reads[(String,VariousMaterielInput)] = {
    ((JsPath \ "user").read[String] and
      (JsPath \ "various").read[VariousMaterielInput]).tupled
  }
}
