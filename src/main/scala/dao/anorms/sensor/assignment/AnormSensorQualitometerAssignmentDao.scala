/*
 * Reads the situations of sensors at qualitometer sites from mat_capteurs_situations. Each method
 * opens its own connection through database.withConnection and maps the rows with
 * SensorSituation.parser. Lookups go by sensor id, by site code, or by both. The single-row
 * lookups use singleOpt, unlike the list lookups.
 */
package dao.anorms.sensor.assignment

import javax.inject.Inject

import play.api.db.Database
import fr.aquasys.rabbitmq.util.LogUtil
import anorm._
import dao.itf.sensor.assignment.SensorQualitometerAssignmentDao
import domain.model.sensor.SensorSituation

/**
 * Same table as the other assignment DAOs, kept apart only by typesite = 3 in each query. Dropping
 * that filter would return rows of other site types.
 */
class AnormSensorQualitometerAssignmentDao @Inject()(implicit logUtil:LogUtil, database: Database)
  extends SensorQualitometerAssignmentDao {

  override def getAll: Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mat_capteurs_situations where typesite = 3".as(SensorSituation.parser.*)
  }

  /**
   * singleOpt gives None when no row matches and throws when the sensor has more than one
   * typesite-3 row.
   */
  override def get(id: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations
                 where idcapteur = $id and typesite = 3""".as(SensorSituation.parser.singleOpt)
  }

  /**
   * Returns every situation at the site, whatever its state or dates, in no set order.
   */
  override def getQualitometerAssignements(siteId: Int): Seq[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where codesite = $siteId
                 and typesite = 3""".as(SensorSituation.parser.*)
  }

  /**
   * singleOpt throws if this sensor has two or more rows at this site.
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[SensorSituation] = database.withConnection { implicit c =>
    SQL"""select * from mat_capteurs_situations where idcapteur = $id
                 and codesite = $siteId and typesite = 3""".as(SensorSituation.parser.singleOpt)
  }
}
