/*
 * Reads rows of the mat_sim_situations table whose typesite is 4 and maps each one with
 * SimSituation.parser. Each method borrows its own connection from the injected Database. Anorm's
 * SQL interpolation sends id and siteId as bound parameters, not as spliced text.
 */
package dao.anorms.sim.assignment

import javax.inject.Inject

import anorm._
import dao.itf.sim.assignment.SimHydrometryAssignmentDao
import domain.model.sim.SimSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimHydrometryAssignmentDao @Inject() (implicit logUtil: LogUtil, database: Database) extends SimHydrometryAssignmentDao {
  override def getAll: Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_sim_situations where typesite = 4".as(SimSituation.parser.*)
  }

  override def get(id: Int): Option[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 4""".as(SimSituation.parser.singleOpt)
  }

  /**
   * Returns every typesite = 4 row whose codesite equals siteId, or an empty Seq when none match.
   */
  override def getHydrometryAssignements(siteId: Int): Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 4""".as(SimSituation.parser.*)
  }

  /**
   * Narrows get by also requiring codesite, so an idsim held by another site gives None.
   */
  override def getHydrometryAssignement(id: Int, siteId: Int): Option[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 4 and codesite = $siteId""".as(SimSituation.parser.singleOpt)
  }
}
