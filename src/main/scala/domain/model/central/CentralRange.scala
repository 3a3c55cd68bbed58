/*
 * Models a central's range row with min and max values, plus its JSON format, id Reads and parser.
 */
package domain.model.central

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json._

/**
 * A row of mat_centrales_plages: a range of a central.
 */
case class CentralRange(centralId: Int, rangeId: Int, minValue: Option[Double], maxValue: Option[Double])

object CentralRange {
  implicit val centralRangeFormat: Format[CentralRange] = Json.format[CentralRange]

  val centralRangeRead: Reads[Int] = (JsPath \ "id").read[Int]

  /**
   * idcentrale and idplage must be non-null. Either bound may be null and then reads as None.
   */
  val parser: RowParser[CentralRange] = {
    get[Int]("idcentrale") ~
    get[Int]("idplage") ~
    get[Option[Double]]("valeurmin") ~
    get[Option[Double]]("valeurmax") map {
      case centralId ~ rangeId ~ minValue ~ maxValue => CentralRange(centralId, rangeId, minValue, maxValue)
    }
  }
}
