package controllers.powerSupply

import javax.inject.Inject

import dao.itf.powerSupply.PowerSupplySituationDao
import dao.rpc.UserDao
import domain.Input.PowerSupplySituationInput
import domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

/**
 * Class Controller power supply situation
 * @param powerSupplySituationDao The power supply situation dao
 */
class PowerSupplySituationController @Inject() (logUtil: LogUtil, powerSupplySituationDao: PowerSupplySituationDao,
                                                userDao : UserDao) {

  /**
   * Get all power supply situations
   *
   * @param message select parameters
   * @return list of power supply situations
   */
  def getPowerSupplySituations(message: JsValue): String = {
    message.validate(PowerSupplySituation.powerSupplyRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      idPowerSupply => Json.toJson(powerSupplySituationDao.getPowerSupplySituations(idPowerSupply)).toString()
    )
  }

  /**
   * Get a power supply situation by is identifier
   *
   * @param message Message of request who contain identifier
   * @return The power supply situation if is find
   */
  def getPowerSupplySituation(message: JsValue): String = {
    message.validate(PowerSupplySituation.powerSupplySituationRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      idPowerSupplySituation => powerSupplySituationDao.getPowerSupplySituation(idPowerSupplySituation) match {
        case Some(powerSupplySituation) =>  Json.toJson(powerSupplySituation).toString()
        case None => MaterielUtils.getJsonError(logUtil, "PowerSupply situation not found", 404)
      }
    )
  }

  /**
   * Get the power supply situations by event identifier
   *
   * @param message Message of request who contain identifier
   * @return list of power supply situations
   */
  def getPowerSupplySituationByEvent(message: JsValue): String = {
    message.validate(CommonReadUtil.eventReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      eventId =>Json.toJson(powerSupplySituationDao.getSituationsByEvent(eventId)).toString()
    )
  }

  /**
   * Get all last power supply situation
   *
   * @param message site parameters
   * @return list power supply situation
   */
  def getLastPowerSupplySituation(message: JsValue): String = {
    message.validate(PowerSupplySituation.powerSupplySituationTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      param => Json.toJson(powerSupplySituationDao.getLastPowerSupplySituation(param._1, param._2)).toString()
    )
  }

  /**
   * Same DAO method as above, but keyed by a single power supply identifier instead of a pair of
   * parameters.
   */
  def getLastPowerSupplySituationByPowerSupply(message: JsValue): String = {
    message.validate(PowerSupplySituation.powerSupplyIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      param => Json.toJson(powerSupplySituationDao.getLastPowerSupplySituation(param)).toString()
    )
  }

  /**
   * Get all last situation for powerSupply data
   *
   * @param message user login
   * @return list situation
   */
  def getAllPowerSupplyLastSituation(message: JsValue): String = {
    // Validation of entry parameter
    message.validate(CommonReadUtil.userReads).fold(
      error => {
        logUtil.error("Error validate entry for get all power supply situations : " + error.toString)
        // This branch answers a bare {"error": 400} instead of going through
        // MaterielUtils.getJsonError like the other handlers.
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        userInput.error match {
          // A failed user lookup is not reported as an error: the caller gets an empty list, the
          // same shape as a user with no situations.
          case Some(_) =>
            logUtil.info("Error on get all power supply situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq[PowerSupplySituation]()).toString()
          case _ => userInput.isAdmin match {
            // Admin rights are read from the string "1" only; any other value, or none, falls
            // through to the filtered query.
            case Some("1") =>
              logUtil.info("Get all power supply situations for admin user with login : " + userLogin)
              Json.toJson(powerSupplySituationDao.getAllLastSituation()).toString()
            case _ =>
              logUtil.info("Get all power supplys for user with login : " + userLogin +
                " with contributor code : " + userInput.contributorCode)
              // A user without a contributor code is queried with -1.0 in its place, so the
              // filtered call still runs rather than failing on an empty option.
              Json.toJson(
                powerSupplySituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1.0), userLogin)
              ).toString()
          }
        }
      }
    )
  }

  /**
   * Create a power supply situation
   *
   * @param message model of json input
   * @return Id of new element create and number of power supply create (0 or 1)
   */
  def createPowerSupplySituation(message: JsValue): String = {
    message.validate[PowerSupplySituationInput]
      .fold(
        error => MaterielUtils.getJsonError(logUtil, error.toString),
        powerSupplySituationInput => {
          // The DAO returns both the new identifier and the number of rows inserted.
          val (id, result) = powerSupplySituationDao.create(powerSupplySituationInput)
          // Every write answer carries all three counters, with the unused ones set to 0.
          Json.obj(
            "update" -> 0,
            "insert" -> result,
            "delete" -> 0,
            "id" -> id
          ).toString
        })
  }

  /**
   * Update a power supply situation
   *
   * @param message newPowerSupply
   * @return Number of powerSupply situation update ( 0 or 1)
   */
  def updatePowerSupplySituation(message: JsValue): String = {
    // This read yields a pair of the identifier and the body, which are merged into a full
    // situation before the update.
    message.validate(PowerSupplySituation.powerSupplySituationInputRead)
      .fold(
        error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
        { case(idP, powerSupplySituationP) =>
          // Checking existence first turns an unknown identifier into a 404 rather than an update
          // count of 0.
          powerSupplySituationDao.getPowerSupplySituation(idP) match {
            case Some(_) =>
              val powerSupplySituation = PowerSupplySituation.toPowerSupplySituation(idP, powerSupplySituationP)

              // Update the power supply situation
              val result = powerSupplySituationDao.update(powerSupplySituation)
              logUtil.info("Update situation powerSupply : " + Json.toJson(powerSupplySituation).toString)

              // Prepare the response
              Json.obj(
                "update" -> result,
                "insert" -> 0,
                "delete" -> 0
              ).toString
            case None => MaterielUtils.getJsonError(logUtil, "PowerSupply situation not found", 404)
        }
        })
  }

  /**
   * Delete a powerSupply situation by identifier
   *
   * @param message Identifier of powerSupply situation delete
   * @return Number of powerSupply situation delete (1 or 0)
   */
  def deletePowerSupplySituation(message: JsValue): String = {
    message.validate(PowerSupplySituation.powerSupplySituationRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        // No existence check here, so the DAO's count is returned as is and a missing identifier
        // is not reported as 404.
        val result = powerSupplySituationDao.delete(id)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString
      }
    )
  }
}
