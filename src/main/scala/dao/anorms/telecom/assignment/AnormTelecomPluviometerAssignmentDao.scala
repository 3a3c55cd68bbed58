/*
 * Reads rows of the mat_telecom_situations table, always restricted to typesite 2, and turns each
 * row into a TelecomSituation through TelecomSituation.parser. Each method borrows a connection
 * from the injected Database for a single query and releases it on return, so calls share no state
 * and may run in any order.
 */
package dao.anorms.telecom.assignment

import javax.inject.Inject

import dao.itf.telecom.assignment.TelecomPluviometerAssignmentDao
import domain.model.telecom.TelecomSituation
import anorm._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomPluviometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database) extends TelecomPluviometerAssignmentDao {
  override def getAll: Seq[TelecomSituation] = {
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM mat_telecom_situations where typesite = 2".as(TelecomSituation.parser.*)
    }
  }

  /**
   * singleOpt yields None when no row matches and throws if more than one row has this idtelecom
   * with typesite 2.
   */
  override def get(id: Int): Option[TelecomSituation] = database.withConnection {
    implicit connection =>
      SQL"""select * from mat_telecom_situations
                 where idtelecom = $id and typesite = 2""".as(TelecomSituation.parser.singleOpt)
  }

  /**
   * The SQL interpolator binds siteId as a query parameter, and a site with no typesite 2 rows
   * gives an empty Seq.
   */
  override def getPluviometerAssignements(siteId: Int): Seq[TelecomSituation] = database.withConnection {
    implicit connection =>
      SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 2""".as(TelecomSituation.parser.*)
  }

  override def getPluviometerAssignement(id: Int, siteId: Int): Option[TelecomSituation] = database.withConnection {
    implicit connection =>
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and codesite = $siteId and typesite = 2""".as(TelecomSituation.parser.singleOpt)
  }
}
