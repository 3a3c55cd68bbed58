/*
 * Reads every row of mat_centrales_plages for one central id, borrowing a connection per call and
 * mapping rows with CentralRange.parser; no match gives an empty Seq.
 */
package dao.anorms.central

import javax.inject.Inject

import anorm._
import dao.itf.central.CentralRangeDao
import domain.model.central.CentralRange
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormCentralRangeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends CentralRangeDao {
  override def getCentralRange(idCentral : Int) : Seq[CentralRange] = database.withConnection { implicit connection =>
    SQL"SELECT * FROM mat_centrales_plages where idcentrale=$idCentral".as(CentralRange.parser.*)
  }
}
