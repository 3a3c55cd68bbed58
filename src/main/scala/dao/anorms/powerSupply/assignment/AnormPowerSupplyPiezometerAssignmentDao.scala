/*
 * Queries mat_batteries_situations restricted to typesite 1 and parses each row as
 * PowerSupplySituation. Each method opens and releases its own connection through the injected
 * Database, so calls need no ordering.
 */
package dao.anorms.powerSupply.assignment

import javax.inject.Inject

import anorm._
import dao.itf.powerSupply.assignment.PowerSupplyPiezometerAssignmentDao
import domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormPowerSupplyPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
    extends PowerSupplyPiezometerAssignmentDao {

  override def getAll: Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_batteries_situations where typesite = 1""".as(PowerSupplySituation.parser.*)
  }

  /**
   * id is compared with idbatterie. singleOpt yields None for no row and fails if that battery has
   * more than one typesite 1 row.
   */
  override def get(id: Int): Option[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where idbatterie = $id and typesite = 1""".as(
      PowerSupplySituation.parser.singleOpt)
  }

  /**
   * Returns every typesite 1 battery row for the codesite, or an empty Seq when there are none.
   */
  override def getPiezometerAssignements(siteId: Int): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where codesite = $siteId and typesite = 1""".as(
      PowerSupplySituation.parser.*)
  }

  /**
   * Combines both filters. More than one matching row makes singleOpt fail rather than pick one.
   */
  override def getPiezometerAssignement(id: Int, siteId: Int): Option[PowerSupplySituation] = database.withConnection {
    implicit c =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id and codesite = $siteId and typesite = 1""".as(
        PowerSupplySituation.parser.singleOpt)
  }

}
