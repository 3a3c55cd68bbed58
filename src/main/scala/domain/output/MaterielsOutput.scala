package domain.output

import domain.model.central.Central
import domain.model.powerSupply.PowerSupply
import domain.model.sensor.Sensor
import domain.model.sim.Sim
import domain.model.telecom.Telecom
import domain.model.variousMateriel.VariousMateriel
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * The materiel of every kind installed at a station at one date.
 */
case class MaterielsOutput(centrals: Seq[Central],
                           sensors: Seq[Sensor],
                           powerSupplies: Seq[PowerSupply],
                           telecoms: Seq[Telecom],
                           sims: Seq[Sim],
                           equipments: Seq[EquipmentWithMaterielsOutput],
                           variousMateriels: Seq[VariousMateriel])

object MaterielsOutput {
  implicit val materielsOutputFormat: Format[MaterielsOutput] = Json.format[MaterielsOutput]

  /**
   * The station id and the event date (milliseconds since the epoch).
   */
  val eventMaterielReads: Reads[(Int, Long)] = ((JsPath \ "id").read[Int] and (JsPath \ "date").read[Long]).tupled
}
