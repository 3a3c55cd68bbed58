/*
 * Mirrors the other assignment DAOs with typesite fixed at 2, reading mat_sim_situations rows
 * through SimSituation.parser. The methods differ only in their WHERE clauses, and each runs
 * inside its own database.withConnection block.
 */
package dao.anorms.sim.assignment

import javax.inject.Inject

import anorm._
import dao.itf.sim.assignment.SimPluviometerAssignmentDao
import domain.model.sim.SimSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimPluviometerAssignmentDao @Inject() (implicit logUtil: LogUtil, database: Database) extends SimPluviometerAssignmentDao {
  override def getAll: Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_sim_situations where typesite = 2".as(SimSituation.parser.*)
  }

  /**
   * singleOpt gives None when nothing matches and throws if several typesite = 2 rows share the
   * idsim.
   */
  override def get(id: Int): Option[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations
                 where idsim = $id and typesite = 2""".as(SimSituation.parser.singleOpt)
  }

  /**
   * Filters on codesite only: for example, siteId 7 returns each typesite = 2 row with codesite 7,
   * possibly none.
   */
  override def getPluviometerAssignements(siteId: Int): Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 2""".as (SimSituation.parser.*)
  }

  /**
   * Because codesite is also required, an idsim that exists under another site still gives None.
   */
  override def getPluviometerAssignement (id: Int, siteId: Int): Option[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where idsim = $id
                 and codesite = $siteId and typesite = 2""".as(SimSituation.parser.singleOpt)
  }
}
