/*
 * Piezometer counterpart of the hydrometry assignment lookups, returning PowerSupplySituation
 * records whole, by id or by site. Without another binding, Guice resolves this trait to
 * AnormPowerSupplyPiezometerAssignmentDao.
 */
package dao.itf.powerSupply.assignment

import com.google.inject.ImplementedBy
import dao.anorms.powerSupply.assignment.AnormPowerSupplyPiezometerAssignmentDao
import domain.model.powerSupply.PowerSupplySituation

@ImplementedBy(classOf[AnormPowerSupplyPiezometerAssignmentDao])
trait PowerSupplyPiezometerAssignmentDao {
  def getAll: Seq[PowerSupplySituation]
  def get(id: Int): Option[PowerSupplySituation]
  def getPiezometerAssignements(siteId: Int): Seq[PowerSupplySituation]
  def getPiezometerAssignement(id: Int, siteId: Int): Option[PowerSupplySituation]
}
