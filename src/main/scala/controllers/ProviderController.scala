package controllers

import javax.inject.Inject

import dao.itf.ProviderDao
import domain.model.Provider.providerRead
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
  * Controller for provider
  * @param logUtil log tool
  * @param providerDao provider dao
  */
class ProviderController @Inject()(logUtil: LogUtil,  providerDao: ProviderDao) {

  /**
    * Get all providers
    * @return list of providers
    */
  def getAll(message: JsValue): String ={
    val provider = providerDao.getAll
    Json.toJson(provider).toString()
  }

  /**
    * Get one provider
    * @param message message in rabbit
    * @return Provider in json format or an error
    */
  def get(message: JsValue): String = {
    // The reads extract only the provider id from the message.
    message.validate(providerRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id =>
        providerDao.get(id) match {
          case Some(provider) => Json.toJson(provider).toString()
          // An unknown id gives a 404 JSON error instead of an empty body.
          case None => MaterielUtils.getJsonError(logUtil, "Can't find provider", 404)
        }
    )
  }


}
