/*
 * Read-only SensorSituation lookups for hydrometry assignments: all, by id, by site, or by id
 * within a site. Guice defaults to AnormSensorHydrometryAssignmentDao.
 */
package dao.itf.sensor.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sensor.assignment.AnormSensorHydrometryAssignmentDao
import domain.model.sensor.SensorSituation

@ImplementedBy(classOf[AnormSensorHydrometryAssignmentDao])
trait SensorHydrometryAssignmentDao {
  def getAll: Seq[SensorSituation]
  def get(id: Int): Option[SensorSituation]
  def getHydrometryAssignements(siteId: Int): Seq[SensorSituation]
  def getHydrometryAssignement(id: Int, siteId: Int): Option[SensorSituation]
}
