/*
 * Answers JSON requests about equipment situations. Each method validates the incoming JsValue
 * with a specific Reads, calls EquipmentSituationDao, and serialises the result back to a JSON
 * string. Failed validation and missing records go through getJsonError, except in
 * getAllEquipmentLastSituation, which builds its own error object. Write operations report row
 * counts in an object with update, insert and delete keys. The methods share no mutable state and
 * can be called in any order.
 */
package controllers.equipment

import javax.inject.Inject

import dao.itf.equipment.EquipmentSituationDao
import dao.rpc.UserDao
import domain.Input.EquipmentSituationInput
import domain.model.equipment.EquipmentSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils._
import utils.CommonReadUtil

class EquipmentSituationController @Inject()( logUtil: LogUtil,
                                             equipmentSituationDao:EquipmentSituationDao,
                                             userDao: UserDao) {

  def getEquipmentSituations(message : JsValue) : String =
    message.validate[Int](EquipmentSituation.equipmentRead).fold(
      error => getJsonError(logUtil, error.toString),
      idEquipment     => Json.toJson(equipmentSituationDao.getSituations(idEquipment)).toString()
    )

  def getEquipmentSituation(message : JsValue) : String =
    message.validate[Int](EquipmentSituation.equipmentSituationRead).fold(
      error => getJsonError(logUtil, error.toString),
      idEquipmentSituation     => equipmentSituationDao.getSituation(idEquipmentSituation) match {
        case Some(equipmentSituation) => Json.toJson(equipmentSituation).toString()
        case None => getJsonError(logUtil, "Equipment situation not found", 404)
      }
    )

  def getEquipmentSituationByEvent(message : JsValue): String =
    message.validate[Int](CommonReadUtil.eventReads).fold(
      error => getJsonError(logUtil, error.toString),
      eventId => Json.toJson(equipmentSituationDao.getSituationsByEvent(eventId)).toString()
    )

  def getLastEquipmentSituationByEquipment(message : JsValue) : String =
    message.validate[Int](EquipmentSituation.equipmentIdRead).fold(
      error => getJsonError(logUtil, error.toString),
      param => Json.toJson(equipmentSituationDao.getLastSituation(param)).toString()
    )

  /**
   * Chooses its query from the user record. If the user lookup reports an error, the result is an
   * empty array. If isAdmin is exactly Some("1"), every last situation is returned. Any other
   * value, such as Some("0") or None, takes the restricted query keyed by contributor code and
   * login.
   */
  def getAllEquipmentLastSituation(message : JsValue) : String =
    message.validate[String](CommonReadUtil.userReads).fold(
      error => {
        logUtil.error("Error validate entry for get all equipment situations : " + error.toString)
        // Unlike the other methods, this one does not use getJsonError and returns a bare
        // {"error":400}.
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        userInput.error match {
          case Some(_) => {
            logUtil.info("Error on get all equipment situations after return error on get user with login : " + userLogin)
            // Callers get an empty array here, so a failed user lookup looks like a user with no
            // situations.
            Json.toJson(Seq.empty[EquipmentSituation]).toString()
          }
          case None => {
            userInput.isAdmin match {
              case Some("1") => {
                logUtil.info("Get all equipment situations for admin user with login : " + userLogin)
                Json.toJson(equipmentSituationDao.getAllLastSituation()).toString()
              }
              case _ => {
                logUtil.info("Get all equipments situations for user with login : " + userLogin + " with contributor code : " + userInput.contributorCode)
                // A user with no contributor code is queried with -1 instead.
                Json.toJson(equipmentSituationDao.getAllAuthorizeLastSituation(userInput.contributorCode.getOrElse(-1), userLogin)).toString()
              }
            }
          }
        }
      }
    )

  def getLastEquipmentSituation(message : JsValue) : String =
    // The Reads yields a pair: _1 is passed as the site code and _2 as the type to
    // getLastSituation.
    message.validate[(Int, Int)](EquipmentSituation.equipmentSituationTypeRead).fold(
      error => getJsonError(logUtil, error.toString),
      siteCodeAndType     => Json.toJson( equipmentSituationDao.getLastSituation(siteCodeAndType._1, siteCodeAndType._2 ) ).toString()
    )

  def createEquipmentSituation(message : JsValue) : String =
    message.validate[EquipmentSituationInput].fold(
      error => getJsonError(logUtil, error.toString),
      equipmentSituationInput => {
      // create returns a tuple whose _1 is sent back as "id" and whose _2 as the "insert" count.
      val result = equipmentSituationDao.create(equipmentSituationInput)
      Json.obj( "update" -> 0, "insert" -> result._2, "delete" -> 0, "id" -> result._1).toString()
      }
    )

  def updateEquipmentSituation(message : JsValue) : String =
    message.validate[(Int, EquipmentSituationInput)](EquipmentSituation.equipmentSituationInputRead).fold(
      error => getJsonError(logUtil, error.toString, 400),
      idAndSituation => equipmentSituationDao.getSituation(idAndSituation._1) match {
        case Some(_) => {
          // The stored row is rebuilt from the id in the message plus the input fields, not merged
          // with the existing record.
          val equipmentSituation = EquipmentSituation.toEquipmentSituation(idAndSituation._1, idAndSituation._2)
          val result : Int = equipmentSituationDao.update(equipmentSituation)
          logUtil.info("Update situation equipment : " + Json.toJson(equipmentSituation).toString())
        Json.obj( "update" -> result, "insert" -> 0, "delete" -> 0).toString()
        }
        case None => getJsonError(logUtil, "Equipment situation not found", 404)
      }
    )

  def deleteEquipmentSituation(message : JsValue) : String =
    message.validate[Int](EquipmentSituation.equipmentSituationRead).fold(
      error => {
        getJsonError(logUtil, error.toString)
      },
      idEquipmentSituation => {
        // There is no existence check here, so an unknown id returns whatever count delete reports
        // instead of a 404.
        val result : Int = equipmentSituationDao.delete(idEquipmentSituation)
        Json.obj( "update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
}
