/*
 * Contract for Sim records: listings, filtered by contributor and login, by event and date, or by
 * type, plus create, update and delete. Each write also has a form running on the caller's
 * implicit java.sql.Connection. AnormSimDao is the Guice default.
 */
package dao.itf.sim

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.sim.AnormSimDao
import domain.Input.SimInput
import domain.model.sim.Sim
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormSimDao])
trait MaterielSimDao {
  def getAllSims(): Seq[Sim]
  def getAllSims(contributorCode: Double, login: String): Seq[Sim]
  def getAllSimByEvent(id :Int, date: DateTime): Seq[Sim]
  def getSimsWithType(typeCode: Int): Seq[Sim]
  def getSim(id: Int): Option[Sim]
  def createSim(sim: SimInput): (Int, Int)
  /**
   * Uses the connection the caller supplies, so the creation can run beside the caller's other
   * statements on it.
   */
  def createSimWithConnection(sim: SimInput)(implicit c: Connection): (Int, Int)
  def updateSim(sim: Sim): Int
  def updateSimWithConnection(sim: Sim)(implicit c: Connection): Int
  def deleteSim(id: Int): Int
  def deleteSimWithConnection(id: Int)(implicit c: Connection): Int
}
