/*
 * Declares the data-access contract for various materiel records, with the same shape as the
 * telecom contract. It lists them all, by contributor code and login, by event and date, or by
 * type code, fetches one by id, and creates, updates and deletes them. Guice binds it to
 * AnormVariousMaterielDao unless a module binds it explicitly.
 */
package dao.itf.variousMateriel

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.variousMateriel.AnormVariousMaterielDao
import domain.model.variousMateriel.VariousMateriel
import domain.Input.VariousMaterielInput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormVariousMaterielDao])
trait MaterielVariousMaterielDao {

  def getAllVariousMateriels(): Seq[VariousMateriel]

  def getAllVariousMateriels(contributorCode: Double, login: String): Seq[VariousMateriel]

  def getAllVariousMaterielByEvent(id: Int, date: DateTime): Seq[VariousMateriel]

  def getVariousMaterielsWithType(typeCode: Int): Seq[VariousMateriel]

  def getVariousMateriel(id: Int): Option[VariousMateriel]

  def createVariousMateriel(variousMateriel: VariousMaterielInput): (Int,Int)

  /**
   * Like the update and delete variants below, this takes its java.sql.Connection implicitly from
   * the caller, so it can share a connection with other calls the caller groups together.
   */
  def createVariousMaterielWithConnection(variousMateriel: VariousMaterielInput)(implicit c: Connection): (Int,Int)

  def updateVariousMateriel(variousMateriel: VariousMateriel): Int

  def updateVariousMaterielWithConnection(variousMateriel: VariousMateriel)(implicit c: Connection): Int

  def deleteVariousMateriel(id: Int): Int

  def deleteVariousMaterielWithConnection(id: Int)(implicit c: Connection): Int
}
