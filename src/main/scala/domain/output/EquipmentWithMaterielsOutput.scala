/*
 * Bundles one equipment with the materiel items attached to it and gives the bundle a Play JSON
 * format, so it is read and written as one object.
 */
package domain.output

import ai.x.play.json.Jsonx
import domain.model.central.Central
import domain.model.equipment.Equipment
import domain.model.powerSupply.PowerSupply
import domain.model.sensor.Sensor
import domain.model.sim.Sim
import domain.model.telecom.Telecom
import domain.model.variousMateriel.VariousMateriel
import play.api.libs.json.Format

/**
 * Only the equipment is required; each of the six materiel slots is an Option and may be absent.
 */
case class EquipmentWithMaterielsOutput(equipment: Equipment,
                                        central: Option[Central],
                                        sensor: Option[Sensor],
                                        powerSupply: Option[PowerSupply],
                                        sim: Option[Sim],
                                        telecom: Option[Telecom],
                                        variousMateriel: Option[VariousMateriel])

/**
 * Placing the format in the companion puts it in implicit scope, so no import is needed.
 */
object EquipmentWithMaterielsOutput {
  // Reads collect every field error; writes leave out fields that serialize to JsNull
  implicit val equipmentWithMaterielsOutputFormat: Format[EquipmentWithMaterielsOutput] = Jsonx.formatCaseClass[EquipmentWithMaterielsOutput]
}
