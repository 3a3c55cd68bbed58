/*
 * Declares read-only lookups of equipment situations for piezometer sites: all, by id, or by site
 * id, with Guice binding the trait to the Anorm class named in its annotation.
 */
package dao.itf.equipment.assignment

import com.google.inject.ImplementedBy
import dao.anorms.equipment.assignment.AnormEquipmentPiezometerAssignmentDao
import domain.model.equipment.EquipmentSituation

@ImplementedBy(classOf[AnormEquipmentPiezometerAssignmentDao])
trait EquipmentPiezometerAssignmentDao {

  def getAll: Seq[EquipmentSituation]

  def get(id: Int): Option[EquipmentSituation]

  def getPiezometerAssignements(siteId: Int): Seq[EquipmentSituation]

  def getPiezometerAssignement(id: Int, siteId: Int): Option[EquipmentSituation]

}
