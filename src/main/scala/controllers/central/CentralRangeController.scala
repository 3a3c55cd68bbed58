/*
 * Returns a central's range as a JSON string. The message is read into an Int id with
 * CentralRange.centralRangeRead, and that id is passed to the DAO.
 */
package controllers.central

import javax.inject.Inject

import dao.itf.central.CentralRangeDao
import domain.model.central.CentralRange
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}

class CentralRangeController @Inject() (logUtil: LogUtil, centralRangeDao: CentralRangeDao){
  def getCentralRange(message: JsValue) = {
    message.validate[Int](CentralRange.centralRangeRead).fold(
      error => {
        // Invalid input is logged at info level and answered with {"error":400}.
        logUtil.info("Error validate Json to get central range \n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      idCentral => {
        Json.toJson(centralRangeDao.getCentralRange(idCentral)).toString()
      }
    )
  }
}
