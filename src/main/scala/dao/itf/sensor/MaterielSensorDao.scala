/*
 * Contract for Sensor records: listing them, filtering by contributor and login, by event and
 * date, or by type, and creating, updating or deleting them. Each write has two forms, a plain one
 * and one whose java.sql.Connection comes implicitly from the caller. By default Guice binds this
 * trait to AnormSensorDao.
 */
package dao.itf.sensor

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.sensor.AnormSensorDao
import domain.Input.SensorInput
import domain.model.sensor.Sensor
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormSensorDao])
trait MaterielSensorDao {
  def getAllSensors(): Seq[Sensor]
  def getAllSensors(contributorCode: Double, login: String): Seq[Sensor]
  def getAllSensorByEvent(id :Int, date: DateTime): Seq[Sensor]
  def getSensorsWithType(typeCode: Int): Seq[Sensor]
  def getSensor(id: Int): Option[Sensor]
  def createSensor(sensor: SensorInput): (Int, Int)
  /**
   * Takes the connection from the caller, so the creation can share that connection with the
   * caller's other statements.
   */
  def createSensorWithConnection(sensor: SensorInput)(implicit c: Connection): (Int, Int)
  def updateSensor(sensor: Sensor): Int
  def updateSensorWithConnection(sensor: Sensor)(implicit c: Connection): Int
  def deleteSensor(id: Int): Int
  def deleteSensorWithConnection(id: Int)(implicit c: Connection): Int
}
