/*
 * Adds a site code and a situation date to a various materiel row for JSON output. The parser
 * first runs VariousMateriel.parser over the row, then reads codesite and datesituation. A query
 * using it must select all sixteen materiel columns plus these two.
 */
package domain.model.variousMateriel

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_divers with the site and date of its open situation, as a campaign lists it.
 */
case class VariousMaterielAssignated(id: Int,
                                     reference: Option[String],
                                     comment: Option[String],
                                     materielType: Option[Int],
                                     purchaseDate: Option[DateTime],
                                     warrentyExpirationDate: Option[DateTime],
                                     manufactureDate: Option[DateTime],
                                     withdrawalDate: Option[DateTime],
                                     providerId: Option[Int],
                                     serialNumber: Option[String],
                                     updateDate: Option[DateTime],
                                     updateLogin: Option[String],
                                     loginReferent: Option[String],
                                     manufacturerId: Option[Int],
                                     administrator: Option[Int],
                                     networkCode: Option[Int],
                                     siteCode: Option[Int],
                                     situationDate: Option[DateTime])

object VariousMaterielAssignated {
  /**
   * The JSON output is flat: the sixteen materiel keys sit alongside siteCode and situationDate.
   */
  implicit val variousMaterielAssignatedFormat: Format[VariousMaterielAssignated] = Json.format[VariousMaterielAssignated]

  val parser: RowParser[VariousMaterielAssignated] = {
    // Parsing fails if any column VariousMateriel.parser needs is missing, or if id is null. The
    // two added columns become None when null.
    VariousMateriel.parser ~ get[Option[Int]]("codesite") ~ get[Option[DateTime]]("datesituation") map {
      case variousMateriel ~ siteCode ~ situationDate =>
        // Copies every materiel field in declaration order and appends siteCode and situationDate
        // at the end. A new field on VariousMateriel must be added to both the case class and this
        // list in the same position.
        VariousMaterielAssignated(variousMateriel.id, variousMateriel.reference, variousMateriel.comment, variousMateriel.materielType, variousMateriel.purchaseDate, variousMateriel.warrentyExpirationDate, variousMateriel.manufactureDate, variousMateriel.withdrawalDate, variousMateriel.providerId, variousMateriel.serialNumber, variousMateriel.updateDate, variousMateriel.updateLogin, variousMateriel.loginReferent, variousMateriel.manufacturerId, variousMateriel.administrator, variousMateriel.networkCode, siteCode, situationDate)
    }
  }
}
