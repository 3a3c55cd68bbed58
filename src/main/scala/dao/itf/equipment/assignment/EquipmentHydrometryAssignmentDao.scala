/*
 * Declares read-only lookups of equipment situations for hydrometry sites: all, by id, or by site
 * id, with Guice binding the trait to the Anorm class named in its annotation.
 */
package dao.itf.equipment.assignment

import com.google.inject.ImplementedBy
import dao.anorms.equipment.assignment.AnormEquipmentHydrometryAssignmentDao
import domain.model.equipment.EquipmentSituation

@ImplementedBy(classOf[AnormEquipmentHydrometryAssignmentDao])
trait EquipmentHydrometryAssignmentDao {

  def getAll: Seq[EquipmentSituation]

  def get(id: Int): Option[EquipmentSituation]

  def getHydrometryAssignements(siteId: Int): Seq[EquipmentSituation]

  def getHydrometryAssignement(id: Int, siteId: Int): Option[EquipmentSituation]

}
