/*
 * Looks up rows of mat_telecom_situations whose typesite is 3, by telecom id, by site code or by
 * both, and parses every row with TelecomSituation.parser. Each query runs inside a connection
 * held only for that call, so methods keep no state between calls.
 */
package dao.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import dao.itf.telecom.assignment.TelecomQualitometerAssignmentDao
import domain.model.telecom.TelecomSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomQualitometerAssignmentDao  @Inject()(implicit logUtil: LogUtil, database: Database) extends TelecomQualitometerAssignmentDao {
  override def getAll: Seq[TelecomSituation] = {
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM mat_telecom_situations where typesite = 3".as(TelecomSituation.parser.*)
    }
  }

  /**
   * Returns None when no row has this idtelecom under typesite 3, while singleOpt throws if the id
   * matches several rows.
   */
  override def get(id: Int): Option[TelecomSituation] = database.withConnection {
    implicit connection =>
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 3""".as(TelecomSituation.parser.singleOpt)
  }

  override def getQualitometerAssignements(siteId: Int): Seq[TelecomSituation] = database.withConnection {
    implicit connection =>
      SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 3""".as(TelecomSituation.parser.*)
  }

  /**
   * Both id and siteId must match, so an id attached to a different site gives None rather than
   * that row.
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[TelecomSituation] = database.withConnection {
    implicit connection =>
      SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and codesite = $siteId and typesite = 3""".as(TelecomSituation.parser.singleOpt)
  }
}
