/*
 * Piezometer counterpart of the sim assignment lookups, returning SimSituation records whole, by
 * id or per site. AnormSimPiezometerAssignmentDao is the Guice default.
 */
package dao.itf.sim.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sim.assignment.AnormSimPiezometerAssignmentDao
import domain.model.sim.SimSituation

@ImplementedBy(classOf[AnormSimPiezometerAssignmentDao])
trait SimPiezometerAssignmentDao {
  def getAll: Seq[SimSituation]
  def get(id: Int): Option[SimSituation]
  def getPiezometerAssignements(siteId: Int): Seq[SimSituation]
  def getPiezometerAssignement(id: Int, siteId: Int): Option[SimSituation]
}
