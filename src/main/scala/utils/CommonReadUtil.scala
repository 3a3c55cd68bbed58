/*
 * Play JSON readers extracting the top-level "user" string and "eventId" integer.
 */
package utils

import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  val userReads: Reads[String] = (JsPath \ "user").read[String]
  val eventReads: Reads[Int] = (JsPath \ "eventId").read[Int]

}
