/*
 * Declares read-only access to telecom situations as qualitometer assignments: all of them, one by
 * id, those of a site, or one by id within a site. Guice defaults to
 * AnormTelecomQualitometerAssignmentDao.
 */
package dao.itf.telecom.assignment

import com.google.inject.ImplementedBy
import dao.anorms.telecom.assignment.AnormTelecomQualitometerAssignmentDao
import domain.model.telecom.TelecomSituation

@ImplementedBy(classOf[AnormTelecomQualitometerAssignmentDao])
trait TelecomQualitometerAssignmentDao {
  def getAll: Seq[TelecomSituation]

  def get(id: Int): Option[TelecomSituation]

  def getQualitometerAssignements(siteId: Int): Seq[TelecomSituation]

  def getQualitometerAssignement(id: Int, siteId: Int): Option[TelecomSituation]
}
