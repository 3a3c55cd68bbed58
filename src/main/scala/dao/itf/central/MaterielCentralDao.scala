/*
 * Declares access to centrals: listing all of them, by contributor code and login, by station and
 * date, or by type, plus create, update and delete. Guice binds it to AnormCentralDao.
 */
package dao.itf.central

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.central.AnormCentralDao
import domain.Input.CentralInput
import domain.model.central.Central
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormCentralDao])
trait MaterielCentralDao {

  def getAllCentrals(): Seq[Central]

  def getAllCentrals(contributorCode: Double, login: String): Seq[Central]

  def getAllCentralByEvent(stationId: Int, date: DateTime): Seq[Central]

  def getCentralsWithType(typeCode: Int): Seq[Central]

  def getCentral(id: Int): Option[Central]

  def createCentral(central: CentralInput): (Int, Int)

  /**
   * Each WithConnection variant mirrors its plain counterpart but uses the caller's implicit
   * Connection, so several writes can run on one connection.
   */
  def createCentralWithConnection(central: CentralInput)(implicit c: Connection): (Int, Int)

  def updateCentral(central: Central): Int

  def updateCentralWithConnection(central: Central)(implicit c: Connection): Int

  def deleteCentral(id: Int): Int

  def deleteCentralWithConnection(id: Int)(implicit c: Connection): Int

  /**
   * Has no variant without a connection, so callers must already hold a Connection to use it.
   */
  def setCentralUpdateDateAndLogin(centralId: Int, user: String)(implicit c: Connection): Int
}
