/*
 * Pairs a materiel found at a station with the station event it was found for. The parser is built
 * per call from a materiel kind string and a StationEvent. From each row it reads only materielid,
 * codegestionnaire and datesituation, and takes the station id, station type and event date from
 * the event. Every row parsed by one parser therefore shares the same kind and station fields.
 */
package domain.output

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Format, Json}

/**
 * A materiel installed at a monitored station at the date of its event.
 */
case class MonitoredMaterielEventOutput(materielType: String,
                                        materielId: Int,
                                        administrator: Option[Int],
                                        stationId: Int,
                                        stationType: Int,
                                        eventDate: DateTime,
                                        situationDate: Option[DateTime])

object MonitoredMaterielEventOutput {
  /**
   * eventDate is required in JSON; administrator and situationDate may be absent.
   */
  implicit val monitoredMaterielEventOutputFormat: Format[MonitoredMaterielEventOutput] = Json.format[MonitoredMaterielEventOutput]

  def parser(materielType: String, stationEvent: domain.model.StationEvent): RowParser[MonitoredMaterielEventOutput] =
    // materielid must be non-null or the row fails; a null manager code or situation date becomes
    // None.
    get[Int]("materielid") ~ get[Option[Int]]("codegestionnaire") ~ get[Option[DateTime]]("datesituation") map {
      // For example, kind SIM with an event at station 12, type 1, and a row (4, null, 2021-01-01)
      // yields SIM, materiel 4, administrator None, station 12, type 1, the event date, and the
      // situation date.
      case materielId ~ administrator ~ situationDate => MonitoredMaterielEventOutput(materielType, materielId, administrator,
        stationEvent.stationId, stationEvent.stationType, stationEvent.eventDate, situationDate)
    }
}
