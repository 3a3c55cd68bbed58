/*
 * Answers sensor and sensor-type requests that arrive as JSON messages, and returns every answer
 * as a JSON string, including failures. Each method first validates the incoming JsValue with a
 * Reads. On success it calls the sensor or type DAOs, in some cases after a user lookup or an
 * authorization or reference check. On failure it logs and returns an error object carrying an
 * HTTP-style code. Write methods mostly reply with update, insert and delete counts, so callers
 * can read every write result the same way.
 */
package controllers.sensor

import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import dao.itf.sensor.{MaterielSensorDao, SensorTypeDao}
import dao.rpc.UserDao
import domain.Input.SensorInput
import domain.model.MaterielType.{materielTypeRead, materielidUserRead}
import domain.model.sensor.Sensor
import domain.model.sensor.Sensor.{sensorRead, sensorUserRead, toSensor}
import domain.model.sensor.SensorType.inputRead
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil.userReads
import utils.MaterielUtils.getJsonError

class SensorController @Inject()(logUtil: LogUtil, materielSensorDao: MaterielSensorDao, sensorTypeDao: SensorTypeDao,
                                 userDao: UserDao, authorizationMaterielDao: AuthorizationMaterielDao){

  /**
   * The user's admin flag decides the query: only the exact value "1" returns every sensor, and
   * any other value, including None, falls to the contributor-filtered query.
   */
  def getSensors(message: JsValue): String = {
    message.validate(userReads).fold(
      valid = { userLogin =>
        val userInput = userDao.getUser(userLogin)
        userInput.error match {
          case None =>
            userInput.isAdmin match {
              case Some("1") =>
                logUtil.info(s"Get all sensors for admin user with login : $userLogin")
                Json.toJson(materielSensorDao.getAllSensors()).toString
              case _ =>
                logUtil.info(s"Get all sensors for user with login : $userLogin with contributor code : " +
                  userInput.contributorCode)
                // A user with no contributor code is queried with -1 in its place.
                Json.toJson(materielSensorDao.getAllSensors(userInput.contributorCode.getOrElse(-1), userLogin)).toString()
            }
          // A failed user lookup replies with an empty array rather than an error object, so the
          // caller sees the same thing as a user with no sensors.
          case _ =>
            logUtil.info(s"Error on get all sensor after return error on get user with login : $userLogin")
            Json.toJson(Seq.empty[Sensor]).toString
        }
      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for get all sensors : " + error.toString())
          Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * The sensor is loaded before the authorization check because the check needs the sensor's
   * administrator. The check is also given the situation table and its sensor id columns.
   */
  def getSensor(message: JsValue): String = {
    message.validate(sensorUserRead).fold(
      valid = { case (id, userLogin) =>
        materielSensorDao.getSensor(id) match {
          case Some(sensor) =>
            if (authorizationMaterielDao.checkMateriel(id, sensor.administrator, userLogin, "mat_capteurs_situations",
              "idcapteur", "idcapteur")
            ) {
              Json.toJson(sensor).toString
            }
            else {
              logUtil.error(s"User $userLogin not authorize to access sensor with id : $id")
              // An unauthorized user gets the same 404 as a missing sensor, so the two cases look
              // identical to the caller.
              Json.obj("error" -> 404).toString()
            }
          case _ =>
            logUtil.error(s"Can't find sensor with id : $id")
            Json.obj("error" -> 404).toString()
        }

      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for get single sensor : " + error)
          Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * The message is not read; every sensor type is returned.
   */
  def getTypes(message: JsValue): String = {
    Json.toJson(sensorTypeDao.getSensorTypes()).toString()
  }

  def getType(message: JsValue): String = {
    message.validate(materielTypeRead).fold(
      valid = { id =>
        sensorTypeDao.getSensorType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, s"Can't find sensor type with id $id", 404)
        }
      },
      invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  /**
   * A type is deleted only when no sensor uses it. A type still in use is closed for the given
   * user instead.
   */
  def deleteType(message: JsValue): String = {
    message.validate(materielidUserRead).fold(
      valid = { case (id, user) =>
        if(materielSensorDao.getSensorsWithType(id).isEmpty) {
          val result = sensorTypeDao.deleteSensorType(id)
          Json.obj("delete" -> result).toString()
        } else {
          logUtil.info("Wanted to delete a used sensor type. Closing type.")
          // 206: partial content.
          if(sensorTypeDao.closeType(id, user) > 0)
            // A closed type is reported as error 206 only when closeType returned a positive
            // count; a count of 0 falls to the generic error.
            Json.obj("error" -> 206).toString()
          else
            getJsonError(logUtil, "Unable to close type")

        }
      },
      invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  def updateType(message: JsValue): String = {
    message.validate(inputRead).fold(
      valid = {
        // The type id is taken from the parsed type itself. An input without one gets a 500, and
        // an id that does not exist gets a 404 before any update is attempted.
        case (user, materielType) => materielType.materielType match {
          case Some(id) =>
            sensorTypeDao.getSensorType(id) match {
              case Some(_) =>
                val resultUpdate = sensorTypeDao.updateSensorType(materielType, user)
                Json.obj("update" -> resultUpdate, "insert" -> 0, "delete" -> 0).toString()
              case None => getJsonError(logUtil, s"Can't find sensor type with id $id", 404)
            }
          case None => getJsonError(logUtil, s"Can't read type id", 500)
        }
      },
      invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  def createType(message: JsValue): String = {
    message.validate(inputRead).fold(
      valid = { case (user, materielType) =>
          // The DAO returns the new type's id together with its insert count, and both go into the
          // reply.
          val (id, result) = sensorTypeDao.createSensorType(materielType, user)
          Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      },
      invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  def createSensor(message: JsValue): String = {
    message.validate(SensorInput.sensorInputRead).fold(
      valid = {
        case (login, sensor) =>
          // A conflict (409) arises only for a non-empty reference that checkReference reports.
          // For example, reference Some("") or None skips the check and the sensor is created.
          if (sensor.reference match {
            case Some(reference) => reference != "" && authorizationMaterielDao.checkReference(reference, 1)
            case None => false
          }) {
            Json.obj("error" -> 409).toString()
          } else {
            // The update date and login are stamped from the server clock and the message's login,
            // replacing any values sent in the input.
            val sensorInput = sensor.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
            val (id, result) = materielSensorDao.createSensor(sensorInput)
            Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
          }
      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for create sensor : " + error.toString())
          Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * The sensor must exist before its reference is checked. This check also passes the sensor's own
   * id, unlike the create path.
   */
  def updateSensor(message: JsValue): String = {
    message.validate(Sensor.sensorInputRead).fold(
      valid = { case (idP, login, sensorInput) =>
        materielSensorDao.getSensor(idP) match {
          case Some(_) =>
            if (sensorInput.reference match {
              case Some(reference) => reference != "" && authorizationMaterielDao.checkReference(reference, 1, Some(idP))
              case None => false
            }) {
              Json.obj("error" -> 409).toString()
            } else {
              val sensorP = sensorInput.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
              // The path id and the stamped input are merged into the Sensor that the DAO updates.
              val sensor = toSensor(idP, sensorP)
              val result = materielSensorDao.updateSensor(sensor)
              logUtil.info(s"Update sensor : ${Json.toJson(result).toString()}")
              Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
            }

          case None =>
            getJsonError(logUtil, s"Sensor not found", 404)
        }

      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for update sensor : " + error.toString())
          Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * Deletes by id alone and passes the DAO's count through under "delete".
   */
  def deleteSensor(message: JsValue): String = {
    message.validate(sensorRead).fold(
      valid = { id =>
        val result = materielSensorDao.deleteSensor(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for delete sensor : " + error.toString())
          Json.obj("error" -> 400).toString()
      }
    )
  }
}
