/*
 * Stores and reads SIM situation rows in the mat_sim_situations table through Anorm over a Play
 * Database, mapping every read through SimSituation.parser. Each read opens its own connection.
 * create runs in one transaction: it locks the table, closes the SIM's still open latest
 * situation, takes the next id as max plus one and inserts. updateWithConnection does the row
 * update for both update and create, so in create the closing write runs on the transaction's
 * connection.
 */
package dao.anorms.sim

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.sim.SimSituationDao
import domain.Input.SimSituationInput
import domain.model.sim.SimSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormSimSituationDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SimSituationDao {

  override def getSimSituations(idSim: Int): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_sim_situations where idsim=$idSim""".as(SimSituation.parser.*)
    }
  }

  override def getSimSituation(idSimSituation: Int): Option[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_sim_situations where idsimsituation=$idSimSituation""".as(SimSituation.parser.singleOpt)
    }
  }

  override def getSituationsByEvent(eventId: Int): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * FROM mat_sim_situations where codeevenement=$eventId""".as(SimSituation.parser.*)
    }
  }

  /**
   * Despite the name, every matching row is returned, not only one. Only rows with codeetat 1
   * whose period covers today are kept. For example, a row that started yesterday is kept if its
   * end date is null and dropped if its end date was yesterday.
   */
  override def getLastSimSituation(idSite: Int, typeSite: Int): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_sim_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(SimSituation.parser.*)
    }
  }

  override def getLastSimSituation(idSim: Int): Option[SimSituation] = {
    database.withConnection { implicit c =>
      // This picks the row with the latest datesituation for the sim. Of two situations sharing
      // that date, the one with the highest id is returned.
      SQL"""select * from mat_sim_situations where idsim=$idSim
                  and datesituation in (select max(datesituation) from mat_sim_situations where idsim=$idSim) order by idsimsituation desc limit 1""".as(SimSituation.parser.singleOpt)
    }
  }

  /**
   * The subquery finds the latest datesituation per non-null idsim, and the join returns every row
   * matching that date. Two situations of one SIM sharing the latest date are both returned,
   * whereas getLastSimSituation(idSim) keeps only the higher id.
   */
  override def getAllLastSituation(): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * 
            from mat_sim_situations as mat_sit 
              right join 
                (select idsim, max(datesituation) as datesituation from mat_sim_situations where idsim notnull group by idsim) as mat
              on mat_sit.idsim= mat.idsim and mat_sit.datesituation = mat.datesituation
      """.as(SimSituation.parser.*)
    }
  }

  /**
   * Keeps SIMs whose codegestionnaire equals code, or that have an open codeetat 1 situation on a
   * station linked to login. The station type text maps to typesite, PIEZO to 1 through
   * INSTALLATION to 7 and any other text to 0. SIMs listed in mat_equipements are excluded. Each
   * kept SIM then yields its latest-dated situations, and the final idsimsituation filter drops
   * SIMs with no situation at all.
   */
  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select idsimsituation, codesite, typesite, libellesite, mat_sit.idsim, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement
            from
                (select distinct me.idsim
                from
                    mat_sim as me left join mat_sim_situations mes on me.idsim = mes.idsim left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idsim not in (select idsim from mat_equipements where idsim notnull)) as mat_id
            left join (select idsim, max(datesituation) as datesituation from mat_sim_situations group by idsim) as mat on mat_id.idsim=mat.idsim
            left join mat_sim_situations as mat_sit on mat_sit.idsim=mat.idsim and mat_sit.datesituation = mat.datesituation where idsimsituation notnull""".as(SimSituation.parser.*)
    }
  }

  /**
   * Same date window as getLastSimSituation(idSite, typeSite), but for codeetat 3 across all
   * sites.
   */
  override def getAllMaintenanceSim(): Seq[SimSituation] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_sim_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(SimSituation.parser.*)
    }
  }

  override def create(simSituationInput: SimSituationInput): (Int, Int) = {
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_sim_situations IN EXCLUSIVE MODE".execute()

      // An still open previous situation is closed at the date of the new one
      val prevSituation = getLastSimSituation(simSituationInput.idSim)
      // Only an open situation, one with no end date, is changed, and its end date becomes the new
      // situationDate. If the SIM has no situation yet, nothing is updated.
      prevSituation.map(situation =>
        if (situation.situationEndDate.isEmpty) updateWithConnection(situation.copy(situationEndDate = simSituationInput.situationDate))
      )

      // coalesce gives 1 on an empty table, and getOrElse(1) covers a missing row. With max 41,
      // the new id is 42.
      val id: Int = SQL"""SELECT coalesce(max(idsimsituation)+1, 1) as id FROM mat_sim_situations""".as(scalar[Int].singleOpt).getOrElse(1)
      // Optional dates go through toDate, and None is written as SQL null. result is the
      // executeUpdate row count, returned next to the new id.
      val result: Int = SQL"""INSERT INTO mat_sim_situations (idsimsituation, codesite, typesite,
                   libellesite, idsim, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement)
               VALUES (
               $id,
               ${simSituationInput.siteCode},
               ${simSituationInput.siteType},
               ${simSituationInput.siteName},
               ${simSituationInput.idSim},
               ${simSituationInput.statusCode},
               ${simSituationInput.comment},
               ${simSituationInput.situationDate.map(_.toDate)},
               ${simSituationInput.situationEndDate.map(_.toDate)},
               ${simSituationInput.campaignCode},
               ${simSituationInput.eventCode}
               )""".executeUpdate()
      (id, result)
    }
  }

  /**
   * Returns the number of rows updated, which is 0 when no row has that idsimsituation.
   */
  override def update(simSituation: SimSituation): Int = {
    database.withConnection { implicit c =>
      updateWithConnection(simSituation)
    }
  }

  /**
   * Every column is overwritten from the given object, so a caller changing one field must pass a
   * full copy, as create does with copy. Taking the connection lets a caller inside a transaction
   * write on that transaction.
   */
  override def updateWithConnection(simSituation: SimSituation)(implicit c: Connection): Int =
    SQL"""UPDATE mat_sim_situations SET
               codesite = ${simSituation.siteCode},
               typesite = ${simSituation.siteType},
               libellesite = ${simSituation.siteName},
               idsim = ${simSituation.idSim},
               codeetat = ${simSituation.statusCode},
               commentaire = ${simSituation.comment},
               datesituation = ${simSituation.situationDate.map(_.toDate)},
               datefinsituation = ${simSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${simSituation.campaignCode},
               codeevenement = ${simSituation.eventCode}
            WHERE idsimsituation = ${simSituation.idSimSituation}""".executeUpdate()

  /**
   * Returns the number of rows deleted, which is 0 for an unknown id.
   */
  override def delete (id: Int): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE FROM mat_sim_situations WHERE idsimsituation = $id""".executeUpdate()
    }
  }
}
