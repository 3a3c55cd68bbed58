/*
 * Declares read-only lookups of equipment situations for pluviometer sites: all, by id, or by site
 * id, with Guice binding the trait to the Anorm class named in its annotation.
 */
package dao.itf.equipment.assignment

import com.google.inject.ImplementedBy
import dao.anorms.equipment.assignment.AnormEquipmentPluviometerAssignmentDao
import domain.model.equipment.EquipmentSituation

@ImplementedBy(classOf[AnormEquipmentPluviometerAssignmentDao])
trait EquipmentPluviometerAssignmentDao {

  def getAll: Seq[EquipmentSituation]

  def get(id: Int): Option[EquipmentSituation]

  def getPluviometerAssignements(siteId: Int): Seq[EquipmentSituation]

  def getPluviometerAssignement(id: Int, siteId: Int): Option[EquipmentSituation]
}
