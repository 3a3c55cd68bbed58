/*
 * Reads and writes power supply situation rows in the mat_batteries_situations table through
 * Anorm, turning rows into PowerSupplySituation with its shared parser. Most reads filter by power
 * supply, site, event or status code, and several keep only situations active today or the latest
 * dated situation per power supply. Creating a situation runs in one locked transaction: it closes
 * the power supply's open situation, computes the next id and inserts the new row. Updates either
 * borrow a fresh connection or reuse the caller's connection through updateWithConnection, which
 * is how create keeps its update inside its own transaction.
 */
package dao.anorms.powerSupply

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.powerSupply.PowerSupplySituationDao
import domain.Input.PowerSupplySituationInput
import domain.model.powerSupply.PowerSupplySituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * Every method borrows a connection from the injected database for the length of one call.
 */
class AnormPowerSupplySituationDao @Inject() (implicit logUtil: LogUtil, database: Database) extends PowerSupplySituationDao {

  /**
   * Returns all situations whose idbatterie matches, in no stated order, or an empty Seq when
   * there are none.
   */
  override def getPowerSupplySituations(idPowerSupply: Int): Seq[PowerSupplySituation] =
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_batteries_situations where idbatterie=$idPowerSupply""".as(
        PowerSupplySituation.parser.*
      )
    }

  /**
   * singleOpt gives None when no row matches and fails if the id matched more than one row.
   */
  override def getPowerSupplySituation(idPowerSupplySituation: Int): Option[PowerSupplySituation] =
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM mat_batteries_situations where idbatteriesituation=$idPowerSupplySituation""".as(
        PowerSupplySituation.parser.singleOpt
      )
    }

  /**
   * Lists the situations whose codeevenement equals the event id, or an empty Seq.
   */
  override def getSituationsByEvent(eventId: Int): Seq[PowerSupplySituation]=
    database.withConnection { implicit c =>
      SQL"""select * FROM mat_batteries_situations where codeevenement=$eventId""".as(
        PowerSupplySituation.parser.*
      )
    }

  /**
   * Despite the name, this returns every situation at the site with codeetat 1 that is active
   * today, meaning it started on or before today and has no end date or ends today or later, so it
   * can hold several rows.
   */
  override def getLastPowerSupplySituation(idSite: Int, typeSite: Int): Seq[PowerSupplySituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_batteries_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
        .as(PowerSupplySituation.parser.*)
    }

  override def getLastPowerSupplySituation(idPowerSupply: Int): Option[PowerSupplySituation] =
    database.withConnection { implicit c =>
      // The subquery finds the latest date for this power supply. On a tie on that date, the
      // situation with the highest id is taken.
      SQL"""select * from mat_batteries_situations where idbatterie=$idPowerSupply
                  and datesituation in (select max(datesituation) from mat_batteries_situations where idbatterie=$idPowerSupply) order by idbatteriesituation desc limit 1"""
        .as(PowerSupplySituation.parser.singleOpt)
    }

  /**
   * Pairs each non-null idbatterie with its maximum datesituation and joins back to get the rows
   * on that date, so two situations sharing the latest date both come back.
   */
  override def getAllLastSituation(): Seq[PowerSupplySituation] =
    database.withConnection { implicit c =>
      SQL"""select *
            from mat_batteries_situations as mat_sit 
              right join 
                (select idbatterie, max(datesituation) as datesituation from mat_batteries_situations where idbatterie notnull group by idbatterie) as mat
              on mat_sit.idbatterie= mat.idbatterie and mat_sit.datesituation = mat.datesituation
            """.as(PowerSupplySituation.parser.*)
    }

  /**
   * Picks power supplies whose codegestionnaire equals code, or that have an open codeetat 1
   * situation at a station linked to the login, where the station's text type maps to typesite,
   * for example PLUVIO to 2. Power supplies used as idalimentation in mat_equipements are
   * excluded. Each remaining one is joined to its latest-dated situation, and the final filter
   * drops those with none.
   */
  override def getAllAuthorizeLastSituation(code: Double, login:String): Seq[PowerSupplySituation] = {
    database.withConnection { implicit c =>
      SQL"""select idbatteriesituation, codesite, typesite, libellesite, mat_sit.idbatterie, codeetat, commentaire, mat_sit.datesituation, datefinsituation, daterenouvellementprevue, codecampagne, codeevenement
                from (select distinct me.idbatterie
                    from mat_batteries as me left join mat_batteries_situations mes on me.idbatterie = mes.idbatterie left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                    where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                        mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idbatterie not in (select idalimentation from mat_equipements where idalimentation notnull)) as mat_id
                left join (select idbatterie, max(datesituation) as datesituation from mat_batteries_situations group by idbatterie) as mat on mat_id.idbatterie=mat.idbatterie
                left join mat_batteries_situations as mat_sit on mat_sit.idbatterie=mat.idbatterie and mat_sit.datesituation = mat.datesituation where idbatteriesituation notnull"""
        .as(PowerSupplySituation.parser.*)
    }
  }

  /**
   * Same active-today filter as the site query, but for codeetat 3 across all sites.
   */
  override def getAllMaintenancePowerSupply(): Seq[PowerSupplySituation] =
    database.withConnection { implicit c =>
      SQL"""select * from mat_batteries_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
        .as(PowerSupplySituation.parser.*)
    }

  /**
   * Returns active state-1 situations whose start date plus (duree − 1) months is on or before
   * today. With a duree of 12, a situation is listed from 11 months after it started.
   */
  override def getPowerSupplyToReplace(): Seq[PowerSupplySituation] =
    database.withConnection { implicit c =>
      // When duree is null, the text concatenation and the interval come out null, so the
      // comparison is not true and that situation is left out.
      SQL"""select s.* from mat_batteries m, (select bs.* from mat_batteries_situations bs
                    where bs.codeetat = 1 and (datefinsituation is null or datefinsituation >= current_date)
                    and datesituation <= current_date) s
                where m.idbatterie = s.idbatterie
                and s.datesituation + ((m.duree-1)::text||' month')::INTERVAL <= current_date"""
        .as(PowerSupplySituation.parser.*)
    }

  /**
   * Returns the new id and the count of inserted rows, and everything below either commits
   * together or rolls back.
   */
  override def create(powerSupplySituationInput: PowerSupplySituationInput): (Int, Int) =
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_batteries_situations IN EXCLUSIVE MODE".execute()

      // Read through a separate pooled connection.
      val prevSituation = getLastPowerSupplySituation(powerSupplySituationInput.idPowerSupply)
      // Only an open previous situation is closed, with the new situation's start date as its end
      // date; when the input has no situationDate, the copy sets the end date to None and the
      // previous row stays open.
      prevSituation.map { situation =>
        if(situation.situationEndDate.isEmpty) //We close the previous situation
          updateWithConnection(situation.copy(situationEndDate = powerSupplySituationInput.situationDate))
      }
      // coalesce gives 1 on an empty table; otherwise a maximum of 41 gives 42.
      val id = SQL"""SELECT coalesce(max(idbatteriesituation)+1, 1) as id FROM mat_batteries_situations"""
        .as(scalar[Int].singleOpt).getOrElse(1)
      val result =
        // Optional dates are converted with toDate and bind as SQL null when absent;
        // daterenouvellementprevue is not set by this insert.
        SQL"""INSERT INTO mat_batteries_situations (idbatteriesituation, codesite, typesite,
                   libellesite, idbatterie, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement)
               VALUES (
                  $id,
                  ${powerSupplySituationInput.siteCode},
                  ${powerSupplySituationInput.siteType},
                  ${powerSupplySituationInput.siteName},
                  ${powerSupplySituationInput.idPowerSupply},
                  ${powerSupplySituationInput.statusCode},
                  ${powerSupplySituationInput.comment},
                  ${powerSupplySituationInput.situationDate.map(d=> d.toDate)},
                  ${powerSupplySituationInput.situationEndDate.map(d=> d.toDate)},
                  ${powerSupplySituationInput.campaignCode},
                  ${powerSupplySituationInput.eventCode})"""
          .executeUpdate()
      (id, result)
    }

  /**
   * Runs on its own connection, outside any caller transaction, and returns the updated row count,
   * 0 when the id is unknown.
   */
  override def update(powerSupplySituation: PowerSupplySituation): Int =
    database.withConnection { implicit c =>
      updateWithConnection(powerSupplySituation)
    }

  /**
   * Uses the caller's connection so the write joins the caller's transaction. Every listed column
   * is overwritten, so fields left as None become null; daterenouvellementprevue is not touched.
   */
  override def updateWithConnection(powerSupplySituation: PowerSupplySituation)(implicit c: java.sql.Connection): Int = {
    SQL"""UPDATE mat_batteries_situations SET
               codesite = ${powerSupplySituation.siteCode},
               typesite = ${powerSupplySituation.siteType},
               libellesite = ${powerSupplySituation.siteName},
               idbatterie = ${powerSupplySituation.idPowerSupply},
               codeetat = ${powerSupplySituation.statusCode},
               commentaire = ${powerSupplySituation.comment},
               datesituation = ${powerSupplySituation.situationDate.map(d=> d.toDate)},
               datefinsituation = ${powerSupplySituation.situationEndDate.map(d=> d.toDate)},
               codecampagne = ${powerSupplySituation.campaignCode},
               codeevenement = ${powerSupplySituation.eventCode}
            WHERE idbatteriesituation = ${powerSupplySituation.idPowerSupplySituation}"""
      .executeUpdate()
  }

  /**
   * Returns the deleted row count, 0 when no row has that id; the situation before it keeps
   * whatever end date it already had.
   */
  override def delete(id:Int): Int =
    database.withConnection { implicit c =>
      SQL"""DELETE FROM mat_batteries_situations WHERE idbatteriesituation = $id""".executeUpdate()
    }
}
