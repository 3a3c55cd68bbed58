package domain.rpc

import play.api.libs.json.{Json, Reads}

/**
 * The user service's answer to USER_READ; error is set when the login is unknown.
 */
case class UserInput(login: Option[String], isAdmin: Option[String], contributorCode: Option[Double], error: Option[String])

object UserInput {
  implicit val userInputRead: Reads[UserInput] = Json.reads[UserInput]
}
