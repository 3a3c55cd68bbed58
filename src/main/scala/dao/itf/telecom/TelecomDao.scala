/*
 * Declares the data-access contract for telecom records. It lists them all, by contributor code
 * and login, by event and date, or by type code, fetches one by id, and creates, updates and
 * deletes them. Guice binds it to AnormTelecomDao unless a module binds it explicitly.
 */
package dao.itf.telecom

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.telecom.AnormTelecomDao
import domain.model.telecom.Telecom
import domain.Input.TelecomInput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormTelecomDao])
trait TelecomDao {

  def getAll(): Seq[Telecom]

  def getAll(contributorCode: Double, login: String): Seq[Telecom]

  def getAllByEvent(id: Int, date: DateTime): Seq[Telecom]

  def getTelecomsWithType(typeCode: Int): Seq[Telecom]

  def get(id: Int): Option[Telecom]

  def createTelecom(telecom: TelecomInput): (Int,Int)

  /**
   * The WithConnection variants take the java.sql.Connection implicitly from the caller, so
   * several writes can run on one connection the caller manages.
   */
  def createTelecomWithConnection(telecom: TelecomInput)(implicit c: Connection): (Int,Int)

  def updateTelecom(telecom: Telecom): Int

  def updateTelecomWithConnection(telecom: Telecom)(implicit c: Connection): Int

  def deleteTelecom(id: Int): Int

  def deleteTelecomWithConnection(id: Int)(implicit c: Connection): Int
}
