/*
 * Declares reads and writes of power supplies, with Guice binding the trait to
 * AnormPowerSupplyDao. Each write comes in a plain form and a WithConnection form that takes an
 * implicit Connection, so callers can run several writes on one connection they hold.
 */
package dao.itf.powerSupply

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.powerSupply.AnormPowerSupplyDao
import domain.Input.PowerSupplyInput
import domain.model.powerSupply.PowerSupply
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormPowerSupplyDao])
trait MaterielPowerSupplyDao {

  def getAllPowerSupplies(): Seq[PowerSupply]

  /**
   * Overloads the no-argument listing, narrowing it by contributor code and login.
   */
  def getAllPowerSupplies(contributorCode: Double, login: String): Seq[PowerSupply]

  def getAllPowerSuppliesByEvent(id: Int, date: DateTime): Seq[PowerSupply]

  def getPowerSuppliesWithTypes(typeCode: Int): Seq[PowerSupply]

  def getPowerSupply(id: Int): Option[PowerSupply]

  def createPowerSupply(powerSupply: PowerSupplyInput): (Int, Int)

  /**
   * Takes the same input as createPowerSupply and returns the same pair, but runs on the caller's
   * connection.
   */
  def createPowerSupplyWithConnection(powerSupply: PowerSupplyInput)(implicit c: Connection): (Int, Int)

  def updatePowerSupply(powerSupply: PowerSupply): Int

  def updatePowerSupplyWithConnection(powerSupply: PowerSupply)(implicit c: Connection): Int

  def deletePowerSupply(id: Int): Int

  def deletePowerSupplyWithConnection(id: Int)(implicit c: Connection): Int
}
