/*
 * Serves typesite 2 rows of mat_divers_situations as VariousSituation values, with the same four
 * queries as the other assignment DAOs. Each method runs a single parameterised Anorm query on a
 * connection borrowed for that call only, so the methods are independent of one another.
 */
package dao.anorms.variousMateriel.assignment

import anorm._
import dao.itf.variousMateriel.assignment.VariousPluviometerAssignmentDao
import domain.model.variousMateriel.VariousSituation
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormVariousPluviometerAssignmentDao @Inject()(implicit logUtil: LogUtil,
                                              database: Database)
    extends VariousPluviometerAssignmentDao {
  override def getAll: Seq[VariousSituation] =
    database.withConnection { implicit connection =>
      SQL"SELECT * FROM mat_divers_situations where typesite = 2"
        .as(VariousSituation.parser.*)
    }

  override def get(id: Int): Option[VariousSituation] =
    database.withConnection { implicit connection =>
      SQL"""select * from mat_divers_situations
                 where id = $id and typesite = 2""".as(VariousSituation.parser.singleOpt)
    }

  override def getPluviometerAssignements(siteId: Int): Seq[VariousSituation] =
    database.withConnection { implicit connection =>
      // siteId is compared with codesite. With the parser's * form, zero rows give an empty Seq,
      // and a row the parser cannot read fails the whole call.
      SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 2""".as(
        VariousSituation.parser.*
      )
    }

  override def getPluviometerAssignement(id: Int,
                                         siteId: Int): Option[VariousSituation] =
    database.withConnection { implicit connection =>
      // With the extra codesite filter, an id from another site returns None instead of a row.
      SQL"""select * from mat_divers_situations where id = $id
                 and codesite = $siteId and typesite = 2""".as(
        VariousSituation.parser.singleOpt
      )
    }
}
