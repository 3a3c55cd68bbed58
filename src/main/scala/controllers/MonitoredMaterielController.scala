/*
 * Serves two lists of monitored materiel as JSON strings. The first converts the maintenance
 * situations of each materiel kind to a common output type and merges them into one sequence. The
 * second reads a user login, loads that user and fetches the stations they monitor. It then asks
 * the materiel DAO for the matching materiels and widens the query for admins.
 */
package controllers

import com.google.inject.Inject
import dao.itf.MaterielDao
import dao.itf.central.CentralSituationDao
import dao.itf.powerSupply.PowerSupplySituationDao
import dao.itf.sensor.SensorSituationDao
import dao.itf.sim.SimSituationDao
import dao.itf.telecom.TelecomSituationDao
import dao.itf.variousMateriel.VariousSituationDao
import dao.rpc.{MonitoredStationDaoRpc, UserDao}
import domain.output.MonitoredMaterielOutput._
import domain.output.MonitoredMaterielOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil.userReads
import utils.MaterielUtils.getJsonError
/**
  * A module controller class
  */
class MonitoredMaterielController @Inject()(logUtil: LogUtil, centralSituationDao: CentralSituationDao,
                                            sensorSituationDao: SensorSituationDao, powerSupplySituationDao: PowerSupplySituationDao,
                                            telecomSituationDao: TelecomSituationDao, simSituationDao: SimSituationDao,
                                            variousSituationDao: VariousSituationDao, monitoredStationDaoRpc: MonitoredStationDaoRpc, materielDao: MaterielDao,
                                            userDao: UserDao) {

  /**
    * Get all materiel survey
    * @return List of all materiel survey
    */
  def getMaintenanceMateriel(message: JsValue): String = {
    // Each situation kind has its own converter into MonitoredMaterielOutput, so the lists can be
    // concatenated below.
    val monitoredCentral = centralSituationDao.getAllMaintenanceCentral.map(ces =>   toMonitoredMaterielOutputFromCentral(ces))
    val monitoredSensor = sensorSituationDao.getAllMaintenanceSensor.map(ses => toMonitoredMaterielOutputFromSensor(ses))
    val monitoredPowerSupply = powerSupplySituationDao.getAllMaintenancePowerSupply.map(pss => toMonitoredMaterielOutputFromPowerSupply(pss))
    // Power supplies to replace come from a second query, and the lists are joined with ++, so a
    // supply returned by both queries appears twice in the result.
    val monitoredPowerSupplyToReplace = powerSupplySituationDao.getPowerSupplyToReplace.map(pss => toMonitoredMaterielOutputFromPowerSupply(pss))
    val monitoredTelecom = telecomSituationDao.getAllMaintenanceTelecom.map(tes => toMonitoredMaterielOutputFromTelecom(tes))
    val monitoredSim = simSituationDao.getAllMaintenanceSim.map(sis => toMonitoredMaterielOutputFromSim(sis))
    val monitoredVarious = variousSituationDao.getAllMaintenanceVarious.map(vas => toMonitoredMaterielOutputFromVarious(vas))
    val result: Seq[MonitoredMaterielOutput] = monitoredCentral ++ monitoredSensor ++ monitoredPowerSupply ++ monitoredPowerSupplyToReplace ++ monitoredTelecom ++ monitoredSim ++ monitoredVarious
    Json.toJson(result).toString
  }

  /**
    * Get all monitored device
    *
    * @return List of all monitored device
    */
  def getMonitoredMateriel(message: JsValue): String ={
    // An unreadable message is reported with code 400, while a failure from the user lookup below
    // uses the default code of getJsonError.
    message.validate(userReads).fold(
      error =>  getJsonError(logUtil, s"Error validate entry to get all monitored devices : ${error.toString}", 400),
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        // The user RPC reports failure in its error field, which is checked before any other field
        // is used.
        userInput.error match {
          case Some(error) => getJsonError(logUtil, s"Error getting user : $error")
          case None =>
            val monitoredStation = monitoredStationDaoRpc.getMonitoredStation(userLogin)
            // Only an isAdmin value of exactly "1" gets every monitored materiel of the stations.
            // A missing flag or any other value, such as "0", falls back to the query narrowed by
            // contributor code and login.
            if(userInput.isAdmin.isDefined) {
              if(userInput.isAdmin.get == "1"){
                Json.toJson(materielDao.getAllMonitoredMateriels(monitoredStation)).toString
              } else {
                Json.toJson(materielDao.getMonitoredMateriels(monitoredStation, userInput.contributorCode, userInput.login)).toString()
              }
            } else {
              Json.toJson(materielDao.getMonitoredMateriels(monitoredStation, userInput.contributorCode, userInput.login)).toString()
            }
        }
    })
  }
}
