/*
 * Reads rows of mat_centrales_situations with typesite 2 and turns each into a CentralSituation
 * through CentralSituation.parser. Each method borrows a pooled connection through withConnection
 * for one SELECT and gives it back when the block ends, so calls share no state.
 */
package dao.anorms.central.assignment

import javax.inject.Inject

import anorm._
import dao.itf.central.assignment.CentralPluviometerAssignmentDao
import domain.model.central.CentralSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
  * implementation of [[CentralPluviometerAssignmentDao]]
  *
  * @param logUtil util that allows to log times of an action
  * @param database database connection pool
  */
class AnormCentralPluviometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends CentralPluviometerAssignmentDao {

  /**
    * @inheritdoc
    */
  override def getAll: Seq[CentralSituation] = database.withConnection { implicit c =>
    // Returns every row with typesite 2; no matching row gives an empty Seq.
    SQL"""SELECT * FROM mat_centrales_situations where typesite = 2""".as(CentralSituation.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def get(id: Int): Option[CentralSituation] = database.withConnection { implicit c =>
    // Anorm binds $id as a statement parameter rather than pasting it into the text; singleOpt
    // gives None when no row matches and fails if several do.
    SQL"""select * from mat_centrales_situations
                 where idcentrale = $id and typesite = 2""".as(CentralSituation.parser.singleOpt)
  }

  /**
    * @inheritdoc
    */
  override def getPluviometerAssignements(siteId: Int): Seq[CentralSituation] = database.withConnection { implicit c =>
    // One site may hold several rows, hence the list parser instead of singleOpt.
    SQL"""select * from mat_centrales_situations where codesite = $siteId
                 and typesite = 2""".as(CentralSituation.parser.*)
  }

  /**
    * @inheritdoc
    */
  override def getPluviometerAssignement(id: Int, siteId: Int): Option[CentralSituation] = database.withConnection { implicit c =>
    // Filters on both idcentrale and codesite, so an id that exists only under another site gives
    // None.
    SQL"""select * from mat_centrales_situations where idcentrale = $id
                 and codesite = $siteId and typesite = 2""".as(CentralSituation.parser.singleOpt)
  }

}
