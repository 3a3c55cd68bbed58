/*
 * Runs one parameterised query per call on mat_telecom_situations, limited to typesite 1, inside
 * its own connection, and parses rows with TelecomSituation.parser.
 */
package dao.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import dao.itf.telecom.assignment.TelecomPiezometerAssignmentDao
import domain.model.telecom.TelecomSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends TelecomPiezometerAssignmentDao {

  override def getAll: Seq[TelecomSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_telecom_situations where typesite = 1".as(TelecomSituation.parser.*)
  }

  override def get(id: Int): Option[TelecomSituation] = database.withConnection { implicit c =>
    // singleOpt returns None when no typesite 1 row has this idtelecom and throws if more than one
    // does.
    SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 1""".as(TelecomSituation.parser.singleOpt)
  }

  override def getPiezometerAssignements(siteId: Int): Seq[TelecomSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 1""".as(TelecomSituation.parser.*)
  }

  override def getPiezometerAssignement(id: Int, siteId: Int): Option[TelecomSituation] = database.withConnection { implicit c =>
    // Unlike get, this also requires codesite to equal siteId, so an idtelecom attached to another
    // site yields None.
    SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and codesite = $siteId and typesite = 1""".as(TelecomSituation.parser.singleOpt)
  }

}
