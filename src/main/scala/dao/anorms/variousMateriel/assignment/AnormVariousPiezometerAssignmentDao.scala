/*
 * Looks up rows of mat_divers_situations with typesite 1 and maps them to VariousSituation through
 * the shared parser. The lookups are all, by id, by codesite, and by id within a codesite. Each
 * query opens and closes its own connection inside withConnection, so no order of calls is
 * required.
 */
package dao.anorms.variousMateriel.assignment

import anorm._
import dao.itf.variousMateriel.assignment.VariousPiezometerAssignmentDao
import domain.model.variousMateriel.VariousSituation
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormVariousPiezometerAssignmentDao @Inject()(implicit logUtil: LogUtil,
                                              database: Database)
    extends VariousPiezometerAssignmentDao {
  override def getAll: Seq[VariousSituation] =
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM mat_divers_situations where typesite = 1"
        .as(VariousSituation.parser.*)
    }

  override def get(id: Int): Option[VariousSituation] =
    database.withConnection { implicit connection =>
      SQL"""select * from mat_divers_situations where id = $id
                 and typesite = 1""".as(
        VariousSituation.parser.singleOpt
      )
    }

  /**
   * Returns every row whose codesite equals siteId. An unknown site yields an empty Seq rather
   * than an error.
   */
  override def getPiezometerAssignements(siteId: Int): Seq[VariousSituation] =
    database.withConnection { implicit connection =>
      SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 1""".as(VariousSituation.parser.*)
    }

  override def getPiezometerAssignement(id: Int,
                                        siteId: Int): Option[VariousSituation] =
    database.withConnection { implicit connection =>
      // Both id and codesite must match, so a row under another site gives None. Duplicate matches
      // make singleOpt throw.
      SQL"""select * from mat_divers_situations where id = $id
                 and codesite = $siteId and typesite = 1""".as(
        VariousSituation.parser.singleOpt
      )
    }
}
