/*
 * Qualitometer variant of the sensor assignment lookups over SensorSituation: full list, single
 * id, one site, or an id inside a site. Guice defaults to AnormSensorQualitometerAssignmentDao.
 */
package dao.itf.sensor.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sensor.assignment.AnormSensorQualitometerAssignmentDao
import domain.model.sensor.SensorSituation

@ImplementedBy(classOf[AnormSensorQualitometerAssignmentDao])
trait SensorQualitometerAssignmentDao {
  def getAll: Seq[SensorSituation]
  def get(id: Int): Option[SensorSituation]
  def getQualitometerAssignements(siteId: Int): Seq[SensorSituation]
  def getQualitometerAssignement(id: Int, siteId: Int): Option[SensorSituation]
}
