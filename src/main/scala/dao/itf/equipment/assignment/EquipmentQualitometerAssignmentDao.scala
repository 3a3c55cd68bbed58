/*
 * Declares read-only lookups of equipment situations for qualitometer sites: all, by id, or by
 * site id, with Guice binding the trait to the Anorm class named in its annotation.
 */
package dao.itf.equipment.assignment

import com.google.inject.ImplementedBy
import dao.anorms.equipment.assignment.AnormEquipmentQualitometerAssignmentDao
import domain.model.equipment.EquipmentSituation

@ImplementedBy(classOf[AnormEquipmentQualitometerAssignmentDao])
trait EquipmentQualitometerAssignmentDao {

  def getAll: Seq[EquipmentSituation]

  def get(id: Int): Option[EquipmentSituation]

  def getQualitometerAssignements(siteId: Int): Seq[EquipmentSituation]

  def getQualitometerAssignement(id: Int, siteId: Int): Option[EquipmentSituation]
}
