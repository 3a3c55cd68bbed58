package dao.anorms.equipment.assignment

import javax.inject.Inject

import anorm._
import dao.itf.equipment.assignment.EquipmentPiezometerAssignmentDao
import domain.model.equipment.EquipmentSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormEquipmentPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
    extends EquipmentPiezometerAssignmentDao {

  /**
   * Every query keeps typesite = 1 so rows of other site types sharing this table are left out;
   * any new query needs the same filter.
   */
  override def getAll: Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_equipements_situations where typesite = 1""".as(EquipmentSituation.parser.*)
  }

  /**
   * singleOpt yields None for no row and throws on more than one, so each equipment may have at
   * most one typesite-1 row.
   */
  override def get(id: Int): Option[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_equipements_situations where idequipement = $id
                 and typesite = 1""".as(EquipmentSituation.parser.singleOpt)
  }

  override def getPiezometerAssignements(siteId: Int): Seq[EquipmentSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_equipements_situations where codesite = $siteId
                 and typesite = 1""".as(EquipmentSituation.parser.*)
  }

  override def getPiezometerAssignement(id: Int, siteId: Int): Option[EquipmentSituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements_situations where idequipement = $id
                 and codesite = $siteId and typesite = 1""".as(EquipmentSituation.parser.singleOpt)
    }

}
