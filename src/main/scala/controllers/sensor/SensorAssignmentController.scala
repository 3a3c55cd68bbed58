/*
 * Serves lookups of sensor assignments for four kinds of station (hydrometry, piezometer,
 * pluviometer and qualitometer), each through its own injected DAO and four parallel methods.
 * Every method takes a JSON message and returns a string: either the DAO result serialized with
 * Json.toJson, or the text built by getJsonError. Methods that need ids first validate the message
 * with sensorIdRead or sensorAssignmentRead from SensorSituation. A validation failure passes its
 * error text to getJsonError with no status argument, while a lookup that finds nothing passes
 * 404.
 */
package controllers.sensor

import javax.inject.Inject

import dao.itf.sensor.assignment.{SensorHydrometryAssignmentDao, SensorPiezometerAssignmentDao, SensorPluviometerAssignmentDao, SensorQualitometerAssignmentDao}
import domain.model.sensor.SensorSituation._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils._

/**
 * logUtil is used only as the first argument of every getJsonError call.
 */
class SensorAssignmentController @Inject() (logUtil: LogUtil, sensorHydrometryAssignmentDao: SensorHydrometryAssignmentDao, sensorPiezometerAssignmentDao: SensorPiezometerAssignmentDao,
                                            sensorPluviometerAssignmentDao: SensorPluviometerAssignmentDao, sensorQualitometerAssignmentDao: SensorQualitometerAssignmentDao) {

  /**
   * Serializes whatever getAll returns, with no validation step and no error branch.
   */
  def getSensorAssignmentHydrometries(message: JsValue): String =
    Json.toJson(sensorHydrometryAssignmentDao.getAll).toString

  /**
   * For example, a message read as id 7 with no stored assignment returns the 404 text "Can't find
   * sensor hydrometry assignment for sensor with id 7".
   */
  def getSensorAssignmentHydrometry(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => sensorHydrometryAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find sensor hydrometry assignment for sensor with id $id", 404)
      }
    )

  /**
   * The integer from sensorIdRead is passed to the DAO as a site id here. With no Option to match,
   * whatever the DAO returns is serialized and no 404 can occur.
   */
  def getHydrometrySensorAssignments(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(sensorHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString
    )

  /**
   * sensorAssignmentRead yields a pair whose first element is the sensor id and second the station
   * id. A pair such as (3, 12) is passed in that order, and a None answer yields a 404 naming both
   * ids.
   */
  def getHydrometrySensorAssignment(message: JsValue): String =
    message.validate[(Int, Int)](sensorAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      read => {
        val idSensor: Int = read._1
        val stationId: Int = read._2
        sensorHydrometryAssignmentDao.getHydrometryAssignement(idSensor, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find sensor hydrometry assignment for sensor with id $idSensor and station with id $stationId", 404)
        }
      }
    )

  /**
   * Same shape as the hydrometry getAll method, using the piezometer DAO.
   */
  def getSensorAssignmentPiezometers(message: JsValue): String =
    Json.toJson(sensorPiezometerAssignmentDao.getAll).toString

  /**
   * Single-sensor lookup: an invalid message gives a validation error, and an unknown id gives a
   * 404.
   */
  def getSensorAssignmentPiezometer(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => sensorPiezometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find sensor piezometer assignment for sensor with id $id", 404)
      }
    )

  /**
   * The integer from sensorIdRead serves as the piezometer site id, and the result is serialized
   * with no 404 branch.
   */
  def getPiezometerSensorAssignments(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(sensorPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString
    )

  /**
   * Sensor id first, station id second, matching the tuple order of sensorAssignmentRead.
   */
  def getPiezometerSensorAssignment(message: JsValue): String =
    message.validate[(Int, Int)](sensorAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      read => {
        val idSensor: Int = read._1
        val stationId: Int = read._2
        sensorPiezometerAssignmentDao.getPiezometerAssignement(idSensor, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find sensor piezometer assignment for sensor with id $idSensor and station with id $stationId", 404)
        }
      }
    )

  /**
   * Returns all pluviometer assignments serialized, with no error path.
   */
  def getSensorAssignmentPluviometers(message: JsValue): String =
    Json.toJson(sensorPluviometerAssignmentDao.getAll).toString

  /**
   * Some is serialized and None becomes a 404 naming the sensor id.
   */
  def getSensorAssignmentPluviometer(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => sensorPluviometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find sensor pluviometer assignment for sensor with id $id", 404)
      }
    )

  /**
   * The validated integer is used as the pluviometer site id.
   */
  def getPluviometerSensorAssignments(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(sensorPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString
    )

  /**
   * The pair is split into sensor id and station id before the DAO call, and both appear in the
   * 404 text.
   */
  def getPluviometerSensorAssignment(message: JsValue): String =
    message.validate[(Int, Int)](sensorAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      read => {
        val idSensor: Int = read._1
        val stationId: Int = read._2
        sensorPluviometerAssignmentDao.getPluviometerAssignement(idSensor, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find sensor pluviometer assignment for sensor with id $idSensor and station with id $stationId", 404)
        }
      }
    )

  /**
   * Returns all qualitometer assignments serialized, with no error path.
   */
  def getSensorAssignmentQualitometers(message: JsValue): String =
    Json.toJson(sensorQualitometerAssignmentDao.getAll).toString

  /**
   * Some is serialized and None becomes a 404 naming the sensor id.
   */
  def getSensorAssignmentQualitometer(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => sensorQualitometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find sensor qualitometer assignment for sensor with id $id", 404)
      }
    )

  /**
   * The validated integer is used as the qualitometer site id.
   */
  def getQualitometerSensorAssignments(message: JsValue): String =
    message.validate[Int](sensorIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(sensorQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString
    )

  /**
   * Same pair handling as the other kinds: sensor id first, station id second, and a 404 when the
   * DAO returns None.
   */
  def getQualitometerSensorAssignment(message: JsValue): String =
    message.validate[(Int, Int)](sensorAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      read => {
        val idSensor: Int = read._1
        val stationId: Int = read._2
        sensorQualitometerAssignmentDao.getQualitometerAssignement(idSensor, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find sensor qualitometer assignment for sensor with id $idSensor and station with id $stationId", 404)
        }
      }
    )

}
