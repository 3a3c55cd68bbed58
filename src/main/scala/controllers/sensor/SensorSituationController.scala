package controllers.sensor

import javax.inject.Inject

import dao.itf.sensor.SensorSituationDao
import dao.rpc.UserDao
import domain.Input.SensorSituationInput
import domain.model.sensor.SensorSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

/**
  * Controller to manage sensor situations
  *
  * @param sensorSituationDao sensor situation data access object
  * @param logUtil            log helper
  * @param userDao            user data access object
  */
class SensorSituationController  @Inject()(logUtil: LogUtil, sensorSituationDao: SensorSituationDao, userDao: UserDao) {

  import SensorSituation._

  /**
    * Get all sensor situations
    *
    * @param message json with sensor id
    * @return json list of the sensor situations, or a json error
    */
  def getSensorSituations(message: JsValue): String = {
    message.validate(sensorRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      idSensor => Json.toJson(sensorSituationDao.getSensorSituations(idSensor)).toString()
    )
  }


  /**
    * Get sensor situation
    *
    * @param message json with sensor situation id
    * @return json sensor situation, or a json error (404 when not found)
    */
  def getSensorSituation(message: JsValue): String = {
    message.validate(sensorSituationRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      idSensorSituation => {
        sensorSituationDao.getSensorSituation(idSensorSituation) match {
          case Some(sensorSituation) => Json.toJson(sensorSituation).toString()
          case None                  => MaterielUtils.getJsonError(logUtil, "Sensor situation not found", 404)
        }
      }
    )
  }


  /**
    * Get sensor situation by event
    *
    * @param message json with event id
    * @return json list of the sensor situations, or a json error
    */
  def getSensorSituationByEvent(message: JsValue): String = {
    message.validate(CommonReadUtil.eventReads).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      eventId => Json.toJson(sensorSituationDao.getSituationsByEvent(eventId)).toString()
    )
  }


  /**
    * Get last sensor situation by sensor
    *
    * @param message json with sensor id
    * @return json last sensor situation (null if none), or a json error
    */
  def getLastSensorSituationBySensor(message: JsValue): String = {
    message.validate(sensorIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      sensorId => Json.toJson(sensorSituationDao.getLastSensorSituation(sensorId)).toString()
    )
  }


  /**
    * Get last sensor situation
    *
    * @param message json with code site & type site
    * @return json list of the sensor situations, or a json error
    */
  def getLastSensorSituation(message: JsValue): String = {
    message.validate(sensorSituationTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      valueRead => {
        // The reader yields the site code first and the site type second, matching the DAO
        // argument order.
        val (codeSite, typeSite) =  valueRead
        Json.toJson(sensorSituationDao.getLastSensorSituation(codeSite, typeSite)).toString()
      }
    )
  }


  /**
    * Get all last situation
    *
    * @param message json with user login
    * @return json list of the last sensor situations the user may see
    *         (empty list if the user can't be fetched)
    *
    *         on invalid entry
    *         body  :
    *         {
    *           "error" : 400
    *         }
    */
  def getAllSensorLastSituation(message: JsValue): String = {
    message.validate(CommonReadUtil.userReads).fold(
      error =>
      {
        logUtil.error("Error validate entry for get all sensor situations : " + error.toString())
        // This error body is built here instead of through MaterielUtils.getJsonError, keeping the
        // bare {"error": 400} shape documented above.
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput =  userDao.getUser(userLogin)

        // A failed user lookup answers with an empty list, not an error, so callers cannot tell it
        // apart from a user with no situations.
        userInput.error match {
          case Some(_) =>
            logUtil.info("Error on get all sensor situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq.empty[SensorSituation]).toString()
          case None =>
            userInput.isAdmin match {
              // Only the exact string "1" grants the unrestricted list; None or any other value
              // takes the contributor-filtered path.
              case Some("1") =>
                logUtil.info("Get all sensor situations for admin user with login : " + userLogin)
                Json.toJson(sensorSituationDao.getAllLastSituation()).toString()
              case _ =>
                logUtil.info("Get all sensors for user with login : " + userLogin  + " with contributor code : " +  userInput.contributorCode)
                // A user with no contributor code is passed -1 rather than rejected, so the
                // authorized lookup still runs with that login.
                Json.toJson(sensorSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1), userLogin)).toString()
            }
        }
      }
    )
  }


  /**
    * Create sensor situation
    *
    * @param message json sensor situation
    * @return body  : {
    *           "update" : 0,
    *           "insert" : [int],
    *           "delete" : 0,
    *           "id"     : [int]
    *         }
    *
    *         or a json error
    */
  def createSensorSituation(message: JsValue): String = {
    message.validate[SensorSituationInput].fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString()),
      sensorSituationInput => {
        // The DAO gives back the new id alongside the insert result, and both go into the reply.
        val (id, result) = sensorSituationDao.create(sensorSituationInput)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }
    )
  }


  /**
    * Update sensor situation
    *
    * @param message json with sensor situation
    * @return body  : {
    *           "update" : [int],
    *           "insert" : 0,
    *           "delete" : 0
    *         }
    *
    *         or a json error (400 on invalid entry, 404 when not found)
    */
  def updateSensorSituation(message: JsValue): String = {
    message.validate(sensorSituationInputRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString(), 400),
      {case (idP, sensorSituationP) =>
        // Checking existence first lets an unknown id answer 404 instead of passing an update
        // count back to the caller.
        sensorSituationDao.getSensorSituation(idP) match {
          case None    => MaterielUtils.getJsonError(logUtil, "Sensor situation not found", 404)
          case Some(_) =>
            // The id read from the message is put into the model, so the update targets the record
            // that was just checked.
            val sensorSituation = toSensorSituation(idP, sensorSituationP)
            val result = sensorSituationDao.update(sensorSituation)
            // Logged after the update whatever its result, so a zero count still appears as an
            // update in the log.
            logUtil.info("Update situation sensor : " + Json.toJson(sensorSituation).toString())
            Json.obj("update" -> result, "insert"->0, "delete"->0).toString()
        }
    })
  }


  /**
    * Delete sensor situation
    *
    * @param message json with sensor situation id
    * @return body  : {
    *           "update" : 0,
    *           "insert" : 0,
    *           "delete" : [int]
    *         }
    *
    *         or a json error
    */
  def deleteSensorSituation(message: JsValue): String = {
    // Uses the same reader as getSensorSituation, so both accept the same id message.
    message.validate(sensorSituationRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      id => {
        // No existence check here: an unknown id is not a 404, and the DAO count is returned as it
        // is.
        val result = sensorSituationDao.delete(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
  }

}
