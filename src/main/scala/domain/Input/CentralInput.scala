/*
 * Defines the JSON-facing input for a central, with the format that converts it to and from JSON
 * and a reader that pairs it with the user named beside it in a request body.
 */
package domain.Input

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * Every one of the 23 fields is an Option, and the DateTime fields are coded through the Joda
 * reads and writes imported above.
 */
case class CentralInput(
                       reference: Option[String],
                       centralType: Option[Int],
                       providerId: Option[Int],
                       comment: Option[String],

                       purchaseDate: Option[DateTime],
                       warrentyExpirationDate: Option[DateTime],
                       manufactureDate: Option[DateTime],
                       withdrawalDate: Option[DateTime],
                       serialNumber: Option[String],
                       thresholdOverrun: Option[String],

                       manufacturerId: Option[Int],
                       updateDate: Option[DateTime],
                       replacementDate: Option[DateTime],
                       callFrequency: Option[Int],
                       callHour: Option[Int],

                       updateLogin: Option[String],
                       referentLogin: Option[String],
                       pileNumber: Option[Int],
                       powerSupplyType: Option[Int],
                       transmissionVolume: Option[Int],

                       administrator: Option[Int],
                       desiccant: Option[String],
                       networkCode: Option[Int]
                       )

object CentralInput {

  /**
   * Jsonx derives this format for a case class of 23 fields, past the 22-field ceiling of tupled
   * combinator syntax.
   */
  implicit val centralInputFormat = Jsonx.formatCaseClass[CentralInput]
  /**
   * Both paths are required, so a body lacking "user" or "central" gives a JsError rather than a
   * tuple.
   */
  val centralInputRead: Reads[(String,CentralInput)] = ((JsPath \ "user").read[String] and
   (JsPath \ "central").read[CentralInput]).tupled
}
