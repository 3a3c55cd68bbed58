package domain.model

import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.{Json, Reads}

/**
 * A monitored station, as the station service gives it: the station (site code and type) and the date of its
 * event.
 */
case class StationEvent(stationId: Int, stationType: Int, eventDate: DateTime)

object StationEvent {
  implicit val stationEventRead: Reads[StationEvent] = Json.reads[StationEvent]
}
