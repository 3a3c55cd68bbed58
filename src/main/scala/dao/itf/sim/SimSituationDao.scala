/*
 * Queries SimSituation records per sim, by id, by event, or by site id and type, including
 * latest-only views, and creates, updates or deletes them. AnormSimSituationDao is the Guice
 * default.
 */
package dao.itf.sim

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.sim.AnormSimSituationDao
import domain.Input.SimSituationInput
import domain.model.sim.SimSituation

@ImplementedBy(classOf[AnormSimSituationDao])
trait SimSituationDao {
  def getSimSituations(idSim: Int): Seq[SimSituation]
  def getSimSituation(idSimSituation: Int): Option[SimSituation]
  def getSituationsByEvent(eventId: Int): Seq[SimSituation]
  /**
   * The site overload returns a Seq, whereas the overload on a sim id below yields an Option.
   */
  def getLastSimSituation(idSite: Int, typeSite: Int): Seq[SimSituation]
  def getLastSimSituation(idSim: Int): Option[SimSituation]
  def getAllLastSituation(): Seq[SimSituation]
  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[SimSituation]
  def getAllMaintenanceSim(): Seq[SimSituation]
  def create(simSituationInput: SimSituationInput): (Int, Int)
  def update(simSituation: SimSituation): Int
  /**
   * Only update offers a variant on the caller's implicit Connection here; create and delete do
   * not.
   */
  def updateWithConnection(simSituation: SimSituation)(implicit c: Connection): Int
  def delete(id: Int): Int
}
