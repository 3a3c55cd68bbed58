/*
 * Declares the equipment store: reads of equipment alone or with its linked materiels, filtered by
 * contributor and login, event and date, or type code; creation and update from an
 * EquipmentWithMaterielsInput; deletion; and a serial-number check. Guice binds the trait to
 * AnormEquipmentDao. The update…Associated methods take an implicit Connection, so a caller can
 * run them on a connection it already holds.
 */
package dao.itf.equipment

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.equipment.AnormEquipmentDao
import domain.Input.EquipmentWithMaterielsInput
import domain.model.equipment.Equipment
import domain.output.EquipmentWithMaterielsOutput
import org.joda.time.DateTime

@ImplementedBy(classOf[AnormEquipmentDao])
trait MaterielEquipmentDao {

  def getAll(): Seq[Equipment]

  def getAllAuthorize(contributorCode: Double, login: String): Seq[Equipment]

  def getAllByEvent(id: Int, date: DateTime): Seq[EquipmentWithMaterielsOutput]

  def get(id: Int): Option[Equipment]

  def getWithMateriels(id: Int): Option[EquipmentWithMaterielsOutput]

  def getEquipmentsWithType(typeCode: Int): Seq[Equipment]

  def create(equipmentWithMateriels: EquipmentWithMaterielsInput, login: Option[String], date: Option[DateTime]): (Int, Int)

  def update(equipment: Equipment, materiels: EquipmentWithMaterielsInput, id: Int, login: Option[String], date: Option[DateTime]): Int

  /**
   * These six update…Associated methods share one signature and each returns an Option[Int]; note
   * that date comes before login here, the reverse of the order in create and update.
   */
  def updateCentralAssociated(equipment: Equipment, materiels: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Option[Int]

  def updateSensorAssociated(equipment: Equipment, materiels: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Option[Int]

  def updateSimAssociated(equipment: Equipment, materiels: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Option[Int]

  def updateVariousMaterielAssociated(equipment: Equipment, materiels: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Option[Int]

  def updateTelecomAssociated(equipment: Equipment, materiels: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Option[Int]

  def updatePowerSupplyAssociated(equipment: Equipment, materiels: EquipmentWithMaterielsInput, date: Option[DateTime], login: Option[String])(implicit c: Connection): Option[Int]

  def delete(equipment: Equipment): Int

  /**
   * Because equipmentId defaults to None, callers may leave it out and then pass no equipment id.
   */
  def isSerialNumberExist(equipmentWithMateriels: EquipmentWithMaterielsInput, equipmentId: Option[Int] = None): Int

}
