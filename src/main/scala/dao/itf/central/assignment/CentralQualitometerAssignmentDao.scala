/*
 * Declares read-only lookups of central situations for qualitometer sites: all, by id, or by site
 * id; Guice binds the trait to the Anorm class named in its annotation.
 */
package dao.itf.central.assignment

import com.google.inject.ImplementedBy
import dao.anorms.central.assignment.AnormCentralQualitometerAssignmentDao
import domain.model.central.CentralSituation

@ImplementedBy(classOf[AnormCentralQualitometerAssignmentDao])
trait CentralQualitometerAssignmentDao {

  def getAll: Seq[CentralSituation]

  def get(id: Int): Option[CentralSituation]

  def getQualitometerAssignements(siteId: Int): Seq[CentralSituation]

  def getQualitometerAssignement(id: Int, siteId: Int): Option[CentralSituation]
}
