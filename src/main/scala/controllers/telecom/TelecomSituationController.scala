/*
 * Turns incoming JSON messages into JSON response strings for reading, creating, updating and
 * deleting telecom situations. Each public method first validates the message with a Play JSON
 * reader. A failure becomes an error string, usually built by MaterielUtils.getJsonError. A
 * success is passed to TelecomSituationDao and the result is serialized. Write operations answer
 * with an object holding update, insert and delete counts. The query for every telecom's last
 * situation also asks UserDao about the caller, to choose between an unfiltered query and a
 * filtered one.
 */
package controllers.telecom

import javax.inject.Inject

import dao.itf.telecom.TelecomSituationDao
import dao.rpc.UserDao
import domain.Input.TelecomSituationInput
import domain.model.telecom.TelecomSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

class TelecomSituationController @Inject()(logUtil: LogUtil, telecomSituationDao: TelecomSituationDao,
                                           userDao: UserDao){

  /**
    * Get telecom situations by telecom
    *
    * @param message contains telecomId
    */
  def getTelecomSituations(message: JsValue): String = {
    // The telecomRead reader pulls the telecom id out of the message; the JsError text is passed
    // on as the error message.
    message.validate(TelecomSituation.telecomRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString()),
      idTelecom =>
        Json.toJson(
          telecomSituationDao.getTelecomSituations(idTelecom)
        ).toString
    )
  }

  /**
    * Get telecom situation
    *
    * @param message contains telecom situation id
    */
  def getTelecomSituation (message : JsValue) : String = {
    message.validate(TelecomSituation.telecomSituationRead).fold(
      error =>  MaterielUtils.getJsonError(logUtil, error.toString()),
      idTelecomSituation =>
        telecomSituationDao.getTelecomSituation(idTelecomSituation) match {
          // An unknown id becomes a 404 error string rather than a serialized empty value.
          case Some(telecomSituation) => Json.toJson(telecomSituation).toString
          case None => MaterielUtils.getJsonError(logUtil, "Telecom situation not found", 404)
        }
    )
  }
  
  /**
    * Get all telecom situations associated to an event
    *
    * @param message contains event id
    */
  def getTelecomSituationByEvent (message : JsValue) : String = {
    message.validate(CommonReadUtil.eventReads).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      eventId => Json.toJson(
        telecomSituationDao.getSituationsByEvent(eventId)
      ).toString
    )
  }

  /**
    * Get last telecom situation by site
    *
    * @param message contains site code and site type
    */
  def getLastTelecomSituation(message : JsValue) : String = {
    message.validate(TelecomSituation.telecomSituationTypeRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      param => {
        // The reader yields a tuple of site code then site type, and this order must match the DAO
        // parameters.
        val (codeSite, typeSite) = param
        Json.toJson(
          telecomSituationDao.getLastTelecomSituation(codeSite, typeSite)
        ).toString
      }
    )
  }

  /**
    * Get last situation for a telecom
    *
    * @param message contains idTelecom
    */
  def getLastTelecomSituationByTelecom(message : JsValue) : String = {
    // This calls the one-argument variant of getLastTelecomSituation, keyed by telecom id rather
    // than by site.
    message.validate(TelecomSituation.telecomIdRead).fold(
      error =>  MaterielUtils.getJsonError(logUtil, error.toString()),
      param => Json.toJson(
        telecomSituationDao.getLastTelecomSituation(param)
      ).toString
    )
  }

  /**
    * Get last situation for all telecoms
    *
    * @param message contains login of user
    */
  def getAllTelecomLastSituation(message: JsValue): String = {
    // Unlike the other methods, a validation failure here is logged and answered with a bare
    // {"error":400} object, not through getJsonError.
    message.validate(CommonReadUtil.userReads).fold({
      error =>
        logUtil.error("Error validate entry for get all telecom situations : " + error.toString())
        Json.obj("error" -> 400).toString()
    },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        // A failed user lookup is not reported to the caller: it gets an empty JSON array, as if
        // no situations existed.
        userInput.error match {
          case Some(_) =>
            logUtil.info("Error on get all telecom situations after return error on get user with login : " + userLogin)
            Json.toJson(Seq.empty[TelecomSituation]).toString()
          case None => userInput.isAdmin match {
            // Only an isAdmin value of exactly Some("1") gets the unfiltered list; None, "0" or
            // any other string takes the filtered branch below.
            case Some("1") =>
              logUtil.info("Get all telecom situations for admin user with login : " + userLogin)
              Json.toJson(telecomSituationDao.getAllLastSituation()).toString()
            case _ =>
              logUtil.info(
                "Get all telecoms for user with login : " + userLogin + " with contributor code : " + userInput
                  .contributorCode
              )
              // A user without a contributor code is filtered with -1 in its place, alongside the
              // login.
              Json.toJson(
                telecomSituationDao.getAllAuthorizeLastSituation(
                  userInput.contributorCode.getOrElse(-1),
                  userLogin
                )
              ).toString()
          }
        }
    })
  }

  /**
    * Create telecom situation
    *
    * @param message contains telecom situation information
    */
  def createTelecomSituation(message: JsValue): String = {
    message.validate[TelecomSituationInput].fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      telecomSituationInput => {
        // create returns a pair of the new id and the insert count; both are echoed in the
        // response.
        val (id, result) = telecomSituationDao.create(telecomSituationInput)

        Json.obj(
          "update" -> 0,
          "insert" -> result,
          "delete" -> 0,
          "id" -> id
        ).toString()
      }
    )
  }

  /**
    * Update telecom situation
    *
    * @param message contains telecom situation information
    */
  def updateTelecomSituation(message: JsValue) : String = {
    message.validate(TelecomSituation.telecomSituationInputRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString(), 400),
      telecomSituationParam => {
        // The reader yields a tuple of the situation id and the update payload.
        val idP = telecomSituationParam._1

        // The existence check comes first, so an unknown id gives a 404 instead of an update
        // count.
        telecomSituationDao.getTelecomSituation(idP) match {
          case Some(_) =>
            val telecomSituationP = telecomSituationParam._2
            // The path id is merged with the payload, so any id inside the payload does not decide
            // which row is updated.
            val telecomSituation = TelecomSituation.toTelecomSituation(idP, telecomSituationP)
            val result = telecomSituationDao.update(telecomSituation)
            logUtil.info("Update situation telecom : " + Json.toJson(telecomSituation).toString())

            Json.obj(
              "update" -> result,
              "insert" -> 0,
              "delete" -> 0
            ).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Telecom situation not found", 404)
        }
      }
    )
  }

  /**
    * Delete telecom situation
    *
    * @param message contains telecom situation id
    */
  def deleteTelecomSituation(message: JsValue) : String = {
    message.validate(TelecomSituation.telecomSituationRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      id => {
        // Unlike update, delete runs without an existence check, and the DAO's count is reported
        // under "delete" unchanged.
        val result = telecomSituationDao.delete(id)

        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString()
      }
    )
  }
}
