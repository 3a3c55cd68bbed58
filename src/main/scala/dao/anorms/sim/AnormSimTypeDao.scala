/*
 * Reads and writes SIM type rows in the mat_sim_types table through Play's Database, using Anorm
 * interpolated SQL in which each value is bound as a parameter. Each method opens its own
 * connection; only creation runs in a transaction. Reads map rows with SimType.parser, and the
 * write methods return the number of affected rows. Creation locks the table, assigns the next
 * typesim as the current maximum plus one, and inserts.
 */
package dao.anorms.sim

import javax.inject.Inject

import anorm.SqlParser._
import org.joda.time.DateTime
import anorm._
import play.api.db.Database
import dao.itf.sim._
import domain.model.sim._
import fr.aquasys.rabbitmq.util.LogUtil

class AnormSimTypeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SimTypeDao {
  /**
    * @return all types of SIM type
    */
  override def getSimTypes(): Seq[SimType] = {
    database.withConnection{ implicit c =>
      SQL"select * from mat_sim_types".as(SimType.parser.*)
    }
  }
  
  
  /**
    * @return the SIM type with the given id, if any
    */
  override def getSimType(typeId: Int): Option[SimType] = {
    database.withConnection{ implicit c =>
      // singleOpt yields None when no row matches and fails if more than one row shares the
      // typesim.
      SQL"select * from mat_sim_types where typesim = $typeId".as(SimType.parser.singleOpt)
    }
  }
  
  /**
    * add a simType
    */
  override def createSimType(materielType: SimType, user: String): (Int, Int) = {
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_sim_types IN EXCLUSIVE MODE".execute()
      // coalesce covers an empty table, so the first id is 1; with a current maximum of 7 the new
      // id is 8.
      val id: Int = SQL"""SELECT coalesce(max(typesim)+1, 1) FROM mat_sim_types""".as(scalar[Int].singleOpt).getOrElse(1);
      val now = new DateTime().toDate
      // An absent date binds as SQL NULL, leaving datedebut or datefin empty.
      val startDate = materielType.startDate.map(_.toDate)
      val endDate = materielType.endDate.map(_.toDate)
      val result = SQL"""INSERT INTO mat_sim_types(
                   typesim,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 $now,
                 $user,
                 $startDate,
                 $endDate
                  )""".executeUpdate()
      (id, result)
    }
  }

  /**
   * Matches on materielType.materielType and returns 0 when no row has that id; every column is
   * overwritten, including dates set to NULL when absent.
   */
  override def updateSimType(materielType: SimType, user: String): Int = {
    database.withConnection { implicit c =>
      val now = new DateTime().toDate
      val startDate = materielType.startDate.map(_.toDate)
      val endDate = materielType.endDate.map(_.toDate)
      SQL"""UPDATE mat_sim_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = $now,
             loginmaj = $user,
             datedebut = $startDate,
             datefin = $endDate
        WHERE typesim = ${materielType.materielType}""".executeUpdate()
    }
  }

  /**
   * Returns 0 when the id does not exist.
   */
  override def deleteSimType(typeId: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE FROM mat_sim_types WHERE typesim = $typeId""".executeUpdate()
    }
  }

  /**
   * Sets datefin to the current time and loginmaj to user but leaves datemaj untouched, unlike the
   * update.
   */
  override def closeType(typeId: Int, user: String): Int = {
    database.withConnection{ implicit c =>
      val now = new DateTime().toDate
      SQL"""UPDATE mat_sim_types SET
               datefin = $now,
               loginmaj = $user
               WHERE typesim = $typeId""".executeUpdate()
    }
  }
}
