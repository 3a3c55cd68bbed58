/*
 * Stores and reads telecom situations in the mat_telecom_situations table with Anorm, mapping each
 * row through TelecomSituation.parser. Every public method borrows a connection from the injected
 * Database, except updateWithConnection, which runs on the caller's connection. That lets create
 * close the previous open situation and insert the new one inside the same transaction.
 * Identifiers are not generated by the database but computed as the current maximum plus one while
 * the table is locked.
 */
package dao.anorms.telecom

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import dao.itf.telecom.TelecomSituationDao
import domain.Input.TelecomSituationInput
import domain.model.telecom.TelecomSituation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database
import anorm._

import scala.language.postfixOps

class AnormTelecomSituationDao  @Inject() (implicit logUtil: LogUtil, database: Database) extends TelecomSituationDao{

	/**
	 * Gives every situation of one telecom, or an empty Seq when it has none.
	 */
	override def getTelecomSituations(idTelecom : Int) : Seq[TelecomSituation] = database.withConnection { implicit connection =>
		SQL"""SELECT * FROM mat_telecom_situations where idtelecom=${idTelecom}"""
				.as(TelecomSituation.parser *)
	}

	/**
	 * With singleOpt, no row gives None, and more than one row makes the parse fail.
	 */
	override def getTelecomSituation(idTelecomSituation : Int) : Option[TelecomSituation] = database.withConnection { implicit connection =>
		SQL"""SELECT * FROM mat_telecom_situations where idtelecomsituation=${idTelecomSituation}"""
				.as(TelecomSituation.parser.singleOpt)
	}

	override def getSituationsByEvent(eventId : Int) : Seq[TelecomSituation] = database.withConnection { implicit connection =>
		SQL"""select * FROM mat_telecom_situations where codeevenement=${eventId}"""
			.as(TelecomSituation.parser *)
	}

	/**
	 * Keeps rows with status 1 that are in force today: started on or before the current date,
	 * with no end date or one not yet passed. Several can match, so a Seq is returned.
	 */
	override def getLastTelecomSituation(idSite: Int, typeSite : Int): Seq[TelecomSituation] = database.withConnection { implicit c =>
		SQL"""select * from mat_telecom_situations s where s.codeetat= 1 and s.codesite = $idSite
                  and s.typesite = ${typeSite} and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
				.as(TelecomSituation.parser *)
	}

	/**
	 * Gives None when the telecom has no situation at all.
	 */
	override def getLastTelecomSituation(idTelecom : Int): Option[TelecomSituation] = database.withConnection { implicit c =>
		// Of two rows sharing the latest date, the one with the highest id is returned.
		SQL"""select * from mat_telecom_situations where idtelecom=$idTelecom
                  and datesituation in (select max(datesituation) from mat_telecom_situations where idtelecom=$idTelecom) order by idtelecomsituation desc limit 1"""
			.as(TelecomSituation.parser.singleOpt)
	}

	//Get all last situation for each telecom_equipment
	override def getAllLastSituation() : Seq[TelecomSituation] = database.withConnection { implicit c =>
		// Pairs each telecom with its maximum situation date and keeps the rows at that date.
		// Unlike the single-telecom lookup, two situations sharing the latest date are both
		// returned.
		SQL"""select *
                from mat_telecom_situations as mat_sit
                    right join
                    (select idtelecom, max(datesituation) as datesituation from mat_telecom_situations where idtelecom notnull group by idtelecom) as mat
                on mat_sit.idtelecom= mat.idtelecom and mat_sit.datesituation = mat.datesituation
            """.as(TelecomSituation.parser *)
	}

	/**
	 * A telecom qualifies if the given code manages it, or if it has an open status-1 situation on
	 * a station the login can access. The station type text is mapped to a site type code, so
	 * 'PLUVIO' matches typesite 2. Telecoms listed in mat_equipements are excluded. The latest
	 * situation of each one is then joined, and telecoms without any situation are dropped by the
	 * final notnull filter.
	 */
	override def getAllAuthorizeLastSituation(code: Double,login : String) : Seq[TelecomSituation] = database.withConnection { implicit c =>
		SQL"""select idtelecomsituation, codesite, typesite, libellesite, mat_sit.idtelecom, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement
            from
                (select distinct me.idtelecom
                from
                    mat_telecom as me left join mat_telecom_situations mes on me.idtelecom = mes.idtelecom left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                where ((me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                                   when us.typestation='PLUVIO' then 2
                                   when us.typestation='QUALITO' then 3
                                   when us.typestation='HYDRO' then 4
                                   when us.typestation='PRODUCTION' then 5
                                   when us.typestation='DISTRIBUTION' then 6
                                   when us.typestation='INSTALLATION' then 7
                                   else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) and me.idtelecom not in (select idtelecom from mat_equipements where idtelecom notnull)) as mat_id
            left join (select idtelecom, max(datesituation) as datesituation from mat_telecom_situations group by idtelecom) as mat on mat_id.idtelecom=mat.idtelecom
            left join mat_telecom_situations as mat_sit on mat_sit.idtelecom=mat.idtelecom and mat_sit.datesituation = mat.datesituation where idtelecomsituation notnull"""
				.as(TelecomSituation.parser *)
	}

	// Get all telecom equipment actually in maintenance
	override def getAllMaintenanceTelecom() : Seq[TelecomSituation] = database.withConnection { implicit c =>
		// Same date window as the active-site lookup, but for status 3.
		SQL"""select * from mat_telecom_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date"""
				.as(TelecomSituation.parser *)
	}


	/**
	 * Returns the new id and the insert row count. Closing, id computation and insert commit or
	 * roll back together.
	 */
	override def create(telecomSituationInput: TelecomSituationInput): (Int, Int) = database.withTransaction { implicit c =>
		// Held until commit, so concurrent creates read the maximum and insert one after the other.
		SQL"LOCK TABLE mat_telecom_situations IN EXCLUSIVE MODE".execute()
		// This lookup opens its own connection through database.withConnection rather than using
		// the transaction's one.
		val prevSituation = getLastTelecomSituation(telecomSituationInput.idTelecom)
		// Close the previous open situation at the start date of the new one
		prevSituation.map(situation =>
			if(situation.situationEndDate.isEmpty) {
				// Runs on the transaction connection, so the close is undone if the insert fails.
				// If the input has no situation date, the copied end date is None and the previous
				// situation stays open.
				updateWithConnection(situation.copy(situationEndDate = telecomSituationInput.situationDate))
			}
		)

		// If the highest id is 41, this yields 42. On an empty table, coalesce yields 1, and
		// getOrElse covers a missing row.
		val id: Int = SQL"""SELECT coalesce(max(idtelecomsituation)+1, 1) as id FROM mat_telecom_situations"""
				.as(scalar[Int].singleOpt).getOrElse(1)
		val result: Int =
			// Anorm binds each interpolated value as a parameter. A None option is written as
			// NULL, and Joda-style dates are converted with toDate first.
			SQL"""INSERT INTO mat_telecom_situations (idtelecomsituation, codesite, typesite,
                   libellesite, idtelecom, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement)
               VALUES (
               $id,
               ${telecomSituationInput.siteCode},
               ${telecomSituationInput.siteType},
               ${telecomSituationInput.siteName},
               ${telecomSituationInput.idTelecom},
               ${telecomSituationInput.statusCode},
               ${telecomSituationInput.comment},
               ${telecomSituationInput.situationDate.map(_.toDate)},
               ${telecomSituationInput.situationEndDate.map(_.toDate)},
               ${telecomSituationInput.campaignCode},
               ${telecomSituationInput.eventCode}
               )""".executeUpdate()
		(id, result)
	}

	/**
	 * Uses a plain connection rather than a transaction, for standalone edits.
	 */
	override def update(telecomSituation : TelecomSituation) : Int= database.withConnection { implicit c  =>
		updateWithConnection(telecomSituation)
	}

	/**
	 * Overwrites every column from the given object, so unchanged fields must be carried in it.
	 * Returns the number of rows changed, which is 0 when the id does not exist.
	 */
	override def updateWithConnection(telecomSituation: TelecomSituation)(implicit c: Connection): Int = {
		SQL"""UPDATE mat_telecom_situations SET
               codesite = ${telecomSituation.siteCode},
               typesite = ${telecomSituation.siteType},
               libellesite = ${telecomSituation.siteName},
               idtelecom = ${telecomSituation.idTelecom},
               codeetat = ${telecomSituation.statusCode},
               commentaire = ${telecomSituation.comment},
               datesituation = ${telecomSituation.situationDate.map(_.toDate)},
               datefinsituation = ${telecomSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${telecomSituation.campaignCode},
               codeevenement = ${telecomSituation.eventCode}
            WHERE idtelecomsituation = ${telecomSituation.idTelecomSituation}""".executeUpdate()
	}

	/**
	 * Returns the number of rows removed, which is 0 for an unknown id.
	 */
	override def delete(id : Int) : Int = database.withConnection { implicit c =>
		SQL"""DELETE FROM mat_telecom_situations WHERE idtelecomsituation = ${id}""".executeUpdate()
	}

}
