/*
 * Serves read-only lookups over mat_centrales_situations, with every query restricted to rows
 * whose typesite is 4. Each method opens its own connection through database.withConnection and
 * maps rows with CentralSituation.parser. Lookups can key on the central id, the site code, or
 * both. The interpolated values go to the database as bound parameters, not as pieces of the SQL
 * text.
 */
package dao.anorms.central.assignment

import javax.inject.Inject

import anorm._
import dao.itf.central.assignment.CentralHydrometryAssignmentDao
import domain.model.central.CentralSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormCentralHydrometryAssignmentDao @Inject()(
                                                          implicit logUtil: LogUtil,
                                                          database: Database
                                                        ) extends CentralHydrometryAssignmentDao{

  override def getAll: Seq[CentralSituation] = database.withConnection { implicit connection =>
      SQL"SELECT * FROM mat_centrales_situations where typesite = 4"
        .as(CentralSituation.parser.*)
  }

  /**
   * singleOpt yields None when no row matches, and makes the parse fail if one central has several
   * typesite 4 rows.
   */
  override def get(id: Int): Option[CentralSituation] = database.withConnection { implicit connection =>
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and typesite = 4""".as(CentralSituation.parser.singleOpt)
  }

  override def getHydrometryAssignements(siteId : Int) : Seq[CentralSituation] =
    database.withConnection { implicit connection =>
      SQL"""select * from mat_centrales_situations where codesite = $siteId
                 and typesite = 4""".as(CentralSituation.parser.*)
    }

  override def getHydrometryAssignement(id : Int, siteId : Int) : Option[CentralSituation] =
    database.withConnection { implicit connection =>
      SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and typesite = 4 and codesite = $siteId""".as(CentralSituation.parser.singleOpt)
    }
}
