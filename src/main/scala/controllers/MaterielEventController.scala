/*
 * Gathers every kind of materiel a station had at the date of an event and returns them as one
 * JSON string. The message is read as a station and a date, and the date becomes a Joda DateTime.
 * Seven DAOs, one per materiel kind, are then each queried with that same pair, and their lists
 * are packed into a single MaterielsOutput.
 */
package controllers

import javax.inject.Inject

import dao.itf.central.MaterielCentralDao
import dao.itf.equipment.MaterielEquipmentDao
import dao.itf.powerSupply.MaterielPowerSupplyDao
import dao.itf.sensor.MaterielSensorDao
import dao.itf.sim.MaterielSimDao
import dao.itf.telecom.TelecomDao
import dao.itf.variousMateriel.MaterielVariousMaterielDao
import domain.output.MaterielsOutput
import domain.output.MaterielsOutput._
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

/**
  * Material framework controller
  */
class MaterielEventController @Inject()(logUtil: LogUtil, centralDao: MaterielCentralDao, sensorDao: MaterielSensorDao, powerSupplyDao: MaterielPowerSupplyDao,
                                        simDao: MaterielSimDao, telecomDao: TelecomDao, variousMaterielDao: MaterielVariousMaterielDao,
                                        equipmentDao: MaterielEquipmentDao) {

  /**
    * Gets all materiels of a station at the date of an event
    *
    * @return All materiels of every kind for this station and date
    */
  def getMaterielByPiezometerEvent(message: JsValue): String = {
    message.validate(eventMaterielReads).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString),
      stationAndDate => {
        // Built once, so every DAO below is queried with the same instant.
        val date =  new DateTime(stationAndDate._2)
        // The arguments are positional, so their order must follow the MaterielsOutput fields:
        // central, sensor, power supply, telecom, sim, equipment, various.
        val materiels = MaterielsOutput(
          centralDao.getAllCentralByEvent(stationAndDate._1, date),
          sensorDao.getAllSensorByEvent(stationAndDate._1, date),
          powerSupplyDao.getAllPowerSuppliesByEvent(stationAndDate._1, date),
          telecomDao.getAllByEvent(stationAndDate._1, date),
          simDao.getAllSimByEvent(stationAndDate._1, date),
          equipmentDao.getAllByEvent(stationAndDate._1, date),
          variousMaterielDao.getAllVariousMaterielByEvent(stationAndDate._1, date))
        Json.toJson(materiels).toString
      }
    )
  }
}
