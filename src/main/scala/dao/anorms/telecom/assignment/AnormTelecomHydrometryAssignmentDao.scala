/*
 * Reads rows of mat_telecom_situations limited to typesite 4, opening a connection per call and
 * mapping rows with TelecomSituation.parser. The four lookups differ only in whether they filter
 * by idtelecom, codesite or both.
 */
package dao.anorms.telecom.assignment

import javax.inject.Inject

import anorm._
import dao.itf.telecom.assignment.TelecomHydrometryAssignmentDao
import domain.model.telecom.TelecomSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormTelecomHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends TelecomHydrometryAssignmentDao {

  override def getAll: Seq[TelecomSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_telecom_situations where typesite = 4".as(TelecomSituation.parser.*)
  }

  override def get(id: Int): Option[TelecomSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 4""".as(TelecomSituation.parser.singleOpt)
  }

  override def getHydrometryAssignements(siteId: Int): Seq[TelecomSituation] = database.withConnection { implicit c =>
    // Returns all typesite 4 rows for the site in no fixed order, since no ORDER BY is given. An
    // unknown siteId yields an empty sequence.
    SQL"""select * from mat_telecom_situations where codesite = $siteId
                 and typesite = 4""".as(TelecomSituation.parser.*)
  }

  override def getHydrometryAssignement(id: Int, siteId: Int): Option[TelecomSituation] = database.withConnection { implicit c =>
    // Both keys must match, so an idtelecom that exists under another codesite gives None rather
    // than an error.
    SQL"""select * from mat_telecom_situations where idtelecom = $id
                 and typesite = 4 and codesite = $siteId""".as(TelecomSituation.parser.singleOpt)
  }

}
