/*
 * Reads rows of mat_batteries_situations whose typesite is 2, and never writes any. Each method
 * borrows its own connection from the injected Database and maps rows through
 * PowerSupplySituation.parser. No state is kept between calls, so the methods can be called in any
 * order.
 */
package dao.anorms.powerSupply.assignment

import javax.inject.Inject

import anorm._
import dao.itf.powerSupply.assignment.PowerSupplyPluviometerAssignmentDao
import domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormPowerSupplyPluviometerAssignmentDao @Inject()(implicit logUtil : LogUtil,
                                                database : Database)
  extends PowerSupplyPluviometerAssignmentDao{

  override def getAll: Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_batteries_situations where typesite = 2"""
      .as(PowerSupplySituation.parser.*)
  }

  /**
   * The interpolated values are bound as statement parameters. singleOpt gives None when no row
   * matches idbatterie and throws if several rows match.
   */
  override def get(id: Int): Option[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and typesite = 2"""
      .as(PowerSupplySituation.parser.singleOpt)
  }

  override def getPluviometerAssignements(siteId: Int): Seq[PowerSupplySituation] =
    database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where codesite = $siteId
                 and typesite = 2"""
      .as(PowerSupplySituation.parser.*)
  }

  /**
   * Narrows the lookup to both idbatterie and codesite, so an id that belongs to another site
   * yields None.
   */
  override def getPluviometerAssignement(id : Int, siteId: Int): Option[PowerSupplySituation] =
    database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and codesite = $siteId and typesite = 2"""
      .as(PowerSupplySituation.parser.singleOpt)
  }
}
