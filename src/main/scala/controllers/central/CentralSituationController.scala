package controllers.central

import javax.inject.Inject

import dao.itf.central.CentralSituationDao
import dao.rpc.UserDao
import domain.Input.CentralSituationInput
import domain.model.central.CentralSituation
import domain.model.central.CentralSituation._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil.{eventReads, userReads}
import utils.MaterielUtils._

/**
  * Controller about central situation
  */
class CentralSituationController @Inject()(logUtil: LogUtil,
                                           centralSituationDao: CentralSituationDao, userDao: UserDao) {

  /**
    * Get all central situations for a central
    *
    * @param message : central id
    * @return json of central situations
    */
  def getCentralSituations(message: JsValue) = {
    message.validate(centralRead) fold(
      valid = { idCentral =>
        Json.toJson(centralSituationDao.getCentralSituations(idCentral)).toString
      },
      invalid = { error =>
        getJsonError(logUtil, error.toString)
      }
    )
  }

  /**
    * Get central situation by Id
    *
    * @param message : central situation id
    * @return error if central situation is not found or json of central situation
    */
  def getCentralSituation (message : JsValue) = {
    message.validate(centralSituationRead) fold(
      valid = { idCentralSituation =>
        centralSituationDao.getCentralSituation(idCentralSituation) match {
          case Some(centralSituation) => Json.toJson(centralSituation).toString
          // An explicit 404 separates a missing row from a malformed request.
          case None => getJsonError(logUtil, "Central situation not found", 404)
        }
      },
      invalid = { error =>
        getJsonError(logUtil, error.toString)
      }
    )
  }

  /**
    * Get central situation by Event
    * @param message: event
    * @return error or json of central situation
    */
  def getCentralSituationByEvent(message: JsValue) = {
    message.validate(eventReads) fold(
      valid = { eventId =>
        Json.toJson(
          centralSituationDao.getSituationsByEvent(eventId)
        ).toString
      },
      invalid = { error =>
        getJsonError(logUtil, error.toString)
      }
    )
  }

  /**
    * Get last central situation for a site
    *
    * @param message : site code and site type
    * @return json of central situations
    */
  def getLastCentralSituation (message : JsValue) = {
    message.validate(centralSituationTypeRead) fold(
      valid = { case (codeSite, typeSite) =>
        Json.toJson(centralSituationDao.getLastCentralSituation(codeSite, typeSite)).toString
      },
      invalid = { error =>
        getJsonError(logUtil, error.toString)
      }
    )
  }

  /**
    * Get last central situation by central.
    *
    * @param message : central id
    * @return json of central situation or null if no central situation is found
    */
  def getLastCentralSituationByCentral (message : JsValue) = {
    message.validate(centralIdRead) fold(
      valid = { param =>
        Json.toJson(
          centralSituationDao.getLastCentralSituation(param)
        ).toString
      },
      invalid = { error =>
        getJsonError(logUtil, error.toString)
      }
    )
  }

  /**
    * Get all central last situation
    * @param message: message containing the user login
    * @return json with all central last situations
    */
  def getAllCentralLastSituation(message: JsValue) = {
    message.validate(userReads) fold(
      valid = { userLogin =>
        val userInput = userDao.getUser(userLogin)

        // A failed user lookup still answers with an empty list rather than an error, so the
        // caller cannot tell it apart from a user who has no situations.
        userInput.error match {
          case None =>
            userInput.isAdmin match {
              // Only the exact string "1" counts as admin. Any other value, or a missing flag,
              // falls through to the filtered branch.
              case Some("1") =>
                logUtil.info("Get all central situations for admin user with login : " + userLogin)
                Json.toJson(
                  centralSituationDao.getAllLastSituation()
                ).toString
              case _ =>
                // A missing contributor code is passed as -1, so the filter then rests on the
                // login alone or on whatever -1 matches in the DAO.
                logUtil.info("Get all centrals for user with login : " + userLogin + " with contributor code : " + userInput.contributorCode)
                Json.toJson(
                  centralSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1), userLogin)
                ).toString
            }
          case Some(_) =>
            logUtil.info("Error on get all central situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq.empty[CentralSituation]).toString
        }
      },
      invalid = { error => logUtil.error("Error validate entry for get all central situations : " + error.toString)
        // This endpoint logs at error level and builds its own body instead of using getJsonError,
        // so its error shape differs from the other endpoints.
        Json.obj("error" -> 400).toString
      }
    )
  }
  /**
    * Insert a new central situation in the database
    *
    * @param message : central situation to insert
    * @return number of elements inserted
    */
  def createCentralSituation (message : JsValue): String = {
    message.validate[CentralSituationInput] fold(
      valid = { centralSituationInput =>
        centralSituationDao.create(centralSituationInput) match {
          // The DAO returns the new id and the insert count as a pair.
          case (id, result) =>
            Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString
        }
      },
      invalid = { error =>
        getJsonError(logUtil, error.toString)
      }
    )
  }

  /**
    * Update a central situation.
    *
    * @param message : central situation to update
    * @return number of elements updated
    */
  def updateCentralSituation (message : JsValue) = {
    message.validate(centralSituationInputRead) fold(
      valid = { case (idP, centralSituationP) =>
        // The existence check makes an unknown id answer 404 instead of reporting an update count
        // of 0.
        centralSituationDao.getCentralSituation(idP) match {
          case Some(_) =>
            val centralSituation = toCentralSituation(idP, centralSituationP)
            val result = centralSituationDao.update(centralSituation)
            // This logs the rebuilt entity after the update is sent, whatever count the update
            // returned.
            logUtil.info("Update situation central : " + Json.toJson(centralSituation).toString)
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString
          case None =>
            getJsonError(logUtil, "Central situation not found", 404)
        }
      },
      invalid = { error =>
        // Only this endpoint passes 400 explicitly; the others use getJsonError's default status.
        getJsonError(logUtil, error.toString, 400)
      }
    )
  }

  /**
    * Delete a central situation.
    *
    * @param message : central situation id to delete
    * @return number of elements deleted
    */
  def deleteCentralSituation (message : JsValue) = {
    message.validate(centralSituationRead) fold(
      valid = { id =>
        // Unlike update, there is no existence check here. The DAO count is reported as is.
        val result = centralSituationDao.delete(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString
      },
      invalid = { error =>
        getJsonError(logUtil, error.toString)
      }
    )
  }
}
