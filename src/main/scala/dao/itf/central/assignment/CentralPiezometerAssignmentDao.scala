/*
 * Declares read-only lookups of central situations for piezometer sites: all, by id, or by site
 * id; Guice binds the trait to the Anorm class named in its annotation.
 */
package dao.itf.central.assignment

import com.google.inject.ImplementedBy
import dao.anorms.central.assignment.AnormCentralPiezometerAssignmentDao
import domain.model.central.CentralSituation

@ImplementedBy(classOf[AnormCentralPiezometerAssignmentDao])
trait CentralPiezometerAssignmentDao {

  def getAll: Seq[CentralSituation]

  def get(id: Int): Option[CentralSituation]

  def getPiezometerAssignements(siteId: Int): Seq[CentralSituation]

  def getPiezometerAssignement(id: Int, siteId: Int): Option[CentralSituation]

}
