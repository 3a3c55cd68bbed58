/*
 * Declares read-only access to telecom situations as piezometer assignments: all of them, one by
 * id, those of a site, or one by id within a site. Guice defaults to
 * AnormTelecomPiezometerAssignmentDao.
 */
package dao.itf.telecom.assignment

import com.google.inject.ImplementedBy
import dao.anorms.telecom.assignment.AnormTelecomPiezometerAssignmentDao
import domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomPiezometerAssignmentDao])
trait TelecomPiezometerAssignmentDao {
  def getAll: Seq[TelecomSituation]

  def get(id: Int): Option[TelecomSituation]

  def getPiezometerAssignements(siteId: Int): Seq[TelecomSituation]

  def getPiezometerAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
