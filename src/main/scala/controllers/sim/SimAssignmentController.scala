/*
 * Serves read-only lookups of sim assignments for hydrometry, piezometer, pluviometer and
 * qualitometer equipment, each backed by its own injected DAO. Each method takes a JSON message
 * and returns a JSON string: serialized data on success, or a string from
 * MaterielUtils.getJsonError on failure. Id lookups parse the message with SimSituation.simIdRead
 * and pair lookups with SimSituation.simAssignmentRead. The class holds no mutable state, and the
 * four groups of methods follow one pattern, differing only in the DAO and the error wording.
 */
package controllers.sim

import javax.inject.Inject

import dao.itf.sim.assignment._
import domain.model.sim.SimSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
 * Each DAO serves one equipment kind; logUtil is only passed on to MaterielUtils.getJsonError, so
 * every error path goes through that helper with it.
 */
class SimAssignmentController @Inject()(logUtil: LogUtil,
                                        simHydrometryAssignmentDao: SimHydrometryAssignmentDao,
                                        simPiezometerAssignmentDao: SimPiezometerAssignmentDao,
                                        simPluviometerAssignmentDao: SimPluviometerAssignmentDao,
                                        simQualitometerAssignmentDao: SimQualitometerAssignmentDao) {
  /**
   * Renders everything getAll returns with its implicit Writes; this is the only kind of method
   * that neither validates nor can return an error string.
   */
  def getSimAssignmentHydrometries(message:JsValue): String =
    Json.toJson(simHydrometryAssignmentDao.getAll).toString

  def getSimAssignmentHydrometry(message:JsValue): String = {
    // The fold turns a validation failure into getJsonError with error.toString, the text of the
    // JsError, and no explicit status, which separates malformed messages from the 404 given when
    // nothing is found.
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        simHydrometryAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString
          // A well-formed id with no stored row gets status 404; for example, id 7 yields "Can't
          // find sim hydrometry assignment for sim with id 7".
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim hydrometry assignment for sim with id " + id, 404)
        }
      })
  }

  /**
   * The value read by simIdRead is passed straight to getHydrometryAssignements, and the result is
   * serialized as is, so an empty result is returned as data rather than as a 404.
   */
  def getHydrometrySimAssignments(message:JsValue): String = {
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      siteId => Json.toJson(simHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString)
  }

  def getHydrometrySimAssignment(message:JsValue): String =
    // simAssignmentRead yields a pair that the partial function splits into sim id and station id,
    // and both go into the lookup.
    message.validate(SimSituation.simAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      { case (idSim, stationId) =>
        simHydrometryAssignmentDao.getHydrometryAssignement(idSim, stationId) match {
          case Some(result) => Json.toJson(result).toString
          // Both ids appear in the message; sim 3 and station 12 give "... for sim with id 3 and
          // station with id 12".
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim hydrometry assignment for sim with id " + idSim + " and station with id " + stationId, 404)
        }
      })

  def getSimAssignmentPiezometers(message:JsValue): String =
    Json.toJson(simPiezometerAssignmentDao.getAll).toString

  /**
   * Same parse, lookup and 404 flow as the hydrometry single lookup, using the piezometer DAO.
   */
  def getSimAssignmentPiezometer(message:JsValue): String = {
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        simPiezometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim piezometer assignment for sim with id " + id, 404)
        }
      })
  }

  def getPiezometerSimAssignments(message:JsValue): String = {
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      siteId => Json.toJson(simPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString)
  }

  /**
   * Pair lookup for piezometers; a missing match gives 404 naming both ids.
   */
  def getPiezometerSimAssignment(message:JsValue): String =
    message.validate(SimSituation.simAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      { case (idSim, stationId) =>
        simPiezometerAssignmentDao.getPiezometerAssignement(idSim, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim piezometer assignment for sim with id " + idSim + " and station with id " + stationId, 404)
        }
      })

  def getSimAssignmentPluviometers(message:JsValue): String =
    Json.toJson(simPluviometerAssignmentDao.getAll).toString

  /**
   * Pluviometer single lookup; a parse failure has no explicit status, while a missing row gets
   * 404.
   */
  def getSimAssignmentPluviometer(message:JsValue): String = {
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        simPluviometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim pluviometer assignment for sim with id " + id, 404)
        }
      })
  }

  def getPluviometerSimAssignments(message:JsValue): String = {
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      siteId => Json.toJson(simPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString)
  }

  /**
   * Pluviometer pair lookup, splitting the parsed pair into sim id and station id as in the other
   * pair lookups.
   */
  def getPluviometerSimAssignment(message:JsValue): String =
    message.validate(SimSituation.simAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      { case (idSim, stationId) =>
        simPluviometerAssignmentDao.getPluviometerAssignement(idSim, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim pluviometer assignment for sim with id " + idSim + " and station with id " + stationId, 404)
        }
      })

  def getSimAssignmentQualitometers(message:JsValue): String =
    Json.toJson(simQualitometerAssignmentDao.getAll).toString

  /**
   * Qualitometer single lookup, keeping the 404 for a missing row and the plain validation error
   * for a bad message.
   */
  def getSimAssignmentQualitometer(message:JsValue): String = {
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        simQualitometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim qualitometer assignment for sim with id " + id, 404)
        }
      })
  }

  /**
   * List results come back serialized even when empty; no not-found error is produced here.
   */
  def getQualitometerSimAssignments(message:JsValue): String = {
    message.validate(SimSituation.simIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      siteId => Json.toJson(simQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString)
  }

  /**
   * Qualitometer pair lookup; both parsed ids go into the DAO call and into the 404 text.
   */
  def getQualitometerSimAssignment(message:JsValue): String =
    message.validate(SimSituation.simAssignmentRead).fold(
      error => MaterielUtils.getJsonError(logUtil,error.toString),
      { case (idSim, stationId) =>
        simQualitometerAssignmentDao.getQualitometerAssignement(idSim, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => MaterielUtils.getJsonError(logUtil,"Can't find sim qualitometer assignment for sim with id " + idSim + " and station with id " + stationId, 404)
        }
      })

}
