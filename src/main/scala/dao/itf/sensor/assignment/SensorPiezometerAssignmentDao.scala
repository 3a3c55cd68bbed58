/*
 * Piezometer counterpart of the sensor assignment lookups, returning SensorSituation records
 * whole, by id or per site. Guice defaults to AnormSensorPiezometerAssignmentDao.
 */
package dao.itf.sensor.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sensor.assignment.AnormSensorPiezometerAssignmentDao
import domain.model.sensor.SensorSituation

@ImplementedBy(classOf[AnormSensorPiezometerAssignmentDao])
trait SensorPiezometerAssignmentDao {
  def getAll: Seq[SensorSituation]
  def get(id: Int): Option[SensorSituation]
  def getPiezometerAssignements(siteId: Int): Seq[SensorSituation]
  def getPiezometerAssignement(id: Int, siteId: Int): Option[SensorSituation]
}
