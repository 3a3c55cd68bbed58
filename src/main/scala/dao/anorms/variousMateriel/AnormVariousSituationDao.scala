/*
 * Reads and writes rows of the mat_divers_situations table with Anorm SQL, borrowing connections
 * from the injected Play Database and turning rows into VariousSituation values through
 * VariousSituation.parser. The queries pick situations by item id, situation id, event or site, or
 * keep only the latest by date. create runs as one transaction: it locks the table, closes the
 * item's open previous situation, computes the next idsituation and inserts. updateWithConnection
 * takes the caller's connection, so create and update share one UPDATE statement.
 */
package dao.anorms.variousMateriel

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.variousMateriel.VariousSituationDao
import domain.Input.VariousSituationInput
import domain.model.variousMateriel.VariousSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

class AnormVariousSituationDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends VariousSituationDao {

  /**
   * The id column holds the item id, so this returns every situation of that item, in no requested
   * order.
   */
  override def getVariousSituations(idVarious: Int): Seq[VariousSituation] = database.withConnection { c =>
    SQL"""SELECT * FROM mat_divers_situations where id=$idVarious""".as(VariousSituation.parser.*)(c)
  }

  /**
   * singleOpt yields None when no row matches and throws if more than one does.
   */
  override def getVariousSituation(idVariousSituation: Int): Option[VariousSituation] = database.withConnection { c =>
    SQL"""SELECT * FROM mat_divers_situations where idsituation=$idVariousSituation"""
      .as(VariousSituation.parser.singleOpt)(c)
  }

  override def getSituationsByEvent(eventId: Int): Seq[VariousSituation] = database.withConnection { c =>
    SQL"""select * FROM mat_divers_situations where codeevenement=$eventId"""
      .as(VariousSituation.parser.*)(c)
  }

  /**
   * Despite the name this returns a Seq: every status-1 situation of the site whose range covers
   * today, meaning it starts on or before current_date and its end is null or not yet past. A row
   * that started yesterday with a null end is included, but one that ended yesterday is not.
   */
  override def getLastVariousSituation(idSite: Int, typeSite: Int): Seq[VariousSituation] = database.withConnection { c =>
    SQL"""select * from mat_divers_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
      .as(VariousSituation.parser.*)(c)
  }

  /**
   * Returns None when the item has no situation, or when all its dates are null, since max ignores
   * nulls and IN never matches a null.
   */
  override def getLastVariousSituation(idVarious: Int): Option[VariousSituation] = database.withConnection { c =>
    // If two situations share the latest date, the one with the highest id is picked.
    SQL"""select * from mat_divers_situations where id=$idVarious
                  and datesituation in (select max(datesituation) from mat_divers_situations where id=$idVarious) order by idsituation desc limit 1"""
      .as(VariousSituation.parser.singleOpt)(c)
  }

  /**
   * The right join keeps each item id from the grouped subquery, and every row sharing that id's
   * latest date is returned, so a date tie yields several rows for one item.
   */
  override def getAllLastSituation(): Seq[VariousSituation] = database.withConnection { c =>
    SQL"""select *
                from mat_divers_situations as mat_sit
                    right join
                    (select id, max(datesituation) as datesituation from mat_divers_situations where id notnull group by id) as mat
                on mat_sit.id= mat.id and mat_sit.datesituation = mat.datesituation
            """.as(VariousSituation.parser.*)(c)
  }

  /**
   * Keeps items whose manager code equals code, or that have an open status-1 situation at a
   * station linked to login. The station type text is mapped to the typesite number, so PLUVIO
   * gives 2 and unknown types give 0. Items referenced by mat_equipements.iddivers are excluded,
   * each kept item is joined to its latest-dated rows, and items with no such row are dropped.
   */
  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[VariousSituation] = database.withConnection { c =>
    SQL"""select idsituation, codesite, typesite, libellesite, mat_sit.id, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement
            from
                (select distinct me.id
                from
                    mat_divers as me left join mat_divers_situations mes on me.id = mes.id left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.id not in (select iddivers from mat_equipements where iddivers notnull)) as mat_id
            left join (select id, max(datesituation) as datesituation from mat_divers_situations group by id) as mat on mat_id.id=mat.id
            left join mat_divers_situations as mat_sit on mat_sit.id=mat.id and mat_sit.datesituation = mat.datesituation where idsituation notnull"""
      .as(VariousSituation.parser.*)(c)
  }

  /**
   * Returns every status-3 situation of all items whose range covers today, using the same date
   * test as the site query.
   */
  override def getAllMaintenanceVarious(): Seq[VariousSituation] = database.withConnection { c =>
    SQL"""select * from mat_divers_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
      .as(VariousSituation.parser.*)(c)
  }

  override def create(variousSituationInput: VariousSituationInput): (Int, Int) = database.withTransaction { c =>
    // Held until commit, so concurrent creates read the maximum and insert one after the other.
    SQL"LOCK TABLE mat_divers_situations IN EXCLUSIVE MODE".execute()(c)
    // This read goes through getLastVariousSituation, which takes its own pooled connection rather
    // than c.
    val prevSituation: Option[VariousSituation] = getLastVariousSituation(variousSituationInput.idVarious)

    // An open previous situation ends where the new one starts
    prevSituation.map { situation =>
      // Only an open situation gets an end date, and a situation that is already closed keeps its
      // own.
      if (situation.situationEndDate.isEmpty) {
        // Runs on c, so the closing update commits or rolls back together with the insert below.
        updateWithConnection(situation.copy(
          situationEndDate = variousSituationInput.situationDate
        ))(c)
      }
    }

    // The next id is the current maximum plus one, so 41 gives 42, and coalesce gives 1 on an
    // empty table.
    val id = SQL"""SELECT coalesce(max(idsituation)+1, 1) as id FROM mat_divers_situations"""
      .as(scalar[Int].singleOpt)(c).getOrElse(1)

    val result: Int =
      // Optional dates are converted with toDate, and None is bound as SQL NULL.
      SQL"""INSERT INTO mat_divers_situations (idsituation, codesite, typesite,
                   libellesite, id, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement)
               VALUES (
               $id,
               ${variousSituationInput.siteCode},
               ${variousSituationInput.siteType},
               ${variousSituationInput.siteName},
               ${variousSituationInput.idVarious},
               ${variousSituationInput.statusCode},
               ${variousSituationInput.comment},
               ${variousSituationInput.situationDate.map(_.toDate)},
               ${variousSituationInput.situationEndDate.map(_.toDate)},
               ${variousSituationInput.campaignCode},
               ${variousSituationInput.eventCode}
               )""".executeUpdate()(c)

    (id,result)

  }

  /**
   * Opens its own connection, so the update is not part of any caller's transaction.
   */
  override def update(variousSituation: VariousSituation): Int = database.withConnection(implicit c => {
    updateWithConnection(variousSituation)
  })

  /**
   * Overwrites every column of the row matched by idsituation, writing NULL for each None, and
   * returns 0 when no row has that id.
   */
  override def updateWithConnection(variousSituation: domain.model.variousMateriel.VariousSituation)
                                   (implicit c: Connection) : Int = {
    SQL"""UPDATE mat_divers_situations SET
               codesite = ${variousSituation.siteCode},
               typesite = ${variousSituation.siteType},
               libellesite = ${variousSituation.siteName},
               id = ${variousSituation.idVarious},
               codeetat = ${variousSituation.statusCode},
               commentaire = ${variousSituation.comment},
               datesituation = ${variousSituation.situationDate.map(_.toDate)},
               datefinsituation = ${variousSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${variousSituation.campaignCode},
               codeevenement = ${variousSituation.eventCode}
            WHERE idsituation = ${variousSituation.idVariousSituation}"""
      .executeUpdate()
  }

  /**
   * The argument is an idsituation, not an item id, and the call returns 0 when no row has it.
   */
  override def delete(id: Int): Int = database.withConnection { c =>
    SQL"""DELETE FROM mat_divers_situations WHERE idsituation = $id""".executeUpdate()(c)
  }
}
