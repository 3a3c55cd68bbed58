/*
 * Declares reads and writes of telecom types. Update, create and closeType also take a user name,
 * and closing a type is a separate call from deleting it. Guice binds it to AnormTelecomTypeDao by
 * default.
 */
package dao.itf.telecom

import com.google.inject.ImplementedBy
import dao.anorms.telecom.AnormTelecomTypeDao
import domain.model.telecom.TelecomType

@ImplementedBy(classOf[AnormTelecomTypeDao])
trait TelecomTypeDao {
  def getTelecomTypes(): Seq[TelecomType]

  def getTelecomType(typeId: Int): Option[TelecomType]

  def updateTelecomType(materielType: TelecomType, user: String): Int

  def createTelecomType(materielType: TelecomType, user: String): (Int, Int)

  def deleteTelecomType(typeId: Int): Int

  def closeType(typeId: Int, user: String): Int
}
