/*
 * Read-only access to PowerSupplySituation records assigned to pluviometers, either listed or
 * narrowed by id and site. When no explicit binding exists, Guice supplies
 * AnormPowerSupplyPluviometerAssignmentDao.
 */
package dao.itf.powerSupply.assignment

import com.google.inject.ImplementedBy
import dao.anorms.powerSupply.assignment.AnormPowerSupplyPluviometerAssignmentDao
import domain.model.powerSupply.PowerSupplySituation

@ImplementedBy(classOf[AnormPowerSupplyPluviometerAssignmentDao])
trait PowerSupplyPluviometerAssignmentDao {
  def getAll: Seq[PowerSupplySituation]
  def get(id: Int): Option[PowerSupplySituation]
  def getPluviometerAssignements(siteId: Int): Seq[PowerSupplySituation]
  def getPluviometerAssignement(id: Int, siteId: Int): Option[PowerSupplySituation]
}
