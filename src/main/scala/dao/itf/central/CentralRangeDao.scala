/*
 * Declares one read, the ranges of a central by its Int id, bound by Guice to
 * AnormCentralRangeDao.
 */
package dao.itf.central

import com.google.inject.ImplementedBy
import dao.anorms.central.AnormCentralRangeDao
import domain.model.central.CentralRange

@ImplementedBy(classOf[AnormCentralRangeDao])
trait CentralRangeDao {
  def getCentralRange(idCentral: Int): Seq[CentralRange]
}
