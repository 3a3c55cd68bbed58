/*
 * Declares read-only access to various materiel situations as qualitometer assignments: all of
 * them, one by id, those of a site, or one by id within a site. Guice defaults to
 * AnormVariousQualitometerAssignmentDao.
 */
package dao.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import dao.anorms.variousMateriel.assignment.AnormVariousQualitometerAssignmentDao
import domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousQualitometerAssignmentDao])
trait VariousQualitometerAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  def getQualitometerAssignements(siteId: Int): Seq[VariousSituation]

  def getQualitometerAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
