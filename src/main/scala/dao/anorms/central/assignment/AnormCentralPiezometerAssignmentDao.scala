/*
 * Runs the same lookups as the hydrometry assignment reader, but every query is pinned to typesite
 * 1 in mat_centrales_situations. Each call borrows a connection for just that query and parses
 * rows with CentralSituation.parser, so there is no shared state and no required call order.
 */
package dao.anorms.central.assignment

import javax.inject.Inject

import anorm._
import dao.itf.central.assignment.CentralPiezometerAssignmentDao
import domain.model.central.CentralSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormCentralPiezometerAssignmentDao @Inject()(
                                                          implicit logUtil: LogUtil,
                                                          database: Database
                                                        ) extends CentralPiezometerAssignmentDao{

  override def getAll: Seq[CentralSituation] = database.withConnection { implicit connection =>
      SQL"SELECT * FROM mat_centrales_situations where typesite = 1"
        .as(CentralSituation.parser.*)
  }

  override def get(id: Int): Option[CentralSituation] = database.withConnection { implicit connection =>
      SQL"select * from mat_centrales_situations where idcentrale = $id and typesite = 1"
        .as(CentralSituation.parser.singleOpt)
  }

  /**
   * Returns every central assigned to site siteId; an unknown site gives an empty Seq, not an
   * error.
   */
  override def getPiezometerAssignements(siteId : Int) : Seq[CentralSituation] =
    database.withConnection { implicit connection =>
      SQL"select * from mat_centrales_situations where codesite = $siteId and typesite = 1"
        .as(CentralSituation.parser.*)
    }

  /**
   * Even with both keys, singleOpt still fails the parse if duplicate rows exist for that pair.
   */
  override def getPiezometerAssignement(id : Int, siteId : Int) : Option[CentralSituation] =
    database.withConnection { implicit connection =>
      SQL"select * from mat_centrales_situations where idcentrale = $id and codesite = $siteId and typesite = 1"
        .as(CentralSituation.parser.singleOpt)
    }
}
