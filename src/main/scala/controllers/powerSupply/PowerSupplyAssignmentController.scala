/*
 * Answers read requests about power-supply assignments for four station kinds (hydrometry,
 * piezometer, pluviometer, qualitometer) by turning an incoming JSON message into a JSON reply
 * string. Each kind has four handlers: list every assignment, fetch one by power-supply id, list
 * those of one site, and fetch one for a power-supply and site pair. A handler validates the
 * message with a Reads from the imported utilities, asks the matching DAO, and serializes the
 * result with Json.toJson. Validation errors and absent records both go through getJsonError with
 * the logger, and absent records get status 404. The handlers keep no state beyond the injected
 * DAOs and need no call order.
 */
package controllers.powerSupply

import javax.inject.Inject

import dao.itf.powerSupply.assignment.{PowerSupplyHydrometryAssignmentDao, PowerSupplyPiezometerAssignmentDao, PowerSupplyPluviometerAssignmentDao, PowerSupplyQualitometerAssignmentDao}
import play.api.libs.json.{JsValue, Json}

import fr.aquasys.rabbitmq.util.LogUtil
import domain.model.powerSupply.PowerSupplySituation._
import utils.MaterielUtils._

/**
 * Each station kind has its own DAO, so a handler only reaches the DAO for its own section.
 */
class PowerSupplyAssignmentController @Inject()(logUtil: LogUtil,
                                         powerSupplyHydrometryAssignmentDao: PowerSupplyHydrometryAssignmentDao,
                                         powerSupplyPiezometerAssignmentDao: PowerSupplyPiezometerAssignmentDao,
                                         powerSupplyPluviometerAssignmentDao: PowerSupplyPluviometerAssignmentDao,
                                         powerSupplyQualitometerAssignmentDao: PowerSupplyQualitometerAssignmentDao){

  /* --------------------- */
  /* --- Hydrometry --- */
  /* --------------------- */

  def getPowerSupplyAssignmentHydrometries(message: JsValue): String = {
    // The message is never read, so any payload, even an empty one, returns the full list
    // serialized as a JSON array.
    Json.toJson(powerSupplyHydrometryAssignmentDao.getAll).toString
  }

  def getPowerSupplyAssignmentHydrometry(message: JsValue): String = {
    // The message must match powerSupplyIdRead; otherwise fold takes its left branch and the
    // JsError text goes to getJsonError without an explicit status.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      id => powerSupplyHydrometryAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        // A valid id with no record is reported as a 404 error string, not as an empty JSON value,
        // so callers tell "not found" apart from a result.
        case None => getJsonError(logUtil, s"Can't find powerSupply hydrometry assignment for powerSupply with id $id", 404)
      }
    )
  }

  def getHydrometryPowerSupplyAssignments(message: JsValue): String = {
    // The value read by powerSupplyIdRead is passed on as the site id, so an empty site gives an
    // empty JSON array rather than a 404.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(powerSupplyHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString
    )
  }

  def getHydrometryPowerSupplyAssignment(message: JsValue): String = {
    // powerSupplyAssignmentRead yields a pair that holds the power-supply id first and the site id
    // second.
    message.validate(powerSupplyAssignmentRead) fold (
      error => getJsonError(logUtil, error.toString),
      read => {
        // The pair is split here so both ids can feed the DAO lookup and the error message below.
        val id = read._1
        val siteId = read._2
        powerSupplyHydrometryAssignmentDao.getHydrometryAssignement(id, siteId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find powerSupply hydrometry assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }

  /* --------------------- */
  /* --- Piezometer --- */
  /* --------------------- */

  def getPowerSupplyAssignmentPiezometers(message: JsValue): String = {
    // Same behaviour as the hydrometry list: the message is ignored and every piezometer
    // assignment is returned.
    Json.toJson(powerSupplyPiezometerAssignmentDao.getAll).toString
  }

  def getPowerSupplyAssignmentPiezometer(message: JsValue): String = {
    // An invalid message fails validation before the DAO is queried, so a bad payload never
    // reaches storage.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      id => powerSupplyPiezometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find powerSupply piezometer assignment for powerSupply with id $id", 404)
      }
    )
  }

  def getPiezometerPowerSupplyAssignments(message: JsValue): String = {
    // The parsed value is used as the piezometer site id; the reply is always a JSON array when
    // validation succeeds.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(powerSupplyPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString
    )
  }

  def getPiezometerPowerSupplyAssignment(message: JsValue): String = {
    // Both ids must be present in the message for validation to succeed, because the pair read
    // needs two values.
    message.validate(powerSupplyAssignmentRead) fold (
      error => getJsonError(logUtil, error.toString),
      read => {
        val id = read._1
        val siteId = read._2
        powerSupplyPiezometerAssignmentDao.getPiezometerAssignement(id, siteId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find powerSupply piezometer assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }

  /* ---------------------- */
  /* --- Pluviometer --- */
  /* ---------------------- */

  def getPowerSupplyAssignmentPluviometers(message: JsValue): String = {
    // Returns every pluviometer assignment, with the incoming message unused.
    Json.toJson(powerSupplyPluviometerAssignmentDao.getAll).toString
  }

  def getPowerSupplyAssignmentPluviometer(message: JsValue): String = {
    // Either branch of fold yields a String, so the caller always gets text back, whether a result
    // or an error.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      id => powerSupplyPluviometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find powerSupply pluviometer assignment for powerSupply with id $id", 404)
      }
    )
  }

  def getPluviometerPowerSupplyAssignments(message: JsValue): String = {
    // Lists the pluviometer assignments of one site, with no 404 case for an empty result.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(powerSupplyPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString
    )
  }

  def getPluviometerPowerSupplyAssignment(message: JsValue): String = {
    // The lookup needs the exact pair; a matching power supply on another site still ends in the
    // 404 branch.
    message.validate(powerSupplyAssignmentRead) fold (
      error => getJsonError(logUtil, error.toString),
      read => {
        val id = read._1
        val siteId = read._2
        powerSupplyPluviometerAssignmentDao.getPluviometerAssignement(id, siteId) match {
          case Some(result) => Json.toJson(result).toString
          case None => getJsonError(logUtil, s"Can't find powerSupply pluviometer assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }

  /* -------------------------- */
  /* --- Qualitometer --- */
  /* -------------------------- */

  def getPowerSupplyAssignmentQualitometers(message: JsValue): String = {
    // Returns every qualitometer assignment, with the incoming message unused.
    Json.toJson(powerSupplyQualitometerAssignmentDao.getAll).toString
  }

  def getPowerSupplyAssignmentQualitometer(message: JsValue): String = {
    // Lookup by power-supply id only; Some is serialized, None becomes a 404 error.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      id => powerSupplyQualitometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find powerSupply qualitometer assignment for powerSupply with id $id", 404)
      }
    )
  }

  def getQualitometerPowerSupplyAssignments(message: JsValue): String = {
    // The site id comes from powerSupplyIdRead, as in the other site listings.
    message.validate(powerSupplyIdRead) fold (
      error => getJsonError(logUtil, error.toString),
      siteId => Json.toJson(powerSupplyQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString
    )
  }

  def getQualitometerPowerSupplyAssignment(message: JsValue): String = {
    // Follows the same pair-validation and Option pattern as the other single-assignment handlers.
    message.validate(powerSupplyAssignmentRead) fold (
      error => getJsonError(logUtil, error.toString),
      read => {
        val id = read._1
        val siteId = read._2
        powerSupplyQualitometerAssignmentDao.getQualitometerAssignement(id, siteId) match {
          case Some(result) => Json.toJson(result).toString
          // The error names both ids so the log line shows which pair was missing.
          case None => getJsonError(logUtil, s"Can't find powerSupply qualitometer assignment for powerSupply with id $id and station with id $siteId", 404)
        }
      }
    )
  }
}
