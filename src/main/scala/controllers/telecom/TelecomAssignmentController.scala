/*
 * Answers read-only lookups of telecom assignments for four kinds of site: hydrometry, piezometer,
 * pluviometer and qualitometer. Each section has one DAO and the same four query shapes: list
 * everything, one assignment by telecom id, all assignments of one site, and one assignment by a
 * (telecom, site) pair. Each method takes a JSON message, extracts ids with the telecomIdRead or
 * telecomAssignmentRead readers, and returns the result serialized as a JSON string. Invalid
 * messages and missing records are both turned into a string by getJsonError, which is given
 * logUtil. The methods share no mutable state and can be called in any order.
 */
package controllers.telecom

import javax.inject.Inject

import dao.itf.telecom.assignment.{TelecomHydrometryAssignmentDao, TelecomPiezometerAssignmentDao, TelecomPluviometerAssignmentDao, TelecomQualitometerAssignmentDao}
import domain.model.telecom.TelecomSituation._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils._

/**
 * Telecom assignment controller.
 */
class TelecomAssignmentController @Inject()(logUtil : LogUtil,
                                            telecomHydrometryAssignmentDao: TelecomHydrometryAssignmentDao,
                                            telecomPiezometerAssignmentDao: TelecomPiezometerAssignmentDao,
                                            telecomPluviometerAssignmentDao: TelecomPluviometerAssignmentDao,
                                            telecomQualitometerAssignmentDao: TelecomQualitometerAssignmentDao) {

  // --------------- hydrometric assignment site -----------------------

  /**
   * Get telecom assignment hydrometries
   */
  def getTelecomAssignmentHydrometries(message: JsValue): String = {
    // The message is ignored. Whatever the DAO returns is serialized as it is, so this method has
    // no not-found path.
    Json.toJson(telecomHydrometryAssignmentDao.getAll).toString()
  }

  /**
   * Get telecom hydrometry assignment by telecom id
   */
  def getTelecomAssignmentHydrometry(message: JsValue): String = {
    // A message that telecomIdRead cannot parse never reaches the DAO. The validation errors are
    // stringified and passed to getJsonError without a status argument, so its default status
    // applies.
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id => {
        // A None from the DAO is the only case that yields the 404 response. A found record is
        // serialized with its implicit Json writer.
        telecomHydrometryAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          // The wildcard pattern matches None, so the message always names the id that was looked
          // up.
          case _ => getJsonError(logUtil, s"Can't find telecom hydrometry assignment for telecom with id $id", 404)
        }
      }
    )
  }

  /**
   * Get all telecom assignments for a hydrometry
   */
  def getHydrometryTelecomAssignments(message: JsValue): String = {
    // The site id is read with telecomIdRead, the same reader used for telecom ids. The caller
    // must therefore put the site id in the JSON position that reader expects.
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      siteId => {
        // There is no not-found branch here. The DAO result is serialized directly, even when it
        // holds no assignments.
        Json.toJson(telecomHydrometryAssignmentDao.getHydrometryAssignements(siteId)).toString()
      }
    )
  }

  /**
   * Get telecom hydrometry assignment from telecom id and hydrometry id
   */
  def getHydrometryTelecomAssignment(message: JsValue): String = {
    // telecomAssignmentRead yields a tuple. For example, a message parsed as (12, 40) queries
    // telecom 12 on station 40.
    message.validate[(Int, Int)](telecomAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idAssignment => {
        // The order of the tuple elements matters. _1 is passed first and reported as the telecom
        // id, and _2 is passed second and reported as the station id.
        telecomHydrometryAssignmentDao.getHydrometryAssignement(idAssignment._1, idAssignment._2) match {
          case Some(result) => Json.toJson(result).toString()
          // The two interpolated parts are joined with +, so the space at the start of the second
          // part keeps the ids separated in the message.
          case _ => getJsonError(logUtil, s"Can't find telecom hydrometry assignment for telecom with id ${idAssignment._1}" +
            s" and station with id ${idAssignment._2}", 404)
        }
      }
    )
  }

  // --------------- piezometric assignment site -----------------------

  /**
   * Get telecom assignment piezometers
   */
  def getTelecomAssignmentPiezometers(message: JsValue): String = {
    // Same pattern as the hydrometry list, but backed by the piezometer DAO.
    Json.toJson(telecomPiezometerAssignmentDao.getAll).toString()
  }

  /**
   * Get telecom piezometer assignment by telecom id
   */
  def getTelecomAssignmentPiezometer(message: JsValue): String = {
    // Unparseable input goes to getJsonError with its default status, and only a missing
    // piezometer record returns 404.
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id => {
        telecomPiezometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, s"Can't find telecom piezometer assignment for telecom with id $id", 404)
        }
      }
    )
  }

  /**
   * Get all telecom assignments for a piezometer
   */
  def getPiezometerTelecomAssignments(message: JsValue): String = {
    // Here the fold's success branch is a single expression with no block. It still reads the site
    // id with telecomIdRead.
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      siteId => Json.toJson(telecomPiezometerAssignmentDao.getPiezometerAssignements(siteId)).toString()
    )
  }

  /**
   * Get telecom piezometer assignment from telecom id and piezometer id
   */
  def getPiezometerTelecomAssignment(message: JsValue): String = {
    // The tuple keeps the same order as the hydrometry version: telecom id first, then piezometer
    // station id.
    message.validate[(Int, Int)](telecomAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idAssignment => {
        telecomPiezometerAssignmentDao.getPiezometerAssignement(idAssignment._1, idAssignment._2) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, s"Can't find telecom piezometer assignment for telecom with id ${idAssignment._1}" +
            s" and station with id ${idAssignment._2}", 404)
        }
      }
    )
  }

  // --------------- pluviometric assignment site -----------------------

  /**
   * Get telecom assignment pluviometers
   */
  def getTelecomAssignmentPluviometers(message: JsValue): String = {
    // Pluviometer list. The message is unused and there is no error branch.
    Json.toJson(telecomPluviometerAssignmentDao.getAll).toString()
  }

  /**
   * Get telecom pluviometer assignment by telecom id
   */
  def getTelecomAssignmentPluviometer(message: JsValue): String = {
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id => {
        // Lookup by telecom id in the pluviometer DAO. Some is serialized and None gives 404.
        telecomPluviometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, s"Can't find telecom pluviometer assignment for telecom with id $id", 404)
        }
      }
    )
  }

  /**
   * Get all telecom assignments for a pluviometer
   */
  def getPluviometerTelecomAssignments(message: JsValue): String = {
    // Site id read through telecomIdRead, as in the other per-site listings.
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      siteId => Json.toJson(telecomPluviometerAssignmentDao.getPluviometerAssignements(siteId)).toString()
    )
  }

  /**
   * Get telecom pluviometer assignment from telecom id and pluviometer id
   */
  def getPluviometerTelecomAssignment(message: JsValue): String = {
    message.validate[(Int, Int)](telecomAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idAssignment => {
        // The first tuple element is the telecom id and the second is the pluviometer station id,
        // matching the argument order used elsewhere.
        telecomPluviometerAssignmentDao.getPluviometerAssignement(idAssignment._1, idAssignment._2) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, s"Can't find telecom pluviometer assignment for telecom with id ${idAssignment._1}" +
            s" and station with id ${idAssignment._2}", 404)
        }
      }
    )
  }

  // --------------- qualitometric assignment site -----------------------

  /**
   * Get telecom assignment qualitometers
   */
  def getTelecomAssignmentQualitometers(message: JsValue): String = {
    // Qualitometer list, serialized straight from the DAO without reading the message.
    Json.toJson(telecomQualitometerAssignmentDao.getAll).toString()
  }

  /**
   * Get telecom qualitometer assignment by telecom id
   */
  def getTelecomAssignmentQualitometer(message: JsValue): String = {
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      id => {
        // Qualitometer lookup by telecom id. Only a None result yields 404.
        telecomQualitometerAssignmentDao.get(id) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, s"Can't find telecom qualitometer assignment for telecom with id $id", 404)
        }
      }
    )
  }

  /**
   * Get all telecom assignments for a qualitometer
   */
  def getQualitometerTelecomAssignments(message: JsValue): String = {
    // Lists the qualitometer's assignments without a not-found case.
    message.validate[Int](telecomIdRead).fold(
      error => getJsonError(logUtil, error.toString()),
      siteId => Json.toJson(telecomQualitometerAssignmentDao.getQualitometerAssignements(siteId)).toString()
    )
  }

  /**
   * Get telecom qualitometer assignment from telecom id and qualitometer id
   */
  def getQualitometerTelecomAssignment(message: JsValue): String = {
    message.validate[(Int, Int)](telecomAssignmentRead).fold(
      error => getJsonError(logUtil, error.toString()),
      idAssignment => {
        // Pair lookup for qualitometers. A missing record returns 404 naming both ids in
        // telecom-then-station order.
        telecomQualitometerAssignmentDao.getQualitometerAssignement(idAssignment._1, idAssignment._2) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, s"Can't find telecom qualitometer assignment for telecom with id ${idAssignment._1}" +
            s" and station with id ${idAssignment._2}", 404)
        }
      }
    )
  }

}
