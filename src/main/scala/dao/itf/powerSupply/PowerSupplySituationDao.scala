/*
 * Declares reads and writes of power supply situations, found by power supply, situation id, event
 * or site, plus maintenance, last-situation and to-replace listings. Guice binds the trait to
 * AnormPowerSupplySituationDao. Single-row lookups return an Option, and listings return a Seq.
 */
package dao.itf.powerSupply

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.powerSupply.AnormPowerSupplySituationDao
import domain.Input.PowerSupplySituationInput
import domain.model.powerSupply.PowerSupplySituation

@ImplementedBy(classOf[AnormPowerSupplySituationDao])
trait PowerSupplySituationDao {

  def getPowerSupplySituations(idPowerSupply: Int): Seq[PowerSupplySituation]

  def getPowerSupplySituation(idPowerSupplySituation: Int): Option[PowerSupplySituation]

  def getSituationsByEvent(eventId: Int): Seq[PowerSupplySituation]

  /**
   * Overloaded with the one-argument form below, this site-and-type variant returns a Seq rather
   * than an Option.
   */
  def getLastPowerSupplySituation(idSite: Int, typeSite: Int): Seq[PowerSupplySituation]

  def getLastPowerSupplySituation(idPowerSupply: Int): Option[PowerSupplySituation]

  def getAllMaintenancePowerSupply(): Seq[PowerSupplySituation]

  def getAllLastSituation(): Seq[PowerSupplySituation]

  def getPowerSupplyToReplace(): Seq[PowerSupplySituation]

  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[PowerSupplySituation]

  def create(powerSupplySituationInput: PowerSupplySituationInput): (Int, Int)

  def update(powerSupplySituation: PowerSupplySituation): Int

  /**
   * Same as update, but runs on the caller's implicit Connection, so it can share that connection
   * with the caller's other work.
   */
  def updateWithConnection(powerSupplySituation: PowerSupplySituation)(implicit c: Connection): Int

  def delete(id: Int): Int
}
