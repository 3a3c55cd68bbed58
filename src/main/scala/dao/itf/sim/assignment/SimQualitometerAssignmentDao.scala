/*
 * Qualitometer variant of the sim assignment lookups over SimSituation: all, by id, by site, or an
 * id in a site. AnormSimQualitometerAssignmentDao is the Guice default.
 */
package dao.itf.sim.assignment

import com.google.inject.ImplementedBy
import dao.anorms.sim.assignment.AnormSimQualitometerAssignmentDao
import domain.model.sim.SimSituation

@ImplementedBy(classOf[AnormSimQualitometerAssignmentDao])
trait SimQualitometerAssignmentDao {
  def getAll: Seq[SimSituation]
  def get(id: Int): Option[SimSituation]
  def getQualitometerAssignements(siteId: Int): Seq[SimSituation]
  def getQualitometerAssignement(id: Int, siteId: Int): Option[SimSituation]
}
