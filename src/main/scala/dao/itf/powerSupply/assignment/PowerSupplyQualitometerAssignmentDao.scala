/*
 * Qualitometer variant of the power supply assignment lookups: a full list, a single id, a site's
 * records, or one id within a site. By default Guice binds this trait to
 * AnormPowerSupplyQualitometerAssignmentDao.
 */
package dao.itf.powerSupply.assignment

import com.google.inject.ImplementedBy
import dao.anorms.powerSupply.assignment.AnormPowerSupplyQualitometerAssignmentDao
import domain.model.powerSupply.PowerSupplySituation

@ImplementedBy(classOf[AnormPowerSupplyQualitometerAssignmentDao])
trait PowerSupplyQualitometerAssignmentDao {
  def getAll: Seq[PowerSupplySituation]
  def get(id: Int): Option[PowerSupplySituation]
  def getQualitometerAssignements(siteId: Int): Seq[PowerSupplySituation]
  def getQualitometerAssignement(id: Int, siteId: Int): Option[PowerSupplySituation]
}
