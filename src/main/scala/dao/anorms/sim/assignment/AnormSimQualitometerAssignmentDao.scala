/*
 * Reads rows of mat_sim_situations limited to typesite 3. Each method borrows a database
 * connection for a single query, maps rows with SimSituation.parser and keeps no state between
 * calls.
 */
package dao.anorms.sim.assignment

import javax.inject.Inject

import anorm._
import dao.itf.sim.assignment.SimQualitometerAssignmentDao
import domain.model.sim.SimSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimQualitometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends SimQualitometerAssignmentDao {

  /**
   * Returns every typesite 3 row, or an empty sequence rather than None when there are none.
   */
  override def getAll: Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_sim_situations where typesite = 3".as(SimSituation.parser.*)
  }

  override def get(id: Int): Option[SimSituation] = database.withConnection { implicit c =>
    // The Anorm interpolator binds id as a statement parameter. singleOpt gives None when no row
    // matches and throws if several typesite 3 rows share this idsim.
    SQL"""select * from mat_sim_situations where idsim = $id
                 and typesite = 3""".as(SimSituation.parser.singleOpt)
  }

  override def getQualitometerAssignements(siteId: Int): Seq[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where codesite = $siteId
                 and typesite = 3""".as(SimSituation.parser.*)
  }

  override def getQualitometerAssignement(id: Int, siteId: Int): Option[SimSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_sim_situations where idsim = $id
                 and codesite = $siteId and typesite = 3""".as(SimSituation.parser.singleOpt)
  }

}
