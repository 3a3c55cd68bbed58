/*
 * Queries SensorSituation records by sensor, by their own id, by event, or by site id and site
 * type, including latest-only views, and creates, updates or deletes them. Guice falls back to
 * AnormSensorSituationDao for this trait.
 */
package dao.itf.sensor

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.sensor.AnormSensorSituationDao
import domain.Input.SensorSituationInput
import domain.model.sensor.SensorSituation

@ImplementedBy(classOf[AnormSensorSituationDao])
trait SensorSituationDao {
  def getSensorSituations(idSensor: Int): Seq[SensorSituation]
  def getSensorSituation(idSensorSituation: Int): Option[SensorSituation]
  def getSituationsByEvent(eventId: Int): Seq[SensorSituation]
  /**
   * The site overload returns a Seq, while the overload on a sensor id returns at most one
   * situation.
   */
  def getLastSensorSituation(idSite: Int, typeSite: Int): Seq[SensorSituation]
  def getLastSensorSituation(idSensor: Int): Option[SensorSituation]
  def getAllLastSituation(): Seq[SensorSituation]
  /**
   * Scoped counterpart of getAllLastSituation, narrowed by a Double code and a login.
   */
  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[SensorSituation]
  def getAllMaintenanceSensor(): Seq[SensorSituation]
  def create(sensorSituationInput: SensorSituationInput): (Int, Int)
  def update(sensorSituation: SensorSituation): Int
  /**
   * Only update has a variant on the caller's implicit Connection; create and delete have none in
   * this trait.
   */
  def updateWithConnection(sensorSituation: SensorSituation)(implicit c: Connection): Int
  def delete(id: Int): Int
}
