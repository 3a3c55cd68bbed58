/*
 * Read-only lookup of rows in mat_fournisseurs, keyed by the codefournisseur column. Each query
 * opens its own connection and maps rows with Provider.parser.
 */
package dao.anorms

import javax.inject.Inject

import anorm._
import dao.itf.ProviderDao
import domain.model.Provider
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db._

class AnormProviderDao @Inject()(implicit logUtil: LogUtil, database: Database) extends ProviderDao {

  override def getAll: Seq[Provider] = {
    database.withConnection { implicit connection =>
      SQL"select * from mat_fournisseurs".as(Provider.parser.*)
    }
  }

  override def get(id: Int): Option[Provider] = {
    database.withConnection { implicit connection =>
      // None when no supplier has this code.
      SQL"select * from mat_fournisseurs where codefournisseur = $id".as(Provider.parser.singleOpt)
    }
  }
}
