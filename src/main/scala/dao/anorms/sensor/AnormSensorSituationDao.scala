package dao.anorms.sensor

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.sensor.SensorSituationDao
import domain.Input.SensorSituationInput
import domain.model.sensor.SensorSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * Anorm implementation of SensorSituations DAO trait
 */
class AnormSensorSituationDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SensorSituationDao {

  /**
   * List all SensorSituations of a Sensor
   * @param idSensor Sensor id of the SensorSituations
   * @return SensorSituations found
   */
  override def getSensorSituations(idSensor: Int): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_capteurs_situations where idcapteur=$idSensor".as(SensorSituation.parser.*)
    }
  }

  /**
   * Get a SensorSituation
   * @param idSensorSituation Id of the SensorSituation
   * @return Maybe a SensorSituation
   */
  override def getSensorSituation(idSensorSituation: Int): Option[SensorSituation] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM mat_capteurs_situations where idcapteursituation=$idSensorSituation"
        .as(SensorSituation.parser.singleOpt)
    }
  }

  /**
   * Get all SensorSituations from an event
   * @param eventId Id of the Event
   * @return List of fetched SensorSituations
   */
  override def getSituationsByEvent(eventId: Int): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      SQL"select * FROM mat_capteurs_situations where codeevenement=$eventId".as(SensorSituation.parser.*)
    }
  }

  /**
   * Search the current SensorSituations (status 1) of a site
   * @param idSite Site's id
   * @param typeSite Site's type
   * @return SensorSituations found
   */
  override def getLastSensorSituation(idSite: Int, typeSite: Int): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // A situation is current when its status is 1, it started on or before today, and it has no
      // end date or ends today or later.
      SQL"""select * from mat_capteurs_situations s where s.codeetat= 1 and s.codesite = $idSite
                    and s.typesite = $typeSite and (datefinsituation is null or datefinsituation >= current_date)
                    and datesituation <= current_date""".as(SensorSituation.parser.*)
    }
  }

  /**
   * Get the most recent SensorSituation of a Sensor
   * @param idSensor Sensor's id
   * @return Maybe a SensorSituation
   */
  override def getLastSensorSituation(idSensor: Int): Option[SensorSituation] = {
    database.withConnection { implicit c =>
      // Returns the row holding the sensor's latest date, the highest id if two situations share
      // that date, and None if the sensor has none.
      SQL"""select * from mat_capteurs_situations where idcapteur=$idSensor
                  and datesituation in (select max(datesituation) from mat_capteurs_situations where idcapteur=$idSensor) order by idcapteursituation desc limit 1"""
        .as(SensorSituation.parser.singleOpt)
    }
  }

  /**
   * Get the most recent SensorSituation of every Sensor
   * @return SensorSituations found
   */
  override def getAllLastSituation(): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // The right join keeps one row per sensor from the subquery. A sensor with several
      // situations on its latest date yields several rows.
      SQL"""select *
            from mat_capteurs_situations as mat_sit 
              right join 
                (select idcapteur, max(datesituation) as datesituation from mat_capteurs_situations where idcapteur notnull group by idcapteur) as mat
              on mat_sit.idcapteur= mat.idcapteur and mat_sit.datesituation = mat.datesituation
        """.as(SensorSituation.parser.*)
    }
  }

  /**
   * Get the most recent SensorSituation of the Sensors a user may see,
   * either through the manager code or through the user's stations
   * @param code Manager code
   * @param login User's login
   * @return SensorSituations found
   */
  override def getAllAuthorizeLastSituation (code : Double, login : String): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // Columns are listed one by one because the joins bring idcapteur and datesituation in more
      // than once. Sensors found in mat_equipements are left out. A station type maps to typesite
      // 1 to 7, and any other type maps to 0. The final notnull filter drops sensors that have no
      // situation row.
      SQL"""select idcapteursituation, codesite, typesite, libellesite, mat_sit.idcapteur, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement
            from
                (select distinct me.idcapteur
                from
                    mat_capteurs as me left join mat_capteurs_situations mes on me.idcapteur = mes.idcapteur left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idcapteur not in (select idcapteur from mat_equipements where idcapteur notnull)) as mat_id
            left join (select idcapteur, max(datesituation) as datesituation from mat_capteurs_situations group by idcapteur) as mat on mat_id.idcapteur=mat.idcapteur
            left join mat_capteurs_situations as mat_sit on mat_sit.idcapteur=mat.idcapteur and mat_sit.datesituation = mat.datesituation where idcapteursituation notnull""".as(SensorSituation.parser.*)
    }
  }

  /**
   * Get all the Sensors in maintenance
   * @return SensorSituations found
   */
  override def getAllMaintenanceSensor(): Seq[SensorSituation] = {
    database.withConnection { implicit c =>
      // This uses the same date window as the current-situation search, but for status 3.
      SQL"""select * from mat_capteurs_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(SensorSituation.parser.*)
    }
  }

  /**
    * Insert in database a new SensorSituation
    * @param sensorSituationInput
    * @return Id of the new SensorSituation and number of inserted rows
    */
  override def create(sensorSituationInput: SensorSituationInput): (Int, Int) = {
    // The close of the previous situation and the insert run on this one transactional connection,
    // so they commit or roll back together.
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_capteurs_situations IN EXCLUSIVE MODE".execute()
      // Close the previous open situation of the sensor at the new situation's date
      val prevSituation: Option[SensorSituation] = this.getLastSensorSituation(sensorSituationInput.idSensor)
      // Only a previous situation with no end date is closed, and its end date becomes the new
      // situation's start date. If the new situation has no date, the previous one stays open.
      prevSituation.map { situation =>
        if (situation.situationEndDate.isEmpty) {
          this.updateWithConnection(situation.copy(situationEndDate = sensorSituationInput.situationDate))
        }
      }

      // The next id is the current maximum plus one, for example 41 gives 42. coalesce makes the
      // first row of an empty table get 1.
      val id = SQL"SELECT coalesce(max(idcapteursituation)+1, 1) as id FROM mat_capteurs_situations"
        .as(scalar[Int].singleOpt).getOrElse(1)
      val result = SQL"""INSERT INTO mat_capteurs_situations (idcapteursituation, codesite, typesite,
                   libellesite, idcapteur, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement)
               VALUES (
               $id,
               ${sensorSituationInput.siteCode},
               ${sensorSituationInput.siteType},
               ${sensorSituationInput.siteName},
               ${sensorSituationInput.idSensor},
               ${sensorSituationInput.statusCode},
               ${sensorSituationInput.comment},
               ${sensorSituationInput.situationDate.map(date => date.toDate)},
               ${sensorSituationInput.situationEndDate.map(date => date.toDate)},
               ${sensorSituationInput.campaignCode},
               ${sensorSituationInput.eventCode}
               )""".executeUpdate()
      (id, result)
    }
  }

  /**
   * Update in database a SensorSituation
   * @param sensorSituation Updating information
   * @return Number of affected rows
   */
  override def update(sensorSituation: SensorSituation): Int = {
    database.withConnection { implicit c =>
      updateWithConnection(sensorSituation)
    }
  }

  /**
    * Method used by update and create to update database
    * @param sensorSituation Element to update
    * @param c Connection to database
    * @return Number of updated rows
    */
  override def updateWithConnection(sensorSituation: SensorSituation)(implicit c: Connection): Int = {
    // Every column is overwritten, so a None field is written as NULL. The result is 0 when no row
    // has this id.
    SQL"""UPDATE mat_capteurs_situations SET
               codesite = ${sensorSituation.siteCode},
               typesite = ${sensorSituation.siteType},
               libellesite = ${sensorSituation.siteName},
               idcapteur = ${sensorSituation.idSensor},
               codeetat = ${sensorSituation.statusCode},
               commentaire = ${sensorSituation.comment},
               datesituation = ${sensorSituation.situationDate.map(date => date.toDate)},
               datefinsituation = ${sensorSituation.situationEndDate.map(date => date.toDate)},
               codecampagne = ${sensorSituation.campaignCode},
               codeevenement = ${sensorSituation.eventCode}
            WHERE idcapteursituation = ${sensorSituation.idSensorSituation}"""
      .executeUpdate()
  }

  /**
   * Delete in database a SensorSituation
   * @param id Id of the SensorSituation to delete
   * @return Number of affected rows
   */
  override def delete(id: Int): Int = {
    database.withConnection { implicit c =>
      // The result is 0 when no row has this id.
      SQL"DELETE FROM mat_capteurs_situations WHERE idcapteursituation = $id".executeUpdate()
    }
  }
}
