/*
 * Anorm data access for the mat_sim table: it reads SIM rows, optionally filtered by type, by
 * manager, by a user's stations or by an active situation at a site, and it creates, updates and
 * deletes them. The plain methods borrow a connection from the injected Play Database and parse
 * rows with Sim.parser. The WithConnection variants use the caller's implicit connection, so
 * several writes can share one transaction.
 */
package dao.anorms.sim

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.sim.MaterielSimDao
import domain.Input.SimInput
import domain.model.sim.Sim
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormSimDao @Inject()(implicit logUtil: LogUtil, database: Database)
	extends MaterielSimDao {

	/**
	 * Keeps only SIMs whose idsim is absent from mat_equipements, meaning SIMs not attached to
	 * equipment. The notnull filter keeps NULL ids out of the NOT IN list, where a NULL would make
	 * the test match no row.
	 */
	override def getAllSims(): Seq[Sim] = {
		database.withConnection { implicit c =>
			SQL"SELECT * FROM mat_sim where idsim not in (select idsim from mat_equipements where idsim notnull)".as(Sim.parser.*)
		}
	}

	/**
	 * A SIM is kept if its manager code equals contributorCode, or if it has an open situation
	 * with codeetat 1 on a site linked to login. The CASE turns the station type name into the
	 * numeric typesite, for example 'HYDRO' into 4 and any unlisted name into 0. Distinct drops
	 * duplicates produced by the joins.
	 */
	override def getAllSims(contributorCode: Double, login: String): Seq[Sim] = {
		database.withConnection { implicit c =>
			SQL"""select distinct ms.idsim, code, ms.commentaire, typesim, dateactivation, datedesactivation, causedesactivation, noligne, codefournisseur, datemaj, loginmaj, loginreferent, codefabricant, codegestionnaire, dateachat, codereseau, codepuk from
    mat_sim as ms left join mat_sim_situations mss on ms.idsim = mss.idsim left join utilisateurs_stations us on mss.codesite = to_number(us.identifiant, '9999999999999')
where ((ms.codegestionnaire=$contributorCode and ms.codegestionnaire notnull) or (
    mss.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
        else 0 end and mss.codeetat=1 and datefinsituation isnull and us.login=$login)) and ms.idsim not in (select idsim from mat_equipements where idsim notnull)""".as(Sim.parser.*)
		}
	}

	/**
	 * Matches SIMs with a typesite 1, codeetat 1 situation at site id that covers date: it started
	 * at or before date, and it has no end or ends after date. The end instant itself is excluded.
	 */
	override def getAllSimByEvent(id: Int, date: DateTime): Seq[Sim] = {
		database.withConnection { implicit c =>
			SQL"""
                select mat.* from mat_sim as mat right join mat_sim_situations as sit on mat.idsim = sit.idsim where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Sim.parser.*)
		}
	}

	/**
	 * singleOpt gives None when no row matches and fails if several do.
	 */
	override def getSim(id: Int): Option[Sim] = {
		database.withConnection { implicit c =>
			SQL"select * from mat_sim where idsim = $id".as(Sim.parser.singleOpt)
		}
	}

	/**
	 * Applies the same exclusion of SIMs attached to equipment.
	 */
	override def getSimsWithType(typeCode: Int): Seq[Sim] = {
		database.withConnection { implicit c =>
			SQL"SELECT * FROM mat_sim where typesim=$typeCode and idsim not in (select idsim from mat_equipements where idsim notnull)".as(Sim.parser.*)
		}
	}

	/**
	 * Runs in a transaction so the table lock lasts until commit. Returns the new id and the
	 * inserted row count.
	 */
	override def createSim(sim: SimInput): (Int, Int) = {
		database.withTransaction { implicit c =>
			createSimWithConnection(sim)
		}
	}

	/**
	 * Expects a connection inside a transaction, so the lock stays held until the insert is
	 * committed.
	 */
	override def createSimWithConnection(sim: SimInput)
	                           (implicit c: Connection): (Int, Int) = {
		// Held until commit, so concurrent creates read the maximum and insert one after the other.
		SQL"LOCK TABLE mat_sim IN EXCLUSIVE MODE".execute()
		// next free id, starting at 1 on an empty table
		val id = SQL("SELECT coalesce(max(idsim)+1, 1) FROM mat_sim")
			.as(scalar[Int].singleOpt)
			.getOrElse(1)

		// Empty Option fields are bound as SQL NULL, and Joda dates are converted to
		// java.util.Date.
		val result = SQL"""INSERT INTO mat_sim(idsim,code,commentaire,typesim,dateactivation,datedesactivation,
                   causedesactivation,noligne,codefournisseur,datemaj,loginmaj, loginreferent, codefabricant,
                   codegestionnaire, codereseau, dateachat)
           VALUES (
           $id,
           ${sim.serialNumber},
           ${sim.comment},
           ${sim.simType},
           ${sim.enableDate.map(_.toDate)},
           ${sim.disableDate.map(_.toDate)},
           ${sim.explanationDisable},
           ${sim.callNumber},
           ${sim.providerId},
           ${sim.updateDate.map(_.toDate)},
           ${sim.updateLogin},
           ${sim.loginReferent},
           ${sim.manufacturerId},
           ${sim.administrator},
           ${sim.networkCode},
           ${sim.purchaseDate.map(_.toDate)})"""
			.executeUpdate()
		(id, result)
	}

	override def updateSim(sim: Sim): Int = {
		database.withConnection { implicit c =>
			updateSimWithConnection(sim)
		}
	}

	/**
	 * Writes every listed column from sim, so a None field clears the stored value. Returns 0 when
	 * no row has sim.id.
	 */
	override def updateSimWithConnection(sim: Sim)
	                           (implicit c: Connection): Int = {
		SQL"""UPDATE mat_sim SET
           code = ${sim.serialNumber},
           commentaire = ${sim.comment},
           typesim = ${sim.simType},
           dateactivation = ${sim.enableDate.map(_.toDate)},
           datedesactivation = ${sim.disableDate.map(_.toDate)},
           causedesactivation = ${sim.explanationDisable},
           noligne = ${sim.callNumber},
           codefournisseur = ${sim.providerId},
           datemaj = ${sim.updateDate.map(_.toDate)},
           loginmaj = ${sim.updateLogin},
           loginreferent = ${sim.loginReferent},
           codefabricant = ${sim.manufacturerId},
           codegestionnaire = ${sim.administrator},
           codereseau = ${sim.networkCode},
           dateachat = ${sim.purchaseDate.map(_.toDate)}
        WHERE idsim = ${sim.id}""".executeUpdate()
	}

	/**
	 * The transaction makes the four deletes succeed or fail together.
	 */
	override def deleteSim(id: Int): Int = {
		database.withTransaction { implicit c =>
			deleteSimWithConnection(id)
		}
	}

	override def deleteSimWithConnection(id: Int)
	                           (implicit c: Connection): Int = {
		// Child rows go first so the SIM row has no dependents left. The result adds up rows from
		// all four tables; for example, 2 documents, 0 photos, 1 situation and the SIM give 4.
		SQL"DELETE FROM mat_sim_documents WHERE idsim = $id".executeUpdate() +
			SQL"DELETE FROM mat_sim_photos WHERE idsim = $id".executeUpdate() +
			SQL"DELETE FROM mat_sim_situations WHERE idsim = $id".executeUpdate() +
			SQL"DELETE FROM mat_sim WHERE idsim = $id".executeUpdate()
	}
}
