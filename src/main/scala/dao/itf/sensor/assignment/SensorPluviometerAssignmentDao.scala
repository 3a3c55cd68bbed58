/*
 * Pluviometer variant of the sensor assignment lookups over SensorSituation, listed, fetched by id
 * or filtered by site. Guice defaults to AnormSensorPluviometerAssignmentDao.
 */
package dao.itf.sensor.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sensor.assignment.AnormSensorPluviometerAssignmentDao
import domain.model.sensor.SensorSituation

@ImplementedBy(classOf[AnormSensorPluviometerAssignmentDao])
trait SensorPluviometerAssignmentDao {
  def getAll: Seq[SensorSituation]
  def get(id: Int): Option[SensorSituation]
  def getPluviometerAssignements(siteId: Int): Seq[SensorSituation]
  def getPluviometerAssignement(id: Int, siteId: Int): Option[SensorSituation]
}
