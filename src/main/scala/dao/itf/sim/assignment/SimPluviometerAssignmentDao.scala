/*
 * Pluviometer variant of the sim assignment lookups over SimSituation: listed, by id or by site.
 * AnormSimPluviometerAssignmentDao is the Guice default.
 */
package dao.itf.sim.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sim.assignment.AnormSimPluviometerAssignmentDao
import domain.model.sim.SimSituation

@ImplementedBy(classOf[AnormSimPluviometerAssignmentDao])
trait SimPluviometerAssignmentDao {
  def getAll: Seq[SimSituation]
  def get(id: Int): Option[SimSituation]
  def getPluviometerAssignements(siteId: Int): Seq[SimSituation]
  def getPluviometerAssignement(id: Int, siteId: Int): Option[SimSituation]
}
