/*
 * Reads sensor situation rows from mat_capteurs_situations, every query restricted to typesite =
 * 4, borrowing a connection through withConnection for a single read and mapping rows with
 * SensorSituation.parser. Lookups narrow further by idcapteur, codesite or both, and nothing is
 * written.
 */
package dao.anorms.sensor.assignment

import javax.inject.Inject

import play.api.db.Database
import fr.aquasys.rabbitmq.util.LogUtil
import anorm._
import dao.itf.sensor.assignment.SensorHydrometryAssignmentDao
import domain.model.sensor.SensorSituation

class AnormSensorHydrometryAssignmentDao @Inject()(implicit logUtil:LogUtil, database: Database)
  extends SensorHydrometryAssignmentDao {

  override def getAll: Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_capteurs_situations where typesite = 4".as(SensorSituation.parser.*)
  }

  /**
   * singleOpt gives None when no row matches, and makes Anorm throw if the sensor has more than
   * one typesite 4 row, so a caller receives at most one situation.
   */
  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 4""".as(SensorSituation.parser.singleOpt)
  }

  override def getHydrometryAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 4""".as(SensorSituation.parser.*)
  }

  override def getHydrometryAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and typesite = 4 and codesite = $siteId""".as(SensorSituation.parser.singleOpt)
  }
}
