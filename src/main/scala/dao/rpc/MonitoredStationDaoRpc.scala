/*
 * Reads the stations monitored for a user through a blocking RPC request on the station routing
 * key, sending the login as the "user" field.
 */
package dao.rpc

import javax.inject.{Inject, Singleton}

import domain.model.StationEvent
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.StationRouting
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

@Singleton
class MonitoredStationDaoRpc @Inject()() extends Producer {
  def getMonitoredStation(login: String): Seq[StationEvent] = {
    // Blocks up to two minutes, and a late reply raises TimeoutException.
    Await.result(
      sendRPC[Seq[StationEvent]](StationRouting.STATION_MONITORED_READ, Json.obj("user" -> login).toString()),
      2.minutes
    )
  }
}
