/*
 * Reads and writes sensor rows in mat_capteurs with Anorm, turning query results into Sensor
 * values through Sensor.parser. The list queries leave out any sensor whose id appears in
 * mat_equipements, and one of them also filters by manager code or by the stations assigned to a
 * login. Each write has two forms: a public method that opens its own connection or transaction,
 * and a WithConnection method that takes an implicit Connection so a caller can group several
 * writes. Creating a sensor locks the table and takes the next id from the current maximum, and
 * deleting one also removes its document, photo and situation rows.
 */
package dao.anorms.sensor

import java.sql._
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.sensor.MaterielSensorDao
import domain.Input.SensorInput
import domain.model.sensor.Sensor
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormSensorDao @Inject() (implicit logUtil: LogUtil, database: Database)
                                  extends MaterielSensorDao {
    /**
     * The notnull filter in the subquery matters because in SQL a NOT IN list containing a NULL
     * matches no row, which would empty the result.
     */
    override def getAllSensors(): Seq[Sensor] = {
        database.withConnection { implicit c =>
            SQL"""SELECT * FROM mat_capteurs where idcapteur not in (select idcapteur from mat_equipements where idcapteur notnull)""".as(Sensor.parser.*)
        }
    }

    /**
     * A sensor matches if its manager code equals contributorCode, or if it has an active open
     * situation (codeetat 1, no end date) at a station assigned to login. The CASE turns the
     * user's station type text into the numeric typesite: for example 'HYDRO' gives 4, so only
     * situations with typesite 4 can match, and unknown types give 0. DISTINCT removes the
     * duplicates that several situations or station rows would produce.
     */
    override def getAllSensors(contributorCode : Double, login: String): Seq[Sensor] = {
        database.withConnection { implicit c =>
            SQL"""select distinct mc.idcapteur, gamme, mc.commentaire, type, dateachat, dateexpirationgarantie, datefabrication, dateretrait, noserie, longueurcable, nocellule, codefournisseur, hauteur, datemaj, loginmaj, loginreferent, codefabricant, codegestionnaire, code, typealimentation, dessicant, codereseau, dateremplacement, dureealimentation, nbpiles from
    mat_capteurs as mc left join mat_capteurs_situations mcs on mc.idcapteur = mcs.idcapteur left join utilisateurs_stations us on mcs.codesite = to_number(us.identifiant, '9999999999999')
where ((mc.codegestionnaire=$contributorCode and mc.codegestionnaire notnull) or (
    mcs.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
        else 0 end and mcs.codeetat=1 and datefinsituation isnull and us.login=$login)) and mc.idcapteur not in (select idcapteur from mat_equipements where idcapteur notnull)""".as(Sensor.parser.*)
        }
    }

    /**
     * Finds sensors whose active situation at site id with typesite 1 covers date. The start is
     * inclusive and the end exclusive, so a situation ending exactly at date is left out, and a
     * null end counts as still open.
     */
    override def getAllSensorByEvent(id: Int, date : DateTime): Seq[Sensor] = {
        database.withConnection { implicit c =>
            SQL"""
                select mat.* from mat_capteurs as mat right join mat_capteurs_situations as sit on mat.idcapteur = sit.idcapteur where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Sensor.parser.*)
        }
    }

    /**
     * Gives None when no row has this id.
     */
    override def getSensor(id: Int): Option[Sensor] = {
        database.withConnection { implicit c =>
            SQL"select * from mat_capteurs where idcapteur = $id"
                .as(Sensor.parser.singleOpt)
        }
    }

    override def getSensorsWithType(typeCode: Int): Seq[Sensor] = {
        database.withConnection { implicit c =>
            SQL"select * from mat_capteurs where type = $typeCode and idcapteur not in (select idcapteur from mat_equipements where idcapteur notnull)".as(Sensor.parser.*)
        }
    }

    /**
     * Runs in a transaction so the table lock taken while creating is released only at commit.
     */
    override def createSensor(sensor: SensorInput): (Int, Int) = {
        database.withTransaction { implicit c =>
            createSensorWithConnection(sensor)
        }
    }

    /**
     * Returns the new id and the insert's row count. The caller's connection must be inside a
     * transaction so the lock lasts until the insert is committed.
     */
    override def createSensorWithConnection(sensor: SensorInput)(implicit c: Connection): (Int, Int) = {
        // Held until commit, so concurrent creates read the maximum and insert one after the other.
        SQL"LOCK TABLE mat_capteurs IN EXCLUSIVE MODE".execute()
        // Next id is max plus one, for example 42 after 41; on an empty table max is NULL, so
        // coalesce gives 1.
        val id: Int = SQL("SELECT coalesce(max(idcapteur)+1, 1) FROM mat_capteurs").as(scalar[Int].singleOpt).getOrElse(1)
        // Option fields are written as SQL NULL when empty, and Joda dates are converted to
        // java.util.Date for JDBC.
        val result: Int =
        SQL"""INSERT INTO mat_capteurs(idcapteur, gamme, commentaire, type, dateachat, dateexpirationgarantie,
            datefabrication, dateretrait, noserie, longueurcable, nocellule, codefournisseur, hauteur,
            loginreferent, codefabricant, codegestionnaire, code, typealimentation, dessicant, nbpiles, codereseau, loginmaj, datemaj)
           VALUES (
           $id,
           ${sensor.range},
           ${sensor.comment},
           ${sensor.sensorType},
           ${sensor.purchaseDate.map(_.toDate)},
           ${sensor.warrentyExpirationDate.map(_.toDate)},
           ${sensor.manufactureDate.map(_.toDate)},
           ${sensor.withdrawalDate.map(_.toDate)},
           ${sensor.serialNumber},
           ${sensor.length},
           ${sensor.cellNumber},
           ${sensor.providerId},
           ${sensor.height},
           ${sensor.referentLogin},
           ${sensor.manufacturerId},
           ${sensor.administrator},
           ${sensor.reference},
           ${sensor.powerSupplyType},
           ${sensor.desiccant},
           ${sensor.pileNumber},
           ${sensor.networkCode},
           ${sensor.updateLogin},
           ${sensor.updateDate.map(_.toDate)})""".executeUpdate()
        (id, result)
    }

    /**
     * Uses a plain connection because the update is a single statement.
     */
    override def updateSensor(sensor: Sensor): Int = {
        database.withConnection { implicit c =>
            updateSensorWithConnection(sensor)
        }
    }

    /**
     * Every listed column is overwritten, so a None field clears the stored value. The result is
     * the affected row count, 0 when no sensor has sensor.id.
     */
    override def updateSensorWithConnection(sensor: Sensor)(implicit c: Connection): Int = {
        SQL"""UPDATE mat_capteurs SET
           gamme = ${sensor.range},
           commentaire = ${sensor.comment},
           type = ${sensor.sensorType},
           dateachat = ${sensor.purchaseDate.map(_.toDate)},
           dateexpirationgarantie = ${sensor.warrentyExpirationDate.map(_.toDate)},
           datefabrication = ${sensor.manufactureDate.map(_.toDate)},
           dateretrait = ${sensor.withdrawalDate.map(_.toDate)},
           noserie = ${sensor.serialNumber},
           longueurcable = ${sensor.length},
           nocellule = ${sensor.cellNumber},
           codefournisseur = ${sensor.providerId},
           hauteur = ${sensor.height},
           loginreferent = ${sensor.referentLogin},
           codefabricant = ${sensor.manufacturerId},
           codegestionnaire = ${sensor.administrator},
           code = ${sensor.reference},
           typealimentation = ${sensor.powerSupplyType},
           dessicant = ${sensor.desiccant},
           nbpiles = ${sensor.pileNumber},
           codereseau = ${sensor.networkCode},
           loginmaj = ${sensor.updateLogin},
           datemaj = ${sensor.updateDate.map(_.toDate)}
        WHERE idcapteur = ${sensor.id}""".executeUpdate()
    }

    /**
     * A transaction makes the four deletes commit or roll back together.
     */
    override def deleteSensor(id: Int): Int = {
        database.withTransaction { implicit c =>
            deleteSensorWithConnection(id)
        }
    }

    /**
     * The result sums rows deleted from all four tables: for example 2 documents, 0 photos, 3
     * situations and the sensor give 6. The document and photo deletes bind the id as a Double.
     */
    override def deleteSensorWithConnection(id: Int)(implicit c: Connection): Int = {
        SQL"DELETE FROM mat_capteurs_documents WHERE idcapteur = ${id.toDouble}".executeUpdate() +
        SQL"DELETE FROM mat_capteurs_photo WHERE idcapteur = ${id.toDouble}".executeUpdate() +
        SQL"DELETE FROM mat_capteurs_situations WHERE idcapteur = $id".executeUpdate() + {
            // This part adds 0 when no sensor row had the id, even if child rows were removed.
            SQL"DELETE FROM mat_capteurs WHERE idcapteur = $id".executeUpdate()
        }
    }
}
