/*
 * Mirrors the typesite 2 reader but keeps only rows of mat_centrales_situations with typesite 3,
 * parsing each with CentralSituation.parser. Every method runs one SELECT on a connection borrowed
 * from the pool by withConnection and released after the block, so calls share no state and need
 * no order.
 */
package dao.anorms.central.assignment

import javax.inject.Inject

import anorm._
import dao.itf.central.assignment.CentralQualitometerAssignmentDao
import domain.model.central.CentralSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
  * implementation of [[CentralQualitometerAssignmentDao]]
  *
  * @param logUtil  util that allows to log times of an action
  * @param database database connection pool
  */
class AnormCentralQualitometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends CentralQualitometerAssignmentDao {

  /**
    * @inheritdoc
    */
  override def getAll: Seq[CentralSituation] = database.withConnection { implicit c =>
    // Lists all rows with typesite 3; no matching row gives an empty Seq.
    SQL"""SELECT * FROM mat_centrales_situations where typesite = 3""".as(CentralSituation.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def get(id: Int): Option[CentralSituation] = database.withConnection { implicit c =>
    // $id is sent as a bound parameter; singleOpt yields None for zero rows and fails when more
    // than one row matches.
    SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and typesite = 3""".as(CentralSituation.parser.singleOpt)
  }

  /**
    * @inheritdoc
    */
  override def getQualitometerAssignements(siteId: Int): Seq[CentralSituation] = database.withConnection { implicit c =>
    // Several rows can share a codesite, so the list parser is used.
    SQL"""select * from mat_centrales_situations where codesite = $siteId
                 and typesite = 3""".as(CentralSituation.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[CentralSituation] = database.withConnection { implicit c =>
    // Both idcentrale and codesite must match, so the same id under another site gives None.
    SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and codesite = $siteId and typesite = 3""".as(CentralSituation.parser.singleOpt)
  }

}
