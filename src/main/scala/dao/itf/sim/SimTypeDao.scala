/*
 * Maintains SimType entries: list, fetch, create, update, delete and close. Update, create and
 * close carry the acting user's name. AnormSimTypeDao is the Guice default.
 */
package dao.itf.sim

import com.google.inject.ImplementedBy
import dao.anorms.sim.AnormSimTypeDao
import domain.model.sim.SimType

@ImplementedBy(classOf[AnormSimTypeDao])
trait SimTypeDao {
  def getSimTypes(): Seq[SimType]
  def getSimType(typeId: Int): Option[SimType]
  def updateSimType(materielType: SimType, user: String): Int
  def createSimType(materielType: SimType, user: String): (Int, Int)
  def deleteSimType(typeId: Int): Int
  def closeType(typeId: Int, user: String): Int
}
