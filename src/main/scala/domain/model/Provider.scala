/*
 * Model of a provider row, with its JSON format, an id Reads and a row parser.
 */
package domain.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json._

/**
 * A row of mat_fournisseurs.
 */
case class Provider(id: Int, name: Option[String])

object Provider {
  implicit val providerFormat: Format[Provider] = Json.format[Provider]

  val providerRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * codefournisseur is required, and a null nom gives None.
   */
  val parser: RowParser[Provider] = {
    get[Int]("codefournisseur") ~
    get[Option[String]]("nom") map {
      case id ~ name => Provider(id, name)
    }
  }
}
