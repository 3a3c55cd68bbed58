/*
 * Same read-only pattern for typesite = 1: each method opens a connection, runs one filtered
 * select on mat_capteurs_situations and parses rows with SensorSituation.parser. Methods differ
 * only in whether they also match idcapteur, codesite or both.
 */
package dao.anorms.sensor.assignment

import javax.inject.Inject

import play.api.db.Database
import fr.aquasys.rabbitmq.util.LogUtil
import anorm._
import dao.itf.sensor.assignment.SensorPiezometerAssignmentDao
import domain.model.sensor.SensorSituation

class AnormSensorPiezometerAssignmentDao @Inject()(implicit logUtil:LogUtil, database: Database)
  extends SensorPiezometerAssignmentDao {

  override def getAll: Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_capteurs_situations where typesite = 1".as(SensorSituation.parser.*)
  }

  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 1""".as(SensorSituation.parser.singleOpt)
  }

  /**
   * The $siteId inside the SQL interpolator is sent as a bound statement parameter rather than
   * spliced into the text, and an unmatched site code simply yields an empty Seq.
   */
  override def getPiezometerAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 1""".as(SensorSituation.parser.*)
  }

  /**
   * Requires both the sensor id and site code to match. Anorm's singleOpt returns None on zero
   * rows but throws if duplicate rows exist for that pair.
   */
  override def getPiezometerAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and codesite = $siteId and typesite = 1""".as(SensorSituation.parser.singleOpt)
  }
}
