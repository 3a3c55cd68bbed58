/*
 * Runs read-only lookups over mat_batteries_situations rows with typesite 3. Every query runs on a
 * connection that lasts only for its withConnection block, and each row is parsed by
 * PowerSupplySituation.parser.
 */
package dao.anorms.powerSupply.assignment

import javax.inject.Inject

import anorm._
import dao.itf.powerSupply.assignment.PowerSupplyQualitometerAssignmentDao
import domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormPowerSupplyQualitometerAssignmentDao @Inject()(implicit logUtil : LogUtil,
                                                          database : Database)
  extends PowerSupplyQualitometerAssignmentDao{

  override def getAll: Seq[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_batteries_situations where typesite = 3"""
      .as(PowerSupplySituation.parser.*)
  }

  override def get(id: Int): Option[PowerSupplySituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and typesite = 3"""
      .as(PowerSupplySituation.parser.singleOpt)
  }

  /**
   * Returns every row of the site with typesite 3. It gives an empty Seq when the site has none,
   * since the * parser accepts zero rows.
   */
  override def getQualitometerAssignements(siteId: Int): Seq[PowerSupplySituation] =
    database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where codesite = $siteId
                 and typesite = 3"""
      .as(PowerSupplySituation.parser.*)
  }

  /**
   * singleOpt yields None when no row has this idbatterie and codesite with typesite 3, and throws
   * when more than one does.
   */
  override def getQualitometerAssignement(id : Int, siteId: Int): Option[PowerSupplySituation] =
    database.withConnection { implicit c =>
    SQL"""select * from mat_batteries_situations where idbatterie = $id
                 and codesite = $siteId and typesite = 3"""
      .as(PowerSupplySituation.parser.singleOpt)
  }
}
