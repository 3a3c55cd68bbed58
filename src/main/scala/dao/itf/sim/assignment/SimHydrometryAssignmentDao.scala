/*
 * Read-only SimSituation lookups for hydrometry assignments: all, by id, by site, or by id within
 * a site. AnormSimHydrometryAssignmentDao is the Guice default.
 */
package dao.itf.sim.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sim.assignment.AnormSimHydrometryAssignmentDao
import domain.model.sim.SimSituation

@ImplementedBy(classOf[AnormSimHydrometryAssignmentDao])
trait SimHydrometryAssignmentDao {
  def getAll: Seq[SimSituation]
  def get(id: Int): Option[SimSituation]
  def getHydrometryAssignements(siteId: Int): Seq[SimSituation]
  def getHydrometryAssignement(id: Int, siteId: Int): Option[SimSituation]
}
