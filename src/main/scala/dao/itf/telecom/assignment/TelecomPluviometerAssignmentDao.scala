/*
 * Declares read-only access to telecom situations as pluviometer assignments: all of them, one by
 * id, those of a site, or one by id within a site. Guice defaults to
 * AnormTelecomPluviometerAssignmentDao.
 */
package dao.itf.telecom.assignment

import com.google.inject.ImplementedBy
import dao.anorms.telecom.assignment.AnormTelecomPluviometerAssignmentDao
import domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomPluviometerAssignmentDao])
trait TelecomPluviometerAssignmentDao {
  def getAll: Seq[TelecomSituation]

  def get(id: Int): Option[TelecomSituation]

  def getPluviometerAssignements(siteId: Int): Seq[TelecomSituation]

  def getPluviometerAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
