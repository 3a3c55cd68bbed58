/*
 * Declares read-only lookups of central situations, listed all at once, by id, or by site id, with
 * Guice injecting the Anorm class named on the trait wherever the trait is requested.
 */
package dao.itf.central.assignment

import com.google.inject.ImplementedBy
import dao.anorms.central.assignment.AnormCentralHydrometryAssignmentDao
import domain.model.central.CentralSituation

@ImplementedBy(classOf[AnormCentralHydrometryAssignmentDao])
trait CentralHydrometryAssignmentDao {

  def getAll: Seq[CentralSituation]

  def get(id: Int): Option[CentralSituation]

  def getHydrometryAssignements(siteId: Int): Seq[CentralSituation]

  def getHydrometryAssignement(id: Int, siteId: Int): Option[CentralSituation]

}
