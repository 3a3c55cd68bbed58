/*
 * Extends a SIM row with a site code and a situation date, for JSON output. The parser first runs
 * Sim.parser on the same row and then reads codesite and datesituation. A query feeding it must
 * therefore select all of Sim's columns plus these two.
 */
package domain.model.sim

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_sim with the site and date of its open situation, as a campaign lists it.
 */
case class SimAssignated(id: Int,
                         serialNumber: Option[String],
                         comment: Option[String],
                         simType: Option[Int],
                         enableDate: Option[DateTime],
                         disableDate: Option[DateTime],
                         explanationDisable: Option[String],
                         callNumber: Option[String],
                         providerId: Option[Int],
                         updateDate: Option[DateTime],
                         updateLogin: Option[String],
                         loginReferent: Option[String],
                         manufacturerId: Option[Int],
                         administrator: Option[Int],
                         purchaseDate: Option[DateTime],
                         networkCode: Option[Int],
                         siteCode: Option[Int],
                         situationDate: Option[DateTime])

object SimAssignated {
  /**
   * The JSON carries the sixteen SIM keys flat beside siteCode and situationDate, with no nested
   * sim object.
   */
  implicit val simAssignatedFormat: Format[SimAssignated] = Json.format[SimAssignated]

  val parser: RowParser[SimAssignated] = {
    // The parser succeeds only when every column wanted by Sim.parser resolves and both extra
    // columns are present. A null in either extra column becomes None.
    Sim.parser ~ get[Option[Int]]("codesite") ~ get[Option[DateTime]]("datesituation") map {
      case sim ~ siteCode ~ situationDate =>
        // Copies the sixteen SIM fields in declaration order and appends the two extra values
        // last.
        SimAssignated(sim.id, sim.serialNumber, sim.comment, sim.simType, sim.enableDate, sim.disableDate, sim.explanationDisable, sim.callNumber, sim.providerId, sim.updateDate, sim.updateLogin, sim.loginReferent, sim.manufacturerId, sim.administrator, sim.purchaseDate, sim.networkCode, siteCode, situationDate)
    }
  }
}
