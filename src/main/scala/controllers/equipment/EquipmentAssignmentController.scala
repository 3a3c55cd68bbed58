/*
 * Answers equipment-assignment lookups for four station kinds (hydrometry, piezometer, pluviometer
 * and qualitometer), each backed by its own injected DAO, and returns every answer as JSON text.
 * Each kind has four handlers: list all assignments, fetch one by equipment id, list by site id,
 * and fetch one by equipment-and-station pair. Parameterised handlers validate the incoming
 * JsValue with a Play JSON reader. On failure they return the text built by
 * MaterielUtils.getJsonError from the validation errors; on success they serialize the DAO result
 * with Json.toJson. Handlers keep no state of their own beyond the injected dependencies, so they
 * can be called in any order.
 */
package controllers.equipment

import javax.inject.Inject

import dao.itf.equipment.assignment._
import domain.model.equipment.EquipmentSituation._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
 * The four DAOs are used strictly one per station kind, so a new kind needs its own DAO parameter
 * here plus its own set of four handlers.
 */
class EquipmentAssignmentController @Inject()(logUtil: LogUtil,
                                              equipmentHydrometryAssignmentDao: EquipmentHydrometryAssignmentDao,
                                              equipmentPiezometerAssignmentDao: EquipmentPiezometerAssignmentDao,
                                              equipmentPluviometerAssignmentDao: EquipmentPluviometerAssignmentDao,
                                              equipmentQualitometerAssignmentDao: EquipmentQualitometerAssignmentDao) {

  /**
   * The message is ignored, so any payload, even an empty object, returns the complete list, and
   * an empty DAO result serializes to an empty JSON array.
   */
  def getEquipmentAssignmentHydrometries(message: JsValue): String = Json.toJson(equipmentHydrometryAssignmentDao.getAll).toString()

  def getEquipmentAssignmentHydrometry(message: JsValue): String = {
    // fold on the JsResult picks exactly one branch: the error branch receives the validation
    // errors, and the success branch receives the id parsed by equipmentIdRead.
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      id => equipmentHydrometryAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString()
        // A missing assignment is not an exception; it becomes an error string passed status 404
        // with the id appended, so callers must inspect the returned text to tell it from a hit.
        case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment hydrometry assignment for equipment with id " + id.toString, 404)
      }
    )
  }

  /**
   * The value accepted by equipmentIdRead is handed to the by-site query, and the list result is
   * serialized as is, so an unknown site yields an empty array rather than a 404.
   */
  def getHydrometryEquipmentAssignments(message: JsValue): String = {
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      siteId =>  Json.toJson(equipmentHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString()
    )
  }

  /**
   * equipmentAssignmentRead yields a pair whose first element is the equipment id and whose second
   * is the station id, and both are needed to select a single assignment.
   */
  def getHydrometryEquipmentAssignment(message: JsValue): String = {
    message.validate(equipmentAssignmentRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      tuple => {
        // Tuple position matters: swapping _1 and _2 would query the DAO with the ids reversed.
        val idEquipment = tuple._1
        val stationId = tuple._2
        equipmentHydrometryAssignmentDao.getHydrometryAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          // For equipment 7 on station 3 the message reads "Can't find equipment hydrometry
          // assignment for equipment with id 7 and station with id 3", sent with status 404.
          case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment hydrometry assignment for equipment with id " +
            idEquipment.toString + " and station with id " + stationId.toString, 404)
        }
      }
    )
  }

  /**
   * Piezometer handlers mirror the hydrometry ones exactly, using the piezometer DAO and
   * piezometer wording in their errors.
   */
  def getEquipmentAssignmentPiezometers(message: JsValue): String = Json.toJson(equipmentPiezometerAssignmentDao.getAll).toString()

  /**
   * The lookup is by equipment id alone, so the DAO's get decides which assignment comes back when
   * several exist.
   */
  def getEquipmentAssignmentPiezometer(message: JsValue): String = {
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      id => equipmentPiezometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString()
        case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment piezometer assignment for equipment with id " + id.toString, 404)
      }
    )
  }

  /**
   * As with hydrometry, an empty list is a normal result here, and only a payload the reader
   * rejects produces an error.
   */
  def getPiezometerEquipmentAssignments(message: JsValue): String = {
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      siteId =>  Json.toJson(equipmentPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString()
    )
  }

  /**
   * Both ids from the pair are also echoed in the 404 text so the caller can see which combination
   * was missing.
   */
  def getPiezometerEquipmentAssignment(message: JsValue): String = {
    message.validate(equipmentAssignmentRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      tuple => {
        val idEquipment = tuple._1
        val stationId = tuple._2
        equipmentPiezometerAssignmentDao.getPiezometerAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment piezometer assignment for equipment with id " +
            idEquipment.toString + " and station with id " + stationId.toString, 404)
        }
      }
    )
  }

  /**
   * The pluviometer block repeats the same four-handler pattern against the pluviometer DAO.
   */
  def getEquipmentAssignmentPluviometers(message: JsValue): String = Json.toJson(equipmentPluviometerAssignmentDao.getAll).toString()

  def getEquipmentAssignmentPluviometer(message: JsValue): String = {
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      id => equipmentPluviometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString()
        case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment pluviometer assignment for equipment with id " + id.toString, 404)
      }
    )
  }

  /**
   * The value read by equipmentIdRead is passed to getPluviometerAssignements as the site id.
   */
  def getPluviometerEquipmentAssignments(message: JsValue): String = {
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      siteId =>  Json.toJson(equipmentPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString()
    )
  }

  /**
   * Same pair-based lookup, with only the DAO method and the error wording changed.
   */
  def getPluviometerEquipmentAssignment(message: JsValue): String = {
    message.validate(equipmentAssignmentRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      tuple => {
        val idEquipment = tuple._1
        val stationId = tuple._2
        equipmentPluviometerAssignmentDao.getPluviometerAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment pluviometer assignment for equipment with id " +
            idEquipment.toString + " and station with id " + stationId.toString, 404)
        }
      }
    )
  }

  /**
   * The qualitometer block closes the pattern, using the qualitometer DAO.
   */
  def getEquipmentAssignmentQualitometers(message: JsValue): String = Json.toJson(equipmentQualitometerAssignmentDao.getAll).toString()

  def getEquipmentAssignmentQualitometer(message: JsValue): String = {
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      id => equipmentQualitometerAssignmentDao.get(id) match {
        case Some(result) => Json.toJson(result).toString()
        case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment qualitometer assignment for equipment with id " + id.toString, 404)
      }
    )
  }

  /**
   * The list is returned even when empty, so the caller cannot tell an unknown site from a site
   * with no assignments.
   */
  def getQualitometerEquipmentAssignments(message: JsValue): String = {
    message.validate(equipmentIdRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      siteId =>  Json.toJson(equipmentQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString()
    )
  }

  def getQualitometerEquipmentAssignment(message: JsValue): String = {
    message.validate(equipmentAssignmentRead).fold(
      error =>
        MaterielUtils.getJsonError(logUtil, error.toString()),
      tuple => {
        val idEquipment = tuple._1
        val stationId = tuple._2
        equipmentQualitometerAssignmentDao.getQualitometerAssignement(idEquipment, stationId) match {
          case Some(result) => Json.toJson(result).toString()
          // Error text differs between the kinds only in the kind word, which is the one way a
          // caller can tell which handler failed.
          case _ => MaterielUtils.getJsonError(logUtil, "Can't find equipment qualitometer assignment for equipment with id " +
            idEquipment.toString + " and station with id " + stationId.toString, 404)
        }
      }
    )
  }
}
