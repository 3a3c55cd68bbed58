/*
 * Declares reads and writes of materiel types, most of them scoped by a field string, and Guice
 * binds it to AnormMaterielTypeDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.anorms.AnormMaterielTypeDao
import domain.Input.MaterielTypeInput
import domain.model.MaterielType

@ImplementedBy(classOf[AnormMaterielTypeDao])
trait MaterielTypeDao {

  def getAll: Seq[MaterielType]

  /**
   * The one-argument form returns every type under the field as a Seq, while the overload below
   * returns at most one.
   */
  def get(field: String): Seq[MaterielType]

  def get(field: String, code: Int): Option[MaterielType]

  def update(materielType: MaterielType): Int

  def create(materielTypeInput: MaterielTypeInput, field: String): (Int, Int)

  def delete(field: String, code: Int): Int

  def closeType(field: String, code: Int): Int

}
