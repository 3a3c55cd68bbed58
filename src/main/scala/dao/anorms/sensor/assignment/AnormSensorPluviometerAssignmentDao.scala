/*
 * Third variant of the same query set, fixed on typesite = 2: each call borrows a connection,
 * selects from mat_capteurs_situations and parses rows through SensorSituation.parser. Results are
 * returned as Seq or Option depending on whether one row is expected.
 */
package dao.anorms.sensor.assignment

import javax.inject.Inject

import play.api.db.Database
import fr.aquasys.rabbitmq.util.LogUtil
import anorm._
import dao.itf.sensor.assignment.SensorPluviometerAssignmentDao
import domain.model.sensor.SensorSituation

class AnormSensorPluviometerAssignmentDao @Inject()(implicit logUtil:LogUtil, database: Database)
  extends SensorPluviometerAssignmentDao {

  /**
   * Only typesite filters this query, so the result can hold several rows for the same idcapteur
   * or codesite, in whatever order the database returns them.
   */
  override def getAll: Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_capteurs_situations where typesite = 2".as(SensorSituation.parser.*)
  }

  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations
                 where idcapteur = $id and typesite = 2""".as(SensorSituation.parser.singleOpt)
  }

  override def getPluviometerAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 2""".as(SensorSituation.parser.*)
  }

  /**
   * Matching both idcapteur and codesite, singleOpt yields None if nothing matches and raises an
   * error if more than one row shares that pair.
   */
  override def getPluviometerAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and codesite = $siteId and typesite = 2""".as(SensorSituation.parser.singleOpt)
  }
}
