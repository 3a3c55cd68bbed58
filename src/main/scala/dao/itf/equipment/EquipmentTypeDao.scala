/*
 * Declares listing, lookup, creation, update, deletion and closing of equipment types, with Guice
 * binding the trait to AnormEquipmentTypeDao; update, create and close take a user string, and
 * delete does not.
 */
package dao.itf.equipment

import com.google.inject.ImplementedBy
import dao.anorms.equipment.AnormEquipmentTypeDao
import domain.model.equipment.EquipmentType

@ImplementedBy(classOf[AnormEquipmentTypeDao])
trait EquipmentTypeDao {

  def getEquipmentTypes(): Seq[EquipmentType]

  def getEquipmentType(typeId: Int): Option[EquipmentType]

  def updateEquipmentType(materielType: EquipmentType, user: String): Int

  def createEquipmentType(materielType: EquipmentType, user: String): (Int, Int)

  def deleteEquipmentType(typeId: Int): Int

  def closeType(typeId: Int, user: String): Int

}
