/*
 * Read-only lookups of PowerSupplySituation records for hydrometry assignments: all of them, one
 * by id, or those of a site. Guice injects AnormPowerSupplyHydrometryAssignmentDao wherever this
 * trait is requested and nothing else binds it.
 */
package dao.itf.powerSupply.assignment

import com.google.inject.ImplementedBy
import dao.anorms.powerSupply.assignment.AnormPowerSupplyHydrometryAssignmentDao
import domain.model.powerSupply.PowerSupplySituation

@ImplementedBy(classOf[AnormPowerSupplyHydrometryAssignmentDao])
trait PowerSupplyHydrometryAssignmentDao {
  def getAll: Seq[PowerSupplySituation]
  def get(id: Int): Option[PowerSupplySituation]
  def getHydrometryAssignements(siteId: Int): Seq[PowerSupplySituation]
  def getHydrometryAssignement(id: Int, siteId: Int): Option[PowerSupplySituation]
}
