/*
 * Reads rows of mat_divers_situations whose typesite is 4 and turns each into a VariousSituation
 * through its parser. Each method borrows its own connection from the injected Play Database and
 * releases it once the query returns, so calls share no state and may run in any order.
 */
package dao.anorms.variousMateriel.assignment

import anorm._
import dao.itf.variousMateriel.assignment.VariousHydrometryAssignmentDao
import domain.model.variousMateriel.VariousSituation
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormVariousHydrometryAssignmentDao @Inject()(implicit logUtil: LogUtil,
                                              database: Database)
    extends VariousHydrometryAssignmentDao {
  override def getAll: Seq[VariousSituation] =
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM mat_divers_situations where typesite = 4"
        .as(VariousSituation.parser.*)
    }

  override def get(id: Int): Option[VariousSituation] =
    database.withConnection { implicit connection =>
      // Anorm binds $id as a query parameter. singleOpt gives None when no row matches, and it
      // fails if more than one row has this id with typesite 4.
      SQL"""select * from mat_divers_situations where id = $id
                 and typesite = 4""".as(VariousSituation.parser.singleOpt)
    }

  override def getHydrometryAssignements(siteId: Int): Seq[VariousSituation] =
    database.withConnection { implicit connection =>
      // An empty Seq means the site has no rows of this type, not that the site is missing.
      SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 4""".as(VariousSituation.parser.*)
    }

  override def getHydrometryAssignement(id: Int,
                                        siteId: Int): Option[VariousSituation] =
    database.withConnection { implicit connection =>
      SQL"""select * from mat_divers_situations where id = $id
                 and typesite = 4 and codesite = $siteId""".as(
        VariousSituation.parser.singleOpt
      )
    }
}
