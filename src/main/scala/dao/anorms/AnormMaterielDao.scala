package dao.anorms

import java.sql.Connection
import javax.inject.Inject

import anorm._
import dao.itf.MaterielDao
import domain.model.StationEvent
import domain.output.MonitoredMaterielEventOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormMaterielDao @Inject()(implicit logUtil: LogUtil, database: Database) extends MaterielDao {

  /**
   * Kind, materiel table, situation table and materiel id column of each materiel family.
   */
  private val materielTables = Seq(
    ("CENTRAL", "mat_centrales", "mat_centrales_situations", "idcentrale"),
    ("SENSOR", "mat_capteurs", "mat_capteurs_situations", "idcapteur"),
    ("POWER_SUPPLY", "mat_batteries", "mat_batteries_situations", "idbatterie"),
    ("TELECOM", "mat_telecom", "mat_telecom_situations", "idtelecom"),
    ("SIM", "mat_sim", "mat_sim_situations", "idsim"),
    ("VARIOUS", "mat_divers", "mat_divers_situations", "id"))

  /**
   * The materiel installed (state 1) at each station at the date of its event, as the family DAOs read materiel
   * by event; criteria is a further SQL condition on the materiel (m) and its situation (s), without values.
   */
  override def getMaterielEvent(monitoredStations: Seq[StationEvent], criteria: String)
                               (implicit c: Connection): Seq[MonitoredMaterielEventOutput] = {
    for {
      station <- monitoredStations
      (kind, table, situationTable, idColumn) <- materielTables
      materiel <- SQL"""select m.#$idColumn as materielid, m.codegestionnaire, s.datesituation
                         from #$table m join #$situationTable s on m.#$idColumn = s.#$idColumn
                         where s.codeetat = 1 and s.codesite = ${station.stationId} and s.typesite = ${station.stationType}
                         and ${station.eventDate.toDate} >= s.datesituation
                         and (s.datefinsituation isnull or ${station.eventDate.toDate} < s.datefinsituation)
                         and (#$criteria)""".as(MonitoredMaterielEventOutput.parser(kind, station).*)
    } yield materiel
  }

  override def getAllMonitoredMateriels(monitoredStations: Seq[StationEvent]): Seq[MonitoredMaterielEventOutput] =
    database.withConnection { implicit c =>
      getMaterielEvent(monitoredStations, "true")
    }

  /**
   * Only the materiel that the contributor code manages, or that stands on a station of the login (site code and type).
   */
  override def getMonitoredMateriels(monitoredStations: Seq[StationEvent], code: Option[Double],
                                     login: Option[String]): Seq[MonitoredMaterielEventOutput] =
    database.withConnection { implicit c =>
      val userLogin = login.getOrElse("")
      val userStations = SQL"""select to_number(identifiant, '9999999999999') as site,
                                   case when typestation='PIEZO' then 1
                                        when typestation='PLUVIO' then 2
                                        when typestation='QUALITO' then 3
                                        when typestation='HYDRO' then 4
                                        when typestation='PRODUCTION' then 5
                                        when typestation='DISTRIBUTION' then 6
                                        when typestation='INSTALLATION' then 7
                                        else 0 end as typesite
                                 from utilisateurs_stations where login = $userLogin"""
        .as((SqlParser.get[java.math.BigDecimal]("site") ~ SqlParser.int("typesite")).map {
          case site ~ siteType => (site.intValue, siteType)
        }.*)
      getMaterielEvent(monitoredStations, "true").filter(materiel => (code.isDefined && materiel.administrator.map(_.toDouble) == code) ||
        userStations.contains((materiel.stationId, materiel.stationType)))
    }
}
