/*
 * Declares reads and writes of equipment situations, found by equipment, situation id, event or
 * site, with Guice binding the trait to the Anorm class named on it. Lookups of several rows
 * return a Seq, and lookups expecting at most one return an Option.
 */
package dao.itf.equipment

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.equipment.AnormEquipmentSituationDao
import domain.Input.EquipmentSituationInput
import domain.model.equipment.EquipmentSituation

@ImplementedBy(classOf[AnormEquipmentSituationDao])
trait EquipmentSituationDao {

  def getSituations(idEquipment: Int): Seq[EquipmentSituation]

  def getSituation(idEquipmentSituation: Int): Option[EquipmentSituation]

  def getSituationsByEvent(eventId: Int): Seq[EquipmentSituation]

  /**
   * Overloaded with the one-argument form below, this site-and-type variant returns a Seq rather
   * than an Option.
   */
  def getLastSituation(idSite: Int, typeSite: Int): Seq[EquipmentSituation]

  def getLastSituation(idEquipment: Int): Option[EquipmentSituation]

  def getAllLastSituation(): Seq[EquipmentSituation]

  def getAllAuthorizeLastSituation(code: Double, login: String): Seq[EquipmentSituation]

  def getAllMaintenance(): Seq[EquipmentSituation]

  def create(equipmentSituationInput: EquipmentSituationInput): (Int, Int)

  def update(equipmentSituation: EquipmentSituation): Int

  /**
   * Runs on the caller's implicit Connection, so it can share that connection with other work the
   * caller does.
   */
  def updateWithConnection(equipmentSituation: EquipmentSituation)(implicit c: Connection): Int

  def delete(id: Int): Int
}
