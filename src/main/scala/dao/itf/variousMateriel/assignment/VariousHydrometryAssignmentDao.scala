/*
 * Declares read-only access to various materiel situations as hydrometry assignments: all of them,
 * one by id, those of a site, or one by id within a site. Guice defaults to
 * AnormVariousHydrometryAssignmentDao.
 */
package dao.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import dao.anorms.variousMateriel.assignment.AnormVariousHydrometryAssignmentDao
import domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousHydrometryAssignmentDao])
trait VariousHydrometryAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  def getHydrometryAssignements(siteId: Int): Seq[VariousSituation]

  def getHydrometryAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
