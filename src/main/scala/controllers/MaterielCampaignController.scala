/*
 * Answers a request for campaign materiels: the message is read as an equipment id, the piezometry
 * campaign DAO returns the materiels for that id, and the list is sent back as a JSON string.
 */
package controllers

import javax.inject.Inject

import dao.itf.MaterielPiezometryCampaignDao
import domain.model.equipment.EquipmentSituation.equipmentIdRead
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
  * Controller for campaign materials
  * @param logUtil log tools
  * @param materielPiezometryCampaignDao campaign material dao
  */
class MaterielCampaignController @Inject() (logUtil: LogUtil, materielPiezometryCampaignDao: MaterielPiezometryCampaignDao) {

  def getCampaignMateriels(message: JsValue): String ={
    // If the message cannot be read, a JSON error string is returned instead of throwing.
    message.validate(equipmentIdRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      id => {
        val materiels = materielPiezometryCampaignDao.getPiezometryCampaignMateriels(id)
        Json.toJson(materiels).toString
      })
  }

}
