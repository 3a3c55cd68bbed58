/*
 * Same shape with typesite fixed at 1: every query filters mat_sim_situations on that value and
 * parses rows through SimSituation.parser. The list methods use * and the single lookups use
 * singleOpt. No state is shared between calls, because each one opens and releases a connection
 * through database.withConnection.
 */
package dao.anorms.sim.assignment

import javax.inject.Inject

import anorm._
import dao.itf.sim.assignment.SimPiezometerAssignmentDao
import domain.model.sim.SimSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimPiezometerAssignmentDao @Inject() (implicit logUtil: LogUtil, database: Database) extends SimPiezometerAssignmentDao {
  /**
   * No paging: every typesite = 1 row is loaded into memory in one call.
   */
  override def getAll: Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_sim_situations where typesite = 1".as(SimSituation.parser.*)
  }

  /**
   * Looks up by idsim. singleOpt throws if several typesite = 1 rows share that
   * idsim, and returns None if none does.
   */
  override def get(id: Int): Option[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 1""".as(SimSituation.parser.singleOpt)
  }

  override def getPiezometerAssignements(siteId: Int): Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 1""".as(SimSituation.parser.*)
  }

  /**
   * Both idsim and codesite must match, and singleOpt throws if more than one row passes both
   * filters.
   */
  override def getPiezometerAssignement(id: Int, siteId: Int): Option[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where idsim = $id
                 and codesite = $siteId and typesite = 1""".as(SimSituation.parser.singleOpt)
  }
}
