/*
 * Declares listing, lookup, creation, update, deletion and closing of power supply types, with
 * Guice binding the trait to AnormPowerSupplyTypeDao; update, create and close take a user string,
 * and delete does not.
 */
package dao.itf.powerSupply

import com.google.inject.ImplementedBy
import dao.anorms.powerSupply.AnormPowerSupplyTypeDao
import domain.model.powerSupply.PowerSupplyType

@ImplementedBy(classOf[AnormPowerSupplyTypeDao])
trait PowerSupplyTypeDao {

  def getPowerSupplyTypes(): Seq[PowerSupplyType]

  def getPowerSupplyType(typeId: Int): Option[PowerSupplyType]

  def updatePowerSupplyType(materielType: PowerSupplyType, user: String): Int

  def createPowerSupplyType(materielType: PowerSupplyType, user: String): (Int, Int)

  def deletePowerSupplyType(typeId: Int): Int

  def closeType(typeId: Int, user: String): Int

}
