/*
 * Answers request messages with JSON strings about assignments between centrals and stations, for
 * hydrometry, piezometer, pluviometer and qualitometer stations, each with the same four
 * operations backed by its own DAO. Each operation takes a JsValue message, decodes its ids with a
 * reader from CentralSituation, queries the DAO and serialises the result with Json.toJson.
 * Decoding failures and missing single records become error strings from getJsonError in
 * MaterielUtils, logged through logUtil. The whole-table operations ignore their message, and the
 * controller keeps no state of its own, so calls may come in any order.
 */
package controllers.central

import javax.inject.Inject

import dao.itf.central.assignment._
import domain.model.central.CentralSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils._

/**
  * Controller serving central assignments as JSON strings
  */
class CentralAssignmentController @Inject()(logUtil : LogUtil, centralHydrometryAssignmentDao: CentralHydrometryAssignmentDao,
                                            centralPiezometerAssignmentDao: CentralPiezometerAssignmentDao,
                                            centralPluviometerAssignmentDao: CentralPluviometerAssignmentDao,
                                            centralQualitometerAssignmentDao: CentralQualitometerAssignmentDao) {

  /**
    *
    * Central Hydrometry
    *
    */


  def getCentralAssignmentHydrometries(message : JsValue): String = Json.toJson(centralHydrometryAssignmentDao.getAll).toString()

  /**
   * Decodes the central id with centralIdRead and looks up its single hydrometry assignment. On a
   * decoding failure, the JsError text is passed to getJsonError with no explicit status. An id
   * that decodes but matches nothing gives a 404 error naming that id.
   */
  def getCentralAssignmentHydrometry(message : JsValue) : String = message.validate(CentralSituation.centralIdRead).fold(
    error => getJsonError(logUtil, error.toString),
    id => centralHydrometryAssignmentDao.get(id) match {
      case Some(result) => Json.toJson(result).toString()
      case None => getJsonError(logUtil, s"Can't find central hydrometry assignment for central with id $id", 404)
    })

  /**
   * Uses the same centralIdRead decoder, but names the decoded value siteId and passes it to
   * getHydrometryAssignements. There is no not-found branch here: whatever the DAO returns is
   * serialised as it is.
   */
  def getHydrometryCentralAssignments(message : JsValue): String =message.validate(CentralSituation.centralIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(centralHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString)

  def getHydrometryCentralAssignment(message : JsValue): String =
    // centralAssignmentRead decodes a pair whose first element is used as the central id and
    // second as the station id. For example, a message decoded to (3, 12) looks up the assignment
    // of central 3 to station 12.
    message.validate(CentralSituation.centralAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString()),
      result => {
        val idCentral = result._1
        val stationId = result._2
        // The Some pattern binds a new result that shadows the decoded pair, which is no longer
        // needed at this point. The 404 message names both ids.
        centralHydrometryAssignmentDao.getHydrometryAssignement(idCentral, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find central hydrometry assignment for central with id " +
            s"$idCentral and station with id $stationId", 404)
        }
      })

  /**
    *
    * Central Piezometer
    *
    */

  def getCentralAssignmentPiezometers(message : JsValue): String = Json.toJson(centralPiezometerAssignmentDao.getAll).toString()

  /**
   * Same flow as the hydrometry lookup by central id, but queries the piezometer DAO and gives a
   * piezometer-specific 404 message.
   */
  def getCentralAssignmentPiezometer(message : JsValue) : String = message.validate(CentralSituation.centralIdRead).fold(
    error => getJsonError(logUtil, error.toString),
    id => centralPiezometerAssignmentDao.get(id) match {
      case Some(result) => Json.toJson(result).toString()
      case None => getJsonError(logUtil, s"Can't find central piezometer assignment for central with id $id", 404)
    })

  /**
   * The decoded id goes to getPiezometerAssignements, and the DAO result is serialised with no
   * not-found handling.
   */
  def getPiezometerCentralAssignments(message : JsValue): String =message.validate(CentralSituation.centralIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(centralPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString)

  /**
   * Reads the (central id, station id) pair with centralAssignmentRead, like the hydrometry pair
   * lookup, and gives a 404 error when the piezometer DAO finds no match.
   */
  def getPiezometerCentralAssignment(message : JsValue): String = message.validate(CentralSituation.centralAssignmentRead).fold(
    error => getJsonError(logUtil, error.toString()),
    result => {
      val idCentral = result._1
      val stationId = result._2
      centralPiezometerAssignmentDao.getPiezometerAssignement(idCentral, stationId) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find central piezometer assignment for central with id " +
          s"$idCentral and station with id $stationId", 404)
      }
    })

  /**
    *
    * Central Pluviometer
    *
    */

  def getCentralAssignmentPluviometers(message : JsValue): String = Json.toJson(centralPluviometerAssignmentDao.getAll).toString()

  /**
   * Pluviometer lookup by central id: a decoding error goes to getJsonError with no explicit
   * status, and a missing record gives a 404.
   */
  def getCentralAssignmentPluviometer(message : JsValue) : String = message.validate(CentralSituation.centralIdRead).fold(
    error => getJsonError(logUtil, error.toString),
    id => centralPluviometerAssignmentDao.get(id) match {
      case Some(result) => Json.toJson(result).toString()
      case None => getJsonError(logUtil, s"Can't find central pluviometer assignment for central with id $id", 404)
    })

  def getPluviometerCentralAssignments(message : JsValue): String =
    // The decoded id is handed to getPluviometerAssignements, and its result is serialised
    // directly.
    message.validate(CentralSituation.centralIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(centralPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString)

  def getPluviometerCentralAssignment(message : JsValue): String =
    // Pair lookup against the pluviometer DAO: the first tuple element is the central id and the
    // second is the station id.
    message.validate(CentralSituation.centralAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString()),
      result => {
        val idCentral = result._1
        val stationId = result._2
        centralPluviometerAssignmentDao.getPluviometerAssignement(idCentral, stationId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find central pluviometer assignment for central with id " +
            s"$idCentral and station with id $stationId", 404)
        }
      })

  /**
    *
    * Central Qualitometer
    *
    */

  def getCentralAssignmentQualitometers(message : JsValue): String = Json.toJson(centralQualitometerAssignmentDao.getAll).toString()

  /**
   * Qualitometer lookup by central id, with the same decode, lookup and 404 steps as the other
   * families.
   */
  def getCentralAssignmentQualitometer(message : JsValue) : String = message.validate(CentralSituation.centralIdRead).fold(
    error => getJsonError(logUtil, error.toString),
    id => centralQualitometerAssignmentDao.get(id) match {
      case Some(result) => Json.toJson(result).toString()
      case None => getJsonError(logUtil, s"Can't find central qualitometer assignment for central with id $id", 404)
    })

  /**
   * The decoded id goes to getQualitometerAssignements, with no not-found branch.
   */
  def getQualitometerCentralAssignments(message : JsValue): String = message.validate(CentralSituation.centralIdRead).fold(
    error => getJsonError(logUtil, error.toString),
    siteId => Json.toJson(centralQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString)

  def getQualitometerCentralAssignment(message : JsValue): String =
    // Qualitometer pair lookup: centralAssignmentRead supplies the central and station ids, and an
    // unmatched pair gives a 404 naming both.
    message.validate(CentralSituation.centralAssignmentRead).fold(
    error => getJsonError(logUtil, error.toString()),
    result => {
      val idCentral = result._1
      val stationId = result._2
      centralQualitometerAssignmentDao.getQualitometerAssignement(idCentral, stationId) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find central qualitometer assignment for central with id " +
          s"$idCentral and station with id $stationId", 404)
      }
    })
}
