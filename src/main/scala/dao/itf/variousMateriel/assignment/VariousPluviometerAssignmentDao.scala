/*
 * Declares read-only access to various materiel situations as pluviometer assignments: all of
 * them, one by id, those of a site, or one by id within a site. Guice defaults to
 * AnormVariousPluviometerAssignmentDao.
 */
package dao.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import dao.anorms.variousMateriel.assignment.AnormVariousPluviometerAssignmentDao
import domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousPluviometerAssignmentDao])
trait VariousPluviometerAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  def getPluviometerAssignements(siteId: Int): Seq[VariousSituation]

  def getPluviometerAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
