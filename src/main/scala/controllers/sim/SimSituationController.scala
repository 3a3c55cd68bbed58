package controllers.sim

import javax.inject.Inject

import dao.itf.sim.SimSituationDao
import domain.Input.SimSituationInput
import domain.model.sim.SimSituation
import dao.rpc.UserDao
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.{CommonReadUtil, MaterielUtils}

class SimSituationController @Inject()(logUtil: LogUtil, simSituationDao: SimSituationDao, userDao: UserDao) {

  /**
    * Select all simSituations of a sim
    * @param message : request
    * @return all simSituations of a sim
    */
  def getSimSituations(message: JsValue): String ={
    message.validate(SimSituation.simRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      idSim => Json.toJson(simSituationDao.getSimSituations(idSim)).toString()
    )
  }

  /**
    * Select one simSituation
    * @param message : request
    * @return a simSituation
    */
  def getSimSituation(message: JsValue): String ={
    message.validate(SimSituation.simSituationRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      idSimSituation =>
        simSituationDao.getSimSituation(idSimSituation) match{
          case Some(simSituation) =>  Json.toJson(simSituation).toString()
          // A missing situation answers 404, not an empty object.
          case None => MaterielUtils.getJsonError(logUtil, "Sim situation not found", 404)
        }
    )
  }

  /**
    * Gets the sim situations associated to an event
    * @param message the message containing the id event
    * @return the sim situations
    */
  def getSimSituationByEvent(message: JsValue): String = {
    message.validate(CommonReadUtil.eventReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      eventId => Json.toJson(simSituationDao.getSituationsByEvent(eventId)).toString()
    )
  }

  /**
    * Select the last simSituations of a site
    * @param message : request containing the site code and the site type
    * @return the last simSituations
    */
  def getLastSimSituation(message: JsValue): String ={
    message.validate(SimSituation.simSituationTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      situationParam =>
        Json.toJson(simSituationDao.getLastSimSituation(situationParam._1, situationParam._2)).toString()
    )
  }

  /**
    * Select one lastSimSituation
    * @param message : request
    * @return a lastSimSituation
    */
  def getLastSimSituationBySim(message: JsValue): String ={
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      param => Json.toJson(simSituationDao.getLastSimSituation(param)).toString()
    )
  }

  def getAllSimLastSituation(message: JsValue): String = {
    message.validate(CommonReadUtil.userReads).fold(
      error => {
        // This method answers a bare {"error":400} on bad input, unlike the other methods, which
        // go through MaterielUtils.getJsonError.
        logUtil.error("Error validate entry for get all sim situations : " + error.toString)
        Json.obj("error" -> 400).toString
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        // A failed user lookup answers an empty list, not an error, so callers cannot tell it from
        // a user with no sims.
        if(userInput.error.isDefined) {
          logUtil.info(f"Error on get all sim situations after return error on get user with login : $userLogin")
          Json.toJson(Seq.empty[SimSituation]).toString()
        } else {
          userInput.isAdmin match {
            // Only an isAdmin value of exactly "1" lists every sim. None, "0" or any other value
            // takes the filtered branch below.
            case Some("1") =>
              logUtil.info(f"Get all sim situations for admin user with login : $userLogin")
              Json.toJson(simSituationDao.getAllLastSituation()).toString(); // Admin can access all sim
            case _ =>
              logUtil.info(f"Get all sims for user with login : $userLogin with contributor code : ${userInput.contributorCode}")
              // A user with no contributor code is filtered with -1 instead.
              Json.toJson(simSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1), userLogin)).toString
          }
        }
      })
  }

  /**
    * Allows to create simSituation
    * @param message : request
    * @return result to know if the simSituation have been inserted
    */
  def createSimSituation(message: JsValue): String ={
    message.validate[SimSituationInput].fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      simSituationInput => {
        val result = simSituationDao.create(simSituationInput)
        // The create result is a pair: the new id first, then the insert count.
        Json.obj("update" -> 0,
          "insert" -> result._2,
          "delete" -> 0,
          "id" -> result._1).toString()
      }
    )
  }

  /**
    * Allows to update a simSituation
    * @param message : request
    * @return result to know if the simSituation have been updated
    */
  def updateSimSituation(message: JsValue): String ={
    message.validate(SimSituation.simSituationInputRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
      simSituationTuple => simSituationDao.getSimSituation(simSituationTuple._1) match {
        case Some(_) =>
          // The record is rebuilt from the id and input in the parsed tuple, so the id from the
          // message decides which row is written.
          val simSituation = SimSituation.toSimSituation(simSituationTuple._1, simSituationTuple._2)
          val result = simSituationDao.update(simSituation)
          logUtil.info("Update situation sim : " + Json.toJson(simSituation).toString())
          Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
        case None => MaterielUtils.getJsonError(logUtil, "Sim situation not found", 404)
      }
    )
  }

  /**
    * Allows to delete a simSituation
    * @param message : request
    * @return result to know if the simSituation have been deleted
    */
  def deleteSimSituation(message: JsValue): String ={
    message.validate(SimSituation.simSituationRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        // There is no existence check here. The delete count is returned as is, so an unknown id
        // gives a count rather than a 404.
        val result = simSituationDao.delete(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
  }
}
