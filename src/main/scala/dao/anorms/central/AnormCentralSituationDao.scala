package dao.anorms.central

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import dao.itf.central.CentralSituationDao
import domain.Input.CentralSituationInput
import domain.model.central.CentralSituation
import play.api.db.Database
import fr.aquasys.rabbitmq.util.LogUtil

import javax.inject.Inject

class AnormCentralSituationDao @Inject() (implicit logUtil: LogUtil, database: Database)
    extends CentralSituationDao {

  /**
    * get all situation for a central by its id
    * @param idCentral central id
    * @return situation list
    */
  override def getCentralSituations(idCentral: Int): Seq[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where idcentrale=$idCentral"
        .as(CentralSituation.parser.*)
    }

  /**
    * get a situation by its id
    * @param idCentralSituation situation id
    * @return optional situation
    */
  override def getCentralSituation(idCentralSituation: Int): Option[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_centrales_situations where idcentralesituation=$idCentralSituation"
        .as(CentralSituation.parser.singleOpt)
    }

  override def getSituationsByEvent(eventId: Int): Seq[CentralSituation] =
    database.withConnection { implicit c =>
      SQL"select * FROM mat_centrales_situations where codeevenement=$eventId".as(CentralSituation.parser.*)
    }

  /**
    * get last situation for a site
    * @param idSite site id
    * @param typeSite site type
    * @return situation list
    */
  override def getLastCentralSituation(idSite: Int, typeSite: Int): Seq[CentralSituation] =
    database.withConnection { implicit c =>
      // A situation is current when it started on or before today and has no end date or ends
      // today or later. Several may match, hence a list.
      SQL"""select * from mat_centrales_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(CentralSituation.parser.*)
    }

  /**
    * Get last situation
    * @param idCentral central id
    * @return optional situation
    */
  override def getLastCentralSituation(idCentral: Int): Option[CentralSituation] =
    database.withConnection { implicit c =>
      // The situation dated at the central's latest datesituation. If two share that date, the
      // one with the highest id is taken.
      SQL"""select * from mat_centrales_situations where idcentrale=$idCentral
                  and datesituation in (select max(datesituation) from mat_centrales_situations where idcentrale=$idCentral) order by idcentralesituation desc limit 1"""
        .as(CentralSituation.parser.singleOpt)
    }

  /**
    * Get all last situation
    * @return situation list
    */
  override def getAllLastSituation(): Seq[CentralSituation] =
    database.withConnection { implicit c =>
      // Yields one row per central, or several when situations share the latest date. Situations
      // without a central are ignored.
      SQL"""select * 
                from mat_centrales_situations as mat_sit 
                    right join 
                        (select idcentrale, max(datesituation) as datesituation from mat_centrales_situations where idcentrale notnull group by idcentrale) as mat
                    on mat_sit.idcentrale= mat.idcentrale and mat_sit.datesituation = mat.datesituation
            """.as(CentralSituation.parser.*)
    }

  /**
    * Get all authorize last situation
    * @param code manager code
    * @param login user log in
    * @return situation list
    */
  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[CentralSituation] =
    // Keeps centrals whose manager is code, or that have an active situation (codeetat 1, no end
    // date) at a site the user is linked to with a matching type. Centrals listed in
    // mat_equipements are left out. Unknown station types map to 0 and match no site type.
    database.withConnection { implicit c =>
      SQL"""select idcentralesituation, codesite, typesite, libellesite, mat_sit.idcentrale, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement
            from
                (select distinct me.idcentrale
                from
                    mat_centrales as me left join mat_centrales_situations mes on me.idcentrale = mes.idcentrale left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idcentrale not in (select idcentrale from mat_equipements where idcentrale notnull)) as mat_id
            left join (select idcentrale, max(datesituation) as datesituation from mat_centrales_situations group by idcentrale) as mat on mat_id.idcentrale=mat.idcentrale
            left join mat_centrales_situations as mat_sit on mat_sit.idcentrale=mat.idcentrale and mat_sit.datesituation = mat.datesituation where idcentralesituation notnull""".as(
        CentralSituation.parser.*
      )
    }

  /**
    * Get all situation with the maintenance status
    * @return situation list
    */
  override def getAllMaintenanceCentral(): Seq[CentralSituation] =
    database.withConnection { implicit c =>
      // Same date window as the current-situation query, restricted to status 3.
      SQL"""select * from mat_centrales_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(CentralSituation.parser.*)
    }

  override def create(centralSituationInput: CentralSituationInput): (Int, Int) =
    // Runs in one transaction, so closing the previous situation, reading the next id and
    // inserting commit or roll back together. Returns the new id and the insert's row count.
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_centrales_situations IN EXCLUSIVE MODE".execute()
      // close the previous open situation at the start date of the new one
      val prevSituation = getLastCentralSituation(centralSituationInput.idCentral)
      prevSituation.map(situation => {
        // Only an open situation is closed. One with an end date keeps it, even if that date falls
        // after the new start date.
        if (situation.situationEndDate.isEmpty) {
          updateWithConnection(situation.copy(situationEndDate = centralSituationInput.situationDate))
        }
      })

      // The next id is the current maximum plus one, e.g. 41 gives 42. On an empty table max is
      // NULL, so coalesce gives 1.
      val id =
        SQL"SELECT coalesce(max(idcentralesituation)+1, 1) as id FROM mat_centrales_situations".as(scalar[Int].singleOpt).getOrElse(1)
      val result =
        SQL"""INSERT INTO mat_centrales_situations (idcentralesituation, codesite, typesite,
                   libellesite, idcentrale, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement)
               VALUES (
               $id,
               ${centralSituationInput.siteCode},
               ${centralSituationInput.siteType},
               ${centralSituationInput.siteName},
               ${centralSituationInput.idCentral},
               ${centralSituationInput.statusCode},
               ${centralSituationInput.comment},
               ${centralSituationInput.situationDate.map(_.toDate)},
               ${centralSituationInput.situationEndDate.map(_.toDate)},
               ${centralSituationInput.campaignCode},
               ${centralSituationInput.eventCode}
               )""".executeUpdate()
      (id, result)
    }

  /**
    * update a situation for a central
    * @param centralSituation situation to update
    * @return number of updated rows
    */
  override def update(centralSituation: CentralSituation): Int =
    // Returns 0 when no situation has that id.
    database.withConnection { implicit c =>
      updateWithConnection(centralSituation)
    }

  /**
   * Takes the caller's connection so it can run inside create's transaction. Every column is
   * overwritten, and None values are written as NULL. Returns 0 when no row has that id.
   */
  override def updateWithConnection(centralSituation: CentralSituation)(implicit c: Connection): Int =
    SQL"""UPDATE mat_centrales_situations SET
               codesite = ${centralSituation.siteCode},
               typesite = ${centralSituation.siteType},
               libellesite = ${centralSituation.siteName},
               idcentrale = ${centralSituation.idCentral},
               codeetat = ${centralSituation.statusCode},
               commentaire = ${centralSituation.comment},
               datesituation = ${centralSituation.situationDate.map(_.toDate)},
               datefinsituation = ${centralSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${centralSituation.campaignCode},
               codeevenement = ${centralSituation.eventCode}
            WHERE idcentralesituation = ${centralSituation.idCentralSituation}"""
      .executeUpdate()

  /**
    * delete a situation
    * @param id situation id
    * @return number of deleted rows
    */
  override def delete(id: Int): Int =
    // Returns 0 when the id does not exist.
    database.withConnection { implicit c =>
      SQL"DELETE FROM mat_centrales_situations WHERE idcentralesituation = $id".executeUpdate()
    }
}
