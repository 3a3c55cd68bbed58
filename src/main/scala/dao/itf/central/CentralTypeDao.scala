/*
 * Declares reads and writes of central types keyed by an Int type id. Update, create and close
 * also take the acting user's name, but delete does not. Guice binds it to AnormCentralTypeDao.
 */
package dao.itf.central

import com.google.inject.ImplementedBy
import dao.anorms.central.AnormCentralTypeDao
import domain.model.central.CentralType

@ImplementedBy(classOf[AnormCentralTypeDao])
trait CentralTypeDao {

  def getCentralTypes(): Seq[CentralType]

  def getCentralType(typeId: Int): Option[CentralType]

  def updateCentralType(materielType: CentralType, user: String): Int

  def createCentralType(materielType: CentralType, user: String): (Int, Int)

  def deleteCentralType(typeId: Int): Int

  def closeType(typeId: Int, user: String): Int

}
