/*
 * Declares read-only lookups of central situations for pluviometer sites: all, by id, or by site
 * id; Guice binds the trait to the Anorm class named in its annotation.
 */
package dao.itf.central.assignment

import com.google.inject.ImplementedBy
import dao.anorms.central.assignment.AnormCentralPluviometerAssignmentDao
import domain.model.central.CentralSituation

@ImplementedBy(classOf[AnormCentralPluviometerAssignmentDao])
trait CentralPluviometerAssignmentDao {

  def getAll: Seq[CentralSituation]

  def get(id: Int): Option[CentralSituation]

  def getPluviometerAssignements(siteId: Int): Seq[CentralSituation]

  def getPluviometerAssignement(id: Int, siteId: Int): Option[CentralSituation]
}
