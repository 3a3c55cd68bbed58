/*
 * Declares the lookup contract for materiel events at monitored stations, and Guice binds it to
 * AnormMaterielDao by default. Every method takes the monitored stations as a Seq[StationEvent]
 * and returns MonitoredMaterielEventOutput rows.
 */
package dao.itf

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.AnormMaterielDao
import domain.model.StationEvent
import domain.output.MonitoredMaterielEventOutput

@ImplementedBy(classOf[AnormMaterielDao])
trait MaterielDao {
  /**
   * Unlike the two methods below, this one runs on the caller's implicit Connection and also takes
   * a criteria string.
   */
  def getMaterielEvent(monitoredStations: Seq[StationEvent], criteria: String)
                      (implicit c: Connection): Seq[MonitoredMaterielEventOutput]

  def getAllMonitoredMateriels(monitoredStations: Seq[StationEvent]): Seq[MonitoredMaterielEventOutput]

  def getMonitoredMateriels(monitoredStations: Seq[StationEvent], code: Option[Double],
                            login: Option[String]): Seq[MonitoredMaterielEventOutput]
}
