/*
 * Reads mat_batteries_situations rows with typesite 4 and parses each one as PowerSupplySituation.
 * Every method runs one parameterised query on a connection borrowed from the injected Database
 * for that call only.
 */
package dao.anorms.powerSupply.assignment

import javax.inject.Inject

import anorm._
import dao.itf.powerSupply.assignment.PowerSupplyHydrometryAssignmentDao
import domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormPowerSupplyHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
    extends PowerSupplyHydrometryAssignmentDao {

  override def getAll: Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_batteries_situations where typesite = 4""".as(PowerSupplySituation.parser.*)
  }

  /**
   * Keyed on idbatterie. Because of singleOpt, zero matching rows give None, and two or more rows
   * for the same battery raise an error instead of returning one of them.
   */
  override def get(id: Int): Option[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and typesite = 4""".as(PowerSupplySituation.parser.singleOpt)
  }

  /**
   * Lists all typesite 4 battery rows whose codesite equals siteId. An unknown site gives an empty
   * Seq, not an error.
   */
  override def getHydrometryAssignements(siteId: Int): Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations
                 where codesite = $siteId and typesite = 4""".as(PowerSupplySituation.parser.*)
  }

  /**
   * Both ids are bound as parameters. This returns None when the battery is not assigned to that
   * site.
   */
  override def getHydrometryAssignement(id: Int, siteId: Int): Option[PowerSupplySituation] = database.withConnection {
    implicit c =>
      SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and codesite = $siteId and typesite = 4""".as(PowerSupplySituation.parser.singleOpt)
  }

}
