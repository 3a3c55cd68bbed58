/*
 * Reads and writes power supply rows in mat_batteries with Anorm, through the injected Play
 * Database. Each read opens its own connection and maps rows with PowerSupply.parser. Writes come
 * in pairs: a public method opens a connection or transaction and hands it to a WithConnection
 * variant taking an implicit Connection, so callers can run several writes in one transaction.
 * Create and delete use a transaction, update a plain connection.
 */
package dao.anorms.powerSupply

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import dao.itf.powerSupply.MaterielPowerSupplyDao
import domain.Input.PowerSupplyInput
import domain.model.powerSupply.PowerSupply
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database

class AnormPowerSupplyDao @Inject() (implicit logUtil: LogUtil, database: Database) extends MaterielPowerSupplyDao {

  override def getAllPowerSupplies(): Seq[PowerSupply] = database.withConnection { implicit c =>
    // Lists only batteries not referenced as idalimentation by any equipment. The notnull filter
    // in the subquery matters because NOT IN against a list holding NULL matches no rows at all.
    SQL"""select * from mat_batteries where idbatterie not in (select idalimentation from mat_equipements where idalimentation notnull)"""
      .as(PowerSupply.parser.*)
  }

  override def getAllPowerSupplies (contributorCode: Double, login: String): Seq[PowerSupply] = database.withConnection { implicit c =>
    // Keeps a battery if the contributor manages it, or if it has an open situation (codeetat 1,
    // no end date) on a station linked to the login. The CASE turns the station type text into the
    // numeric typesite, e.g. a user on PLUVIO station 42 matches situations with typesite 2 and
    // codesite 42; unknown types give 0. Distinct removes duplicates produced by the left joins.
    SQL"""select distinct mb.idbatterie, code, mb.commentaire, type, dateachat, dateexpirationgarantie, datefabrication, dateretrait, codefournisseur, duree, voltage, noserie, datemaj, loginmaj, loginreferent, codefabricant, codegestionnaire, codereseau from
    mat_batteries as mb left join mat_batteries_situations mbs on mb.idbatterie = mbs.idbatterie left join utilisateurs_stations us on mbs.codesite = to_number(us.identifiant, '9999999999999')
where ((mb.codegestionnaire=$contributorCode and mb.codegestionnaire notnull) or (
    mbs.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
        else 0 end and mbs.codeetat=1 and datefinsituation isnull and us.login=$login)) and mb.idbatterie not in (select idalimentation from mat_equipements where idalimentation notnull)"""
      .as(PowerSupply.parser.*)
  }

  /**
   * Finds batteries whose typesite 1 situation at site id is open at date: start inclusive, end
   * exclusive, and a null end means still open. For example, a situation starting on the 1st and
   * ending on the 10th matches a date of the 1st but not the 10th.
   */
  override def getAllPowerSuppliesByEvent(id: Int, date: DateTime): Seq[PowerSupply] = database.withConnection { implicit c =>
      SQL"""
                select mat.* from mat_batteries as mat right join mat_batteries_situations as sit on mat.idbatterie = sit.idbatterie where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(PowerSupply.parser.*)
  }

  override def getPowerSupply(id: Int): Option[PowerSupply] = database.withConnection { implicit c =>
    // Gives None when no row matches; Anorm's singleOpt raises an error if several rows match.
    SQL"""select * from mat_batteries where idbatterie = $id""".as(PowerSupply.parser.singleOpt)
  }

  override def getPowerSuppliesWithTypes(typeCode: Int): Seq[PowerSupply] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM mat_batteries where type=$typeCode and idbatterie not in (select idalimentation from mat_equipements where idalimentation notnull)"""
      .as(PowerSupply.parser.*)
  }

  /**
   * Uses a transaction so that the table lock taken during creation lasts until commit, covering
   * both the id read and the insert.
   */
  override def createPowerSupply(powerSupply: PowerSupplyInput): (Int, Int) = database.withTransaction { implicit c =>
    createPowerSupplyWithConnection(powerSupply)
  }

  /**
   * Returns the new id and the inserted row count. Must run inside a transaction, or the exclusive
   * lock would not cover the insert.
   */
  override def createPowerSupplyWithConnection(powerSupply: PowerSupplyInput)(implicit c: Connection): (Int, Int) = {
    // Held until commit, so concurrent creates read the maximum and insert one after the other.
    SQL"LOCK TABLE mat_batteries IN EXCLUSIVE MODE".execute()
    // next free id in the table
    val id = SQL("SELECT coalesce(max(idbatterie)+1, 1) FROM mat_batteries").as(scalar[Int].singleOpt).getOrElse(1)
    // Optional Joda dates become java.util.Date values, and None is bound as SQL NULL.
    val result: Int =
      SQL"""INSERT INTO mat_batteries(idbatterie,
                   code,
                   commentaire,
                   type,
                   dateachat,
                   dateexpirationgarantie,
                   datefabrication,
                   dateretrait,
                   codefournisseur,
                   duree,
                   voltage,
                   noserie,
                   datemaj,
                   loginmaj,
                   loginreferent,
                   codefabricant,
                   codegestionnaire,
                   codereseau)
           VALUES (
           $id,
           ${powerSupply.reference},
           ${powerSupply.comment},
           ${powerSupply.powerSupplyType},
           ${powerSupply.purchaseDate.map(d => d.toDate)},
           ${powerSupply.warrentyExpirationDate.map(d => d.toDate)},
           ${powerSupply.manufactureDate.map(d => d.toDate)},
           ${powerSupply.withdrawalDate.map(d => d.toDate)},
           ${powerSupply.providerId},
           ${powerSupply.lifeTime},
           ${powerSupply.voltage},
           ${powerSupply.serialNumber},
           ${powerSupply.updateDate.map(d => d.toDate)},
           ${powerSupply.updateLogin},
           ${powerSupply.referentLogin},
           ${powerSupply.manufacturerId},
           ${powerSupply.administrator},
           ${powerSupply.networkCode})"""
        .executeUpdate()
    (id, result)
  }

  /**
   * A single statement, so autocommit is enough here.
   */
  override def updatePowerSupply(powerSupply: PowerSupply): Int = database.withConnection { implicit c =>
    updatePowerSupplyWithConnection(powerSupply)
  }

  /**
   * Overwrites every column except the id and returns the number of rows changed, which is 0 when
   * no battery has that id.
   */
  override def updatePowerSupplyWithConnection(powerSupply: PowerSupply)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_batteries SET
           code = ${powerSupply.reference},
           commentaire = ${powerSupply.comment},
           type = ${powerSupply.powerSupplyType},
           dateachat = ${powerSupply.purchaseDate.map(d => d.toDate)},
           dateexpirationgarantie = ${powerSupply.warrentyExpirationDate.map(d => d.toDate)},
           datefabrication = ${powerSupply.manufactureDate.map(d => d.toDate)},
           dateretrait = ${powerSupply.withdrawalDate.map(d => d.toDate)},
           codefournisseur = ${powerSupply.providerId},
           duree = ${powerSupply.lifeTime},
           voltage = ${powerSupply.voltage},
           noserie = ${powerSupply.serialNumber},
           loginreferent = ${powerSupply.referentLogin},
           codefabricant = ${powerSupply.manufacturerId},
           codegestionnaire = ${powerSupply.administrator},
           codereseau = ${powerSupply.networkCode},
           loginmaj = ${powerSupply.updateLogin},
           datemaj = ${powerSupply.updateDate.map(d => d.toDate)}
        WHERE idbatterie = ${powerSupply.id}"""
      .executeUpdate()
  }

  /**
   * Runs in a transaction so the child and parent deletes commit or fail together.
   */
  override def deletePowerSupply(id: Int): Int = database.withTransaction { implicit c =>
    deletePowerSupplyWithConnection(id)
  }

  override def deletePowerSupplyWithConnection(id: Int)(implicit c: Connection): Int = {
    // Child rows are deleted first so that no documents, photos or situations are left pointing at
    // a removed battery.
    val documentsDeleted = SQL"DELETE FROM mat_batteries_documents WHERE idbatterie = ${id.toDouble}".executeUpdate()
    val photosDeleted = SQL"DELETE FROM mat_batteries_photo WHERE idbatterie = ${id.toDouble}".executeUpdate()
    val situationsDeleted = SQL"DELETE FROM mat_batteries_situations WHERE idbatterie = $id".executeUpdate()

    // Returns the total count across all four deletes, e.g. 2 documents, 0 photos, 3 situations
    // and 1 battery give 6.
    documentsDeleted + photosDeleted + situationsDeleted +
      SQL"DELETE FROM mat_batteries WHERE idbatterie = $id".executeUpdate()
  }
}
