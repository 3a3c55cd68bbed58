package controllers.variousMateriel

import javax.inject.Inject

import dao.itf.variousMateriel.VariousSituationDao
import dao.rpc.UserDao
import domain.Input.VariousSituationInput
import domain.Input.VariousSituationInput._
import domain.model.variousMateriel.VariousSituation._
import domain.model.variousMateriel.VariousSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.CommonReadUtil._
import utils.MaterielUtils.getJsonError

/**
  * Manage all request about various situation ctrl
  */
class VariousSituationController @Inject()(logUtil: LogUtil,
                                           variousSituationDao: VariousSituationDao,
                                           userDao: UserDao) {

  /**
    * Get various situations of a specific various
    * @param message : A json which contain id of various
    * @return : A list of VariousSituations
    */
  def getVariousSituations(message : JsValue) : String = {
    message.validate(variousRead).fold(
      error => getJsonError(logUtil, error.toString),
      idVarious => Json.toJson(variousSituationDao.getVariousSituations(idVarious)).toString()
    )
  }

  /**
    * Get various situation by id
    * @param message : A json which contain id of various situation
    * @return : A VariousSituation
    */
  def getVariousSituation(message:JsValue) : String = {
    message.validate(variousSituationRead).fold(
      error => getJsonError(logUtil, error.toString),
      idVariousSituation => variousSituationDao.getVariousSituation(idVariousSituation) match {
        case Some(variousSituation) => Json.toJson(variousSituation).toString()
        case None => getJsonError(logUtil, "Various situation not found", 404)
      })
  }

  /**
    * Get various situation for an event
    * @param message : A json which contain id of event
    * @return : A list of various situations
    */
  def getVariousSituationByEvent(message:JsValue) : String = {
    message.validate(eventReads).fold(
      error =>
        getJsonError(logUtil, error.toString),
      eventId => Json.toJson(variousSituationDao.getSituationsByEvent(eventId)).toString()
    )
  }

  /**
    * Get the last situations for a site
    * @param message : A json which contain code and type of site
    * @return : The last VariousSituations
    */
  def getLastVariousSituation(message:JsValue): String = {
    message.validate(variousSituationTypeRead).fold(
      error => getJsonError(logUtil, error.toString),
      site => Json.toJson(variousSituationDao.getLastVariousSituation(site._1,site._2)).toString()
    )
  }

  /**
    * Get the last situation for a various
    * @param message : A json which contain id of various
    * @return : The last VariousSituation
    */
  def getLastVariousSituationByVarious(message:JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      param => Json.toJson(variousSituationDao.getLastVariousSituation(param)).toString()
    )
  }

  /**
    * Get all last situations of various which a user can access
    * @param message : A json which contain user's login
    * @return : A list of VariousSituations
    */
  def getAllVariousLastSituation(message:JsValue): String = {
    message.validate(userReads).fold(
      error => {
        // Unlike the other endpoints, this one builds its validation error by hand as {"error":
        // 400} instead of calling getJsonError.
        logUtil.error("Error validate entry for get all various situations : " + error.toString)
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        // A failed user lookup answers with an empty list, not an error object. Callers cannot
        // tell it apart from a user who has no situations.
        if(userInput.error.isDefined){
          logUtil.info("Error on get all various situations after return error on get user with login : " + userLogin)
          Json.toJson(Seq.empty[VariousSituation]).toString()
        } else {
          // isAdmin is optional, so only an explicit "1" gets the unfiltered list. A missing flag
          // or any other value falls through to the per-user query.
          if(userInput.isAdmin.contains("1")) {
            logUtil.info("Get all various situations for admin user with login : " + userLogin)
            Json.toJson(variousSituationDao.getAllLastSituation()).toString()
          } else {
            logUtil.info("Get all variouss for user with login : " + userLogin + " with contributor code : " + userInput.contributorCode)
            // A user without a contributor code is still queried, with -1.0 passed in its place,
            // so the login alone drives the filtering.
            Json.toJson(variousSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1.0), userLogin)).toString()
          }
        }
      }
    )
  }
  /**
    * Create various situation
    * @param message : A json which contain values for create a situation
    * @return : The response for client (number of impacted entries and new id
    */
  def createVariousSituation(message:JsValue): String = {
    message.validate[VariousSituationInput].fold(
      error => getJsonError(logUtil, error.toString),
      variousSituationInput => {
        val (id, result) = variousSituationDao.create(variousSituationInput)
        // Create, update and delete all answer with the same update/insert/delete count shape.
        // Only create adds the new id.
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }
    )
  }

  /**
    * Update a various situation
    * @param message : A json which contain values for update a various situation
    * @return : The response for client (number of impacted entries
    */
  def updateVariousSituation(message: JsValue): String = {
    message.validate(variousSituationInputRead).fold(
    error => getJsonError(logUtil, error.toString, 400),
    { case (idP, variousSituationP) =>
      // The existence check comes first so that an unknown id answers 404, not an update count of
      // zero.
      variousSituationDao.getVariousSituation(idP) match {
        case Some(_) =>
          // The id from the message is merged into the input here, so the stored row keeps the id
          // it was looked up by.
          val variousSituation = toVariousSituation(idP, variousSituationP)
          val result = variousSituationDao.update(variousSituation)
          logUtil.info("Update situation various : " + Json.toJson(variousSituation).toString)
          Json.obj("update" -> result,  "insert" -> 0, "delete" -> 0).toString()
        case None => getJsonError(logUtil, "Various situation not found", 404)
      }
    })
  }

  /**
    * Delete a various situation
    * @param message : A json which contain id of various situation to delete
    * @return : The response for client (number of impacted entries
    */
  def deleteVariousSituation(message: JsValue): String = {
    message.validate(variousSituationRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => {
        val result = variousSituationDao.delete(id)
        Json.obj("update" -> 0,  "insert" -> 0, "delete" -> result).toString()
      })
  }
}
