package utils

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.Json

object MaterielUtils {

  /**
    * keep error in log and build the JSON for the request
    *
    * @param logUtil     : current logger
    * @param errorMessage   :error to display in log
    * @param code    :status code for the request
    * @return : JSON with error status code
    */
  def getJsonError(logUtil: LogUtil,errorMessage: String, code: Int = 500): String ={
    logUtil.error(errorMessage)
    // Only the status code reaches the response body, e.g. {"error":500}; the message stays in the
    // log.
    Json.obj("error" -> code).toString()
  }

}
