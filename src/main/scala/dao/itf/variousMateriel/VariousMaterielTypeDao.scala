/*
 * Declares reads and writes of various materiel types, one type id at a time or all at once.
 * Update, create and closeType also take the acting user's name, and closing a type is a separate
 * operation from deleting it. Guice binds it to AnormVariousMaterielTypeDao by default.
 */
package dao.itf.variousMateriel

import com.google.inject.ImplementedBy
import dao.anorms.variousMateriel.AnormVariousMaterielTypeDao
import domain.model.variousMateriel.VariousMaterielType

@ImplementedBy(classOf[AnormVariousMaterielTypeDao])
trait VariousMaterielTypeDao {
  def getVariousMaterielTypes(): Seq[VariousMaterielType]

  def getVariousMaterielType(typeId: Int): Option[VariousMaterielType]

  def updateVariousMaterielType(materielType: VariousMaterielType, user: String): Int

  def createVariousMaterielType(materielType: VariousMaterielType, user: String): (Int, Int)

  def deleteVariousMaterielType(typeId: Int): Int

  def closeType(typeId: Int, user: String): Int
}
