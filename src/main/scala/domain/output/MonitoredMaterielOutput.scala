/*
 * Flattens the situation records of six materiel families into one output shape, so one list can
 * hold them all. Each converter tags the record with a fixed kind string: CENTRAL, SENSOR,
 * POWER_SUPPLY, TELECOM, SIM or VARIOUS. It copies the materiel id, situation id, site fields,
 * status and dates. Campaign code, event code and comment are not carried over.
 */
package domain.output

import domain.model.central.CentralSituation
import domain.model.powerSupply.PowerSupplySituation
import domain.model.sensor.SensorSituation
import domain.model.sim.SimSituation
import domain.model.telecom.TelecomSituation
import domain.model.variousMateriel.VariousSituation
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json.{Format, Json}

/**
 * A materiel and the situation it is watched for (maintenance, or a power supply to replace).
 */
case class MonitoredMaterielOutput(materielType: String,
                                   materielId: Int,
                                   situationId: Int,
                                   siteCode: Option[Int],
                                   siteType: Option[Int],
                                   siteName: Option[String],
                                   statusCode: Option[Int],
                                   situationDate: Option[DateTime],
                                   situationEndDate: Option[DateTime])

object MonitoredMaterielOutput {
  /**
   * materielType, materielId and situationId are required JSON keys; the site, status and date
   * fields are optional.
   */
  implicit val monitoredMaterielOutputFormat: Format[MonitoredMaterielOutput] = Json.format[MonitoredMaterielOutput]

  /**
   * The materiel id comes before the situation id: idCentral goes to materielId and
   * idCentralSituation to situationId.
   */
  def toMonitoredMaterielOutputFromCentral(s: CentralSituation) = MonitoredMaterielOutput("CENTRAL", s.idCentral,
    s.idCentralSituation, s.siteCode, s.siteType, s.siteName, s.statusCode, s.situationDate, s.situationEndDate)

  def toMonitoredMaterielOutputFromSensor(s: SensorSituation) = MonitoredMaterielOutput("SENSOR", s.idSensor,
    s.idSensorSituation, s.siteCode, s.siteType, s.siteName, s.statusCode, s.situationDate, s.situationEndDate)

  /**
   * The kind tag is written with an underscore, POWER_SUPPLY, unlike the others.
   */
  def toMonitoredMaterielOutputFromPowerSupply(s: PowerSupplySituation) = MonitoredMaterielOutput("POWER_SUPPLY", s.idPowerSupply,
    s.idPowerSupplySituation, s.siteCode, s.siteType, s.siteName, s.statusCode, s.situationDate, s.situationEndDate)

  def toMonitoredMaterielOutputFromTelecom(s: TelecomSituation) = MonitoredMaterielOutput("TELECOM", s.idTelecom,
    s.idTelecomSituation, s.siteCode, s.siteType, s.siteName, s.statusCode, s.situationDate, s.situationEndDate)

  /**
   * For example, a SimSituation with idSimSituation 5 and idSim 2 becomes SIM, materiel 2,
   * situation 5.
   */
  def toMonitoredMaterielOutputFromSim(s: SimSituation) = MonitoredMaterielOutput("SIM", s.idSim,
    s.idSimSituation, s.siteCode, s.siteType, s.siteName, s.statusCode, s.situationDate, s.situationEndDate)

  /**
   * This reads idVarious and idVariousSituation, which VariousSituation.parser fills from the
   * columns id and idsituation.
   */
  def toMonitoredMaterielOutputFromVarious(s: VariousSituation) = MonitoredMaterielOutput("VARIOUS", s.idVarious,
    s.idVariousSituation, s.siteCode, s.siteType, s.siteName, s.statusCode, s.situationDate, s.situationEndDate)
}
