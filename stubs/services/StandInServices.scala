// Stand-in for the platform's user and station services, which cannot be had here: it answers UserRouting.USER_READ
// on the broker with the row of the asked login in its own table utilisateurs, and StationRouting.STATION_MONITORED_READ
// with the stations that user monitors in its table stations_surveillees (stubs/services.sql).
package services

import java.sql.{Connection, DriverManager}

import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.api.constant.{StationRouting, UserRouting}
import fr.aquasys.rabbitmq.api.{RPC, RoutingStore}
import play.api.libs.json.{JsValue, Json}

object StandInServices {
  def main(args: Array[String]): Unit = {
    new StandInServices()
    println("Stand-in services ready")
  }
}

class StandInServices extends RPC {

  private def withConnection[T](block: Connection => T): T = {
    val config = ConfigFactory.load()
    val connection = DriverManager.getConnection(config.getString("db.default.url"),
      config.getString("db.default.username"), config.getString("db.default.password"))
    try block(connection) finally connection.close()
  }

  def getUser(message: JsValue): String = {
    val login = (message \ "login").as[String]
    withConnection { connection =>
      val statement = connection.prepareStatement("select admin, contributeur from utilisateurs where login = ?")
      statement.setString(1, login)
      val row = statement.executeQuery()
      if (row.next()) {
        val contributor = Option(row.getObject("contributeur")).map(_ => row.getDouble("contributeur"))
        Json.obj("login" -> login, "isAdmin" -> Option(row.getString("admin")), "contributorCode" -> contributor).toString()
      } else {
        Json.obj("error" -> s"Unknown user $login").toString()
      }
    }
  }

  def getMonitoredStations(message: JsValue): String = {
    val login = (message \ "user").as[String]
    withConnection { connection =>
      val statement = connection.prepareStatement("select codesite, typesite, dateevenement from stations_surveillees where login = ?")
      statement.setString(1, login)
      val row = statement.executeQuery()
      val stations = Iterator.continually(row).takeWhile(_.next()).map(r => Json.obj("stationId" -> r.getInt("codesite"),
        "stationType" -> r.getInt("typesite"), "eventDate" -> r.getTimestamp("dateevenement").getTime)).toList
      Json.toJson(stations).toString()
    }
  }

  override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) =
    ("STAND_IN_RPC", RoutingStore.RPC_EXCHANGE, Seq((getUser(_: JsValue), UserRouting.USER_READ, None),
      (getMonitoredStations(_: JsValue), StationRouting.STATION_MONITORED_READ, None)))
}
