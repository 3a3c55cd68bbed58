/*
 * Model of a mat_types row, with its JSON format, the id Reads that requests use and its Anorm row
 * parser.
 */
package domain.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * A row of mat_types: a code within a field (champ), with its label.
 */
case class MaterielType(code: Int, field: String, label: Option[String])

object MaterielType {
  implicit val materielTypeFormat: Format[MaterielType] = Json.format[MaterielType]

  val materielTypeRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * Reads {"id": n, "user": ...} into (id, user), the shape EquipmentController.deleteType
   * validates.
   */
  val materielidUserRead: Reads[(Int, String)] = ((JsPath \ "id").read[Int] and (JsPath \ "user").read[String]).tupled

  /**
   * The type and champ columns must be non-null, while a null libelle becomes None.
   */
  val parser: RowParser[MaterielType] = {
    get[Int]("type") ~
    get[String]("champ") ~
    get[Option[String]]("libelle") map {
      case code ~ field ~ label => MaterielType(code, field, label)
    }
  }
}
