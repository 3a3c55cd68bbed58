/*
 * Declares access to central situations: reads by central, situation, event, or site with site
 * type, maintenance and latest-situation lists, plus create, update and delete. Guice binds it to
 * AnormCentralSituationDao.
 */
package dao.itf.central

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.central.AnormCentralSituationDao
import domain.Input.CentralSituationInput
import domain.model.central.CentralSituation

@ImplementedBy(classOf[AnormCentralSituationDao])
trait CentralSituationDao {

  def getCentralSituations(idCentral: Int): Seq[CentralSituation]

  def getCentralSituation(idCentralSituation: Int): Option[CentralSituation]

  def getSituationsByEvent(eventId: Int): Seq[CentralSituation]

  /**
   * This overload, by site id and site type, returns a Seq, while the one below, by central id
   * alone, returns an Option.
   */
  def getLastCentralSituation(idSite: Int, typeSite: Int): Seq[CentralSituation]

  def getLastCentralSituation(idCentral: Int): Option[CentralSituation]

  def getAllMaintenanceCentral(): Seq[CentralSituation]

  def getAllLastSituation(): Seq[CentralSituation]

  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[CentralSituation]

  def create(centralSituationInput: CentralSituationInput): (Int, Int)

  def update(centralSituation: CentralSituation): Int

  /**
   * Takes the same input as update but runs on the caller's implicit Connection, so it can share
   * that connection with other calls.
   */
  def updateWithConnection(centralSituation: CentralSituation)(implicit c: Connection): Int

  def delete(id: Int): Int

}
