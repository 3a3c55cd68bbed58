/*
 * Answers JSON request messages about how various materiel is assigned to hydrometry, piezometry,
 * pluviometry and qualitometry stations, and returns every reply as a JSON string. Each handler
 * follows one pattern. The incoming JsValue is validated with a reader imported from
 * VariousSituation, and a failure goes to getJsonError with the validation errors. A success is
 * passed to one of four injected DAOs, and the result is serialized with Json.toJson. Single
 * lookups turn None into a getJsonError call with status 404. The four station sections run in
 * parallel and share only the injected logUtil and DAOs.
 */
package controllers.variousMateriel

import javax.inject.Inject

import dao.itf.variousMateriel.assignment._
import domain.model.variousMateriel.VariousSituation._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils._

/**
 * Each DAO serves one station family, and logUtil is passed to every getJsonError call so error
 * replies go through it.
 */
class VariousAssignmentController @Inject()(logUtil: LogUtil,
                                              variousHydrometryAssignmentDao: VariousHydrometryAssignmentDao,
                                              variousPiezometerAssignmentDao: VariousPiezometerAssignmentDao,
                                              variousPluviometerAssignmentDao: VariousPluviometerAssignmentDao,
                                              variousQualitometerAssignmentDao: VariousQualitometerAssignmentDao){

/*********************************
              Hydrometry
*********************************/
  def getVariousAssignmentHydrometries(message : JsValue): String ={
    // Serializes the whole hydrometry assignment collection that getAll returns.
    Json.toJson(variousHydrometryAssignmentDao.getAll).toString()
  }

  def getVariousAssignmentHydrometry(message: JsValue): String ={
    // validate applies variousIdRead to the message, and fold runs the left branch with the
    // JsError on failure or the right branch with the decoded id on success, so exactly one reply
    // string comes out.
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id =>
        variousHydrometryAssignmentDao.get(id) match  {
          case Some(result) => Json.toJson(result).toString()
          // A missing assignment gets status 404, while the validation failure above passes no
          // status argument.
          case None => getJsonError(logUtil, s"Can't find various hydrometry assignment for various with id $id", 404)
        }
    )
  }

  /**
   * Decodes the same id shape as the single lookup but hands it to getHydrometryAssignements as a
   * site id and serializes the returned collection, so no 404 branch exists here.
   */
  def getHydrometryVariousAssignments(message: JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId =>
        Json.toJson(variousHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString)
  }

  def getHydrometryVariousAssignment(message: JsValue): String = {
    message.validate(variousAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      variousAssignment => {
        // variousAssignmentRead decodes a pair whose _1 is the materiel id and _2 the station id,
        // e.g. the pair (3, 12) asks for materiel 3 on station 12.
        val idVarious = variousAssignment._1
        val stationId = variousAssignment._2
        // The DAO must find an assignment matching both ids; None leads to a 404 message that
        // names both.
        variousHydrometryAssignmentDao.getHydrometryAssignement(idVarious, stationId) match  {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, s"Can't find various hydrometry assignment for various with id $idVarious and station with id $stationId", 404)
        }
      }
    )
  }
/*********************************
             Piezometry
*********************************/
  def getVariousAssignmentPiezometers(message: JsValue): String = {
    // Same as the hydrometry list, served by the piezometer DAO.
    Json.toJson(variousPiezometerAssignmentDao.getAll).toString
  }

  /**
   * Same validate-then-fold flow as the hydrometry single lookup, with the match written inline in
   * the success branch.
   */
  def getVariousAssignmentPiezometer(message: JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => variousPiezometerAssignmentDao.get(id) match  {
        case Some(result) => Json.toJson(result).toString()
        case None => getJsonError(logUtil, s"Can't find various piezometer assignment for various with id $id", 404)
      }
    )
  }

  /**
   * The decoded id is used as a piezometer site id, and the resulting collection is serialized
   * without a not-found case.
   */
  def getPiezometerVariousAssignments(message: JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId =>
        Json.toJson(variousPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString)
  }

  def getPiezometerVariousAssignment(message: JsValue): String = {
    message.validate(variousAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      variousAssignment => {
        // Pair element _1 is the materiel id and _2 the station id, as in the hydrometry section.
        val idVarious = variousAssignment._1
        val stationId = variousAssignment._2
        variousPiezometerAssignmentDao.getPiezometerAssignement(idVarious, stationId) match  {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, s"Can't find various piezometer assignment for various with id $idVarious and station with id $stationId", 404)
        }
      }
    )
  }
/*********************************
            Pluviometry
*********************************/
  def getVariousAssignmentPluviometers(message: JsValue): String = {
    // Pluviometry counterpart of the full-list handlers above.
    Json.toJson(variousPluviometerAssignmentDao.getAll).toString
  }

  def getVariousAssignmentPluviometer(message: JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => variousPluviometerAssignmentDao.get(id) match  {
        case Some(result) => Json.toJson(result).toString()
        case None => getJsonError(logUtil, s"Can't find various pluviometer assignment for various with id $id", 404)
      }
    )
  }

  /**
   * The id from variousIdRead becomes the pluviometer site id for the list query.
   */
  def getPluviometerVariousAssignments(message: JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId =>
        Json.toJson(variousPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString)
  }

  def getPluviometerVariousAssignment(message: JsValue): String = {
    message.validate(variousAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      variousAssignment => {
        // Same tuple layout: materiel id first, station id second.
        val idVarious = variousAssignment._1
        val stationId = variousAssignment._2
        variousPluviometerAssignmentDao.getPluviometerAssignement(idVarious, stationId) match  {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, s"Can't find various pluviometer assignment for various with id $idVarious and station with id $stationId", 404)
        }
      }
    )
  }
/*********************************
            Qualitometry
*********************************/
  def getVariousAssignmentQualitometers(message: JsValue): String = {
    // Qualitometry counterpart of the full-list handlers.
    Json.toJson(variousQualitometerAssignmentDao.getAll).toString
  }

  def getVariousAssignmentQualitometer(message: JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      id => variousQualitometerAssignmentDao.get(id) match  {
        case Some(result) => Json.toJson(result).toString()
        case None => getJsonError(logUtil, s"Can't find various qualitometer assignment for various with id $id", 404)
      }
    )
  }

  /**
   * The id is passed as a qualitometer site id, and the returned collection is serialized as is.
   */
  def getQualitometerVariousAssignments(message: JsValue): String = {
    message.validate(variousIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId =>
        Json.toJson(variousQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString)
  }

  def getQualitometerVariousAssignment(message: JsValue): String = {
    message.validate(variousAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      variousAssignment => {
        val idVarious = variousAssignment._1
        val stationId = variousAssignment._2
        // Needs both the materiel id and the station id to match; the 404 text names both so the
        // failing pair can be traced.
        variousQualitometerAssignmentDao.getQualitometerAssignement(idVarious, stationId) match  {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, s"Can't find various qualitometer assignment for various with id $idVarious and station with id $stationId", 404)
        }
      }
    )
  }
}
