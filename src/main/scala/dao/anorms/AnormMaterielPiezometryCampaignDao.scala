/*
 * Gathers, for one piezometry campaign, each piece of equipment currently placed at one of that
 * campaign's sites. One connection runs seven queries in turn, one per equipment kind. Each query
 * joins the equipment table to its situation history and keeps only open situations at the
 * campaign's sites. Each result set is parsed with its assignated row parser, and the seven lists
 * are bundled into one MaterielCampaign.
 */
package dao.anorms

import javax.inject.Inject

import dao.itf.MaterielPiezometryCampaignDao
import domain.model.central.CentralAssignated
import domain.model.sensor.SensorAssignated
import domain.model.sim.SimAssignated
import domain.model.telecom.TelecomAssignated
import domain.model.variousMateriel.VariousMaterielAssignated
import domain.model.powerSupply.PowerSupplyAssignated
import domain.model.equipment.EquipmentAssignated
import domain.model.MaterielCampaign
import play.api.db.Database
import anorm._
import fr.aquasys.rabbitmq.util.LogUtil

class AnormMaterielPiezometryCampaignDao @Inject() (implicit logUtil: LogUtil, database: Database) extends MaterielPiezometryCampaignDao {

  /**
   * The connection is borrowed only for this block and handed back when it returns, and all seven
   * queries below run on it as the implicit c.
   */
  override def getPiezometryCampaignMateriels(idCampaign: Double) : MaterielCampaign = database.withConnection{ implicit c =>
    // Anorm's SQL interpolation sends idCampaign as a bound parameter, not as spliced text.
    // Although the join is a left join, the codesite filter drops any materiel with no situation
    // row, because its null codesite never matches the subquery. A materiel with two open
    // situations yields two rows.
    val centrals = SQL"""select mat_centrales.*, codesite, datesituation from mat_centrales left join mat_centrales_situations on mat_centrales_situations.idcentrale=mat_centrales.idcentrale
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = ${idCampaign}
          )""".as(CentralAssignated.parser.*)
    val sensors = SQL"""select mat_capteurs.*, codesite, datesituation from mat_capteurs left join mat_capteurs_situations on mat_capteurs_situations.idcapteur=mat_capteurs.idcapteur
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = ${idCampaign}
          )""".as(SensorAssignated.parser.*)
    val sims = SQL"""select mat_sim.*, codesite, datesituation from mat_sim left join mat_sim_situations on mat_sim_situations.idsim=mat_sim.idsim
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = ${idCampaign}
          )""".as(SimAssignated.parser.*)
    val telecoms = SQL"""select mat_telecom.*, codesite, datesituation from mat_telecom left join mat_telecom_situations on mat_telecom_situations.idtelecom=mat_telecom.idtelecom
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = ${idCampaign}
          )""".as(TelecomAssignated.parser.*)
    // Unlike the other six tables, various materiel joins its situations on a column named id.
    val variousMateriels = SQL"""select mat_divers.*, codesite, datesituation from mat_divers left join mat_divers_situations on mat_divers_situations.id=mat_divers.id
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = ${idCampaign}
          )""".as(VariousMaterielAssignated.parser.*)
    val powerSupplies = SQL"""select mat_batteries.*, codesite, datesituation from mat_batteries left join mat_batteries_situations on mat_batteries_situations.idbatterie=mat_batteries.idbatterie
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = ${idCampaign}
          )""".as(PowerSupplyAssignated.parser.*)
    val equipments = SQL"""select mat_equipements.*, codesite, datesituation from mat_equipements left join mat_equipements_situations on mat_equipements_situations.idequipement=mat_equipements.idequipement
          where datefinsituation isnull and codesite in (
            select codesite from campagnes_sites where codecampagne = ${idCampaign}
          )""".as(EquipmentAssignated.parser.*)

    // The arguments must follow the order of the MaterielCampaign constructor. An unknown campaign
    // or one with no sites gives seven empty lists, not an error, since the list parsers accept
    // zero rows.
    new MaterielCampaign(centrals, sensors, sims, telecoms, variousMateriels, powerSupplies, equipments)
  }
}
