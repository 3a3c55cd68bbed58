/*
 * Maintains SensorType entries: list, fetch, create, update, delete and close. Update, create and
 * close take the acting user's name; delete does not. Guice binds this trait to AnormSensorTypeDao
 * by default.
 */
package dao.itf.sensor

import com.google.inject.ImplementedBy
import dao.anorms.sensor.AnormSensorTypeDao
import domain.model.sensor.SensorType

@ImplementedBy(classOf[AnormSensorTypeDao])
trait SensorTypeDao {
  def getSensorTypes(): Seq[SensorType]
  def getSensorType(typeId: Int): Option[SensorType]
  def updateSensorType(materielType: SensorType, user: String): Int
  def createSensorType(materielType: SensorType, user: String): (Int, Int)
  def deleteSensorType(typeId: Int): Int
  def closeType(typeId: Int, user: String): Int
}
