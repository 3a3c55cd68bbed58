/*
 * Bundles the assigned materiel of each of seven kinds for one campaign, serialised to and from
 * JSON, and reads a campaign id from a request.
 */
package domain.model

import domain.model.central.CentralAssignated
import domain.model.equipment.EquipmentAssignated
import domain.model.powerSupply.PowerSupplyAssignated
import domain.model.sensor.SensorAssignated
import domain.model.sim.SimAssignated
import domain.model.telecom.TelecomAssignated
import domain.model.variousMateriel.VariousMaterielAssignated
import play.api.libs.json._

/**
 * The materiel placed on the sites of a campaign, by kind.
 */
case class MaterielCampaign(centrals: Seq[CentralAssignated],
                            sensors: Seq[SensorAssignated],
                            sims: Seq[SimAssignated],
                            telecoms: Seq[TelecomAssignated],
                            variousMateriels: Seq[VariousMaterielAssignated],
                            powerSupplies: Seq[PowerSupplyAssignated],
                            equipments: Seq[EquipmentAssignated])

object MaterielCampaign {
  /**
   * The macro needs an implicit Format in scope for each of the seven Assignated element types, or
   * this line won't compile. Each list maps to a JSON array under its field name.
   */
  implicit val materielCampaignFormat: Format[MaterielCampaign] = Json.format[MaterielCampaign]

  /**
   * Reads the campaign id from {"id": n}.
   */
  val materielCampaignIdRead: Reads[Int] = (JsPath \ "id").read[Int]
}
