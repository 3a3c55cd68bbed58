/*
 * JSON formats for a material type, plus a reader for a wrapped form.
 */
package domain.Input

import ai.x.play.json.Jsonx

case class MaterielTypeInput(code: Option[Int], label: String)

object MaterielTypeInput {
  implicit val materielTypeInputFormat = Jsonx.formatCaseClass[MaterielTypeInput]
  /**
   * Reads {"id": n, "type": {...}} into an (Int, MaterielTypeInput) pair.
   */
  val materielTypeInputRead = {
    import play.api.libs.functional.syntax._
    import play.api.libs.json._

    ((JsPath \ "id").read[Int] and
      (JsPath \ "type").read[MaterielTypeInput](materielTypeInputFormat)).tupled
  }
}
