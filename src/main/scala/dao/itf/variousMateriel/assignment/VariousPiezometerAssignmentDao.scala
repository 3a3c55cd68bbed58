/*
 * Declares read-only access to various materiel situations as piezometer assignments: all of them,
 * one by id, those of a site, or one by id within a site. Guice defaults to
 * AnormVariousPiezometerAssignmentDao.
 */
package dao.itf.variousMateriel.assignment

import com.google.inject.ImplementedBy
import dao.anorms.variousMateriel.assignment.AnormVariousPiezometerAssignmentDao
import domain.model.variousMateriel.VariousSituation

@ImplementedBy(classOf[AnormVariousPiezometerAssignmentDao])
trait VariousPiezometerAssignmentDao {
  def getAll: Seq[VariousSituation]

  def get(id: Int): Option[VariousSituation]

  def getPiezometerAssignements(siteId: Int): Seq[VariousSituation]

  def getPiezometerAssignement(id: Int, siteId: Int): Option[VariousSituation]
}
