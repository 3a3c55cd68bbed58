/*
 * Turns incoming JSON messages into JSON reply strings for situation states, which MaterielTypeDao
 * reads under one fixed type constant.
 */
package controllers

import javax.inject.Inject

import constants.MaterielTypeConstants
import dao.itf.MaterielTypeDao
import domain.model.MaterielType._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

class StateController @Inject()(logUtil: LogUtil, materielTypeDao: MaterielTypeDao) {

  def getAll(message: JsValue) : String = {
    Json.toJson(materielTypeDao.get(MaterielTypeConstants.MAT_SITUATIONS_STATE)).toString
  }

  def get(message: JsValue) : String = {
    message.validate[Int](materielTypeRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => materielTypeDao.get(MaterielTypeConstants.MAT_SITUATIONS_STATE, id) match {
        case Some(result) => Json.toJson(result).toString
        // A readable id with no stored state gives a 404 error, while an unreadable message
        // reaches getJsonError with no explicit status.
        case None => MaterielUtils.getJsonError(logUtil,
          "Can't find situation state with id " + id.toString, 404)
      }
    )
  }
}
