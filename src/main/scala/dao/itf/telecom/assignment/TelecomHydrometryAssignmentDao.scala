/*
 * Declares read-only access to telecom situations as hydrometry assignments: all of them, one by
 * id, those of a site, or one by id within a site. Guice defaults to
 * AnormTelecomHydrometryAssignmentDao.
 */
package dao.itf.telecom.assignment

import com.google.inject.ImplementedBy
import dao.anorms.telecom.assignment.AnormTelecomHydrometryAssignmentDao
import domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomHydrometryAssignmentDao])
trait TelecomHydrometryAssignmentDao {
  def getAll: Seq[TelecomSituation]

  def get(id: Int): Option[TelecomSituation]

  def getHydrometryAssignements(siteId: Int): Seq[TelecomSituation]

  def getHydrometryAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
