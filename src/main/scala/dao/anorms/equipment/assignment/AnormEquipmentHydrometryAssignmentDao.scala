package dao.anorms.equipment.assignment

import javax.inject.Inject

import anorm._
import dao.itf.equipment.assignment.EquipmentHydrometryAssignmentDao
import domain.model.equipment.EquipmentSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormEquipmentHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
    extends EquipmentHydrometryAssignmentDao {

  /**
   * Every query keeps typesite = 4 so rows of other site types sharing this table are left out;
   * any new query needs the same filter.
   */
  override def getAll: Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_equipements_situations where typesite = 4""".as(EquipmentSituation.parser.*)
  }

  /**
   * singleOpt yields None for no row and throws on more than one, so each equipment may have at
   * most one typesite-4 row.
   */
  override def get(id: Int): Option[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 4""".as(EquipmentSituation.parser.singleOpt)
  }

  override def getHydrometryAssignements(siteId: Int): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 4""".as(EquipmentSituation.parser.*)
  }

  override def getHydrometryAssignement(id: Int, siteId: Int): Option[EquipmentSituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and codesite = $siteId and typesite = 4""".as(EquipmentSituation.parser.singleOpt)
    }

}
