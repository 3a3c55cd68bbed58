/*
 * Reads and writes rows of the mat_centrales table and its child tables with Anorm SQL over the
 * injected Play Database. Read methods open a connection per call and map rows through
 * Central.parser, and most of them leave out centrals referenced from mat_equipements. Each write
 * comes in two forms. The plain form opens its own connection or transaction, while the
 * WithConnection form runs on the caller's implicit Connection so that several writes can share
 * one transaction. Creation locks the table to pick the next id, and deletion clears the child
 * tables before the central row.
 */
package dao.anorms.central

import java.sql.Connection
import javax.inject.Inject

import anorm._
import dao.itf.central.MaterielCentralDao
import domain.Input.CentralInput
import domain.model.central.Central
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormCentralDao @Inject() (implicit logUtil: LogUtil, database: Database) extends MaterielCentralDao {

  /**
   * The #$ interpolation splices this string into the SQL text as it stands, with no binding, and
   * its columns must be ones Central.parser can read.
   */
  val centralColumns = "idcentrale, code, commentaire, type, dateachat, dateexpirationgarantie, datefabrication, " +
    "dateretrait, codefournisseur, noserie, seuildepassement, codefabricant, datemaj, dateremplacement, frequenceappel, " +
    "heureappel, loginmaj, loginreferent, nbpiles, typealimentation, volumetransmission, codegestionnaire, " +
    "dessicant, codereseau"

  override def getAllCentrals(): Seq[Central] = {
    database.withConnection { implicit c =>
      // The notnull guard in the subquery matters because with NOT IN a single null idcentrale in
      // mat_equipements would make the test unknown for every row and return nothing.
      SQL"SELECT #$centralColumns FROM mat_centrales where idcentrale not in (select idcentrale from mat_equipements where idcentrale notnull)".as(Central.parser.*)
    }
  }

  /**
   * Matches centrals whose manager code equals contributorCode, or that have an open situation
   * (state 1, no end date) on a station linked to the login. The CASE maps the station type name
   * to the numeric typesite, so 'PLUVIO' matches typesite 2 and unlisted names give 0. Distinct
   * removes rows repeated by the joins.
   */
  override def getAllCentrals(contributorCode: Double, login: String): Seq[Central] = {
    database.withConnection { implicit c =>
      // The station identifier is converted with to_number to compare it with codesite, so a
      // non-numeric identifier makes the database reject the query.
      SQL"""select distinct mc.idcentrale, code, mc.commentaire, type, dateachat, dateexpirationgarantie, datefabrication, dateretrait, codefournisseur, noserie, seuildepassement, codefabricant, datemaj, dateremplacement, frequenceappel, heureappel, loginmaj, loginreferent, nbpiles, typealimentation, volumetransmission, codegestionnaire, dessicant, codereseau from
    mat_centrales as mc left join mat_centrales_situations mcs on mc.idcentrale = mcs.idcentrale left join utilisateurs_stations us on mcs.codesite = to_number(us.identifiant, '9999999999999')
where ((mc.codegestionnaire=$contributorCode and mc.codegestionnaire notnull) or (
    mcs.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
        else 0 end and mcs.codeetat=1 and datefinsituation isnull and us.login=$login)) and mc.idcentrale not in (select idcentrale from mat_equipements where idcentrale notnull)""".as(Central.parser.*)
    }
  }

  /**
   * Keeps situations of site type 1 and state 1 at stationId whose window holds date. For example,
   * a situation starting on the 1st with a null end matches any date from the 1st on, and one
   * ending on the 10th stops matching on the 10th itself.
   */
  override def getAllCentralByEvent(stationId: Int, date: DateTime): Seq[Central] = {
    database.withConnection { implicit c =>
      SQL"""
                select mat.* from mat_centrales as mat right join mat_centrales_situations as sit on mat.idcentrale = sit.idcentrale where codeetat=1 and typesite=1 and codesite=$stationId and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Central.parser.*)
    }
  }

  override def getCentral(id: Int): Option[Central] = {
    database.withConnection { implicit c =>
      // singleOpt yields None when no row has this id and throws if several rows come back.
      SQL"SELECT #$centralColumns FROM mat_centrales WHERE idcentrale=$id".as(Central.parser.singleOpt)
    }
  }

  /**
   * Uses the same exclusion of centrals linked to equipment as getAllCentrals, narrowed to one
   * type code.
   */
  override def getCentralsWithType(typeCode: Int): Seq[Central] = {
    database.withConnection { implicit c =>
      SQL"SELECT #$centralColumns FROM mat_centrales where type=$typeCode and idcentrale not in (select idcentrale from mat_equipements where idcentrale notnull)".as(Central.parser.*)
    }
  }

  /**
   * Runs on its own connection, in one transaction.
   */
  override def createCentral(central: CentralInput): (Int, Int) = {
    // withTransaction commits when the block returns and rolls back if it throws, and either way
    // the table lock taken inside is released.
    database.withTransaction { implicit c =>
      createCentralWithConnection(central)
    }
  }

  /**
   * Expects an open transaction so the lock is held until commit. Returns the new id together with
   * the insert's row count, which is 1 on success.
   */
  override def createCentralWithConnection(central: CentralInput)(implicit c: Connection): (Int, Int) = {
    // Held until commit, so concurrent creates read the maximum and insert one after the other.
    SQL"LOCK TABLE mat_centrales IN EXCLUSIVE MODE".execute()
    // next free id, 1 when the table is empty
    val id = SQL("SELECT coalesce(max(idcentrale)+1, 1) FROM mat_centrales").as(SqlParser.scalar[Int].singleOpt)
      .getOrElse(1)
    // Each optional Joda date becomes a java.util.Date, and None binds as SQL null.
    val result = SQL"""INSERT INTO mat_centrales(idcentrale,
                   code,
                   commentaire,
                   type,
                   dateachat,
                   dateexpirationgarantie,
                   datefabrication,
                   dateretrait,
                   codefournisseur,
                   noserie,
                   seuildepassement,
                   loginreferent,
                   typealimentation,
                   nbpiles,
                   dateremplacement,
                   codefabricant,
                   frequenceappel,
                   heureappel,
                   volumetransmission,
                   codegestionnaire,
                   dessicant,
                   codereseau,
                   datemaj,
                   loginmaj)
           VALUES (
                  $id,
                  ${central.reference},
                  ${central.comment},
                  ${central.centralType},
                  ${central.purchaseDate.map(_.toDate)},
                  ${central.warrentyExpirationDate.map(_.toDate)},
                  ${central.manufactureDate.map(_.toDate)},
                  ${central.withdrawalDate.map(_.toDate)},
                  ${central.providerId},
                  ${central.serialNumber},
                  ${central.thresholdOverrun},
                  ${central.referentLogin},
                  ${central.powerSupplyType},
                  ${central.pileNumber},
                  ${central.replacementDate.map(_.toDate)},
                  ${central.manufacturerId},
                  ${central.callFrequency},
                  ${central.callHour},
                  ${central.transmissionVolume},
                  ${central.administrator},
                  ${central.desiccant},
                  ${central.networkCode},
                  ${central.updateDate.map(_.toDate)},
                  ${central.updateLogin})""".executeUpdate()
    (id, result)
  }

  /**
   * Uses a plain connection with no explicit transaction and returns the rows changed, which is 0
   * when no central has this id.
   */
  override def updateCentral(central: Central): Int = {
    database.withConnection { implicit c =>
      updateCentralWithConnection(central)
    }
  }

  /**
   * Overwrites every column except idcentrale, so a field passed as None turns the stored value
   * into null rather than keeping it.
   */
  override def updateCentralWithConnection(central: Central)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_centrales SET
           code = ${central.reference},
           commentaire = ${central.comment},
           type = ${central.centralType},
           dateachat = ${central.purchaseDate.map(_.toDate)},
           dateexpirationgarantie = ${central.warrentyExpirationDate.map(_.toDate)},
           datefabrication = ${central.manufactureDate.map(_.toDate)},
           dateretrait = ${central.withdrawalDate.map(_.toDate)},
           codefournisseur = ${central.providerId},
           noserie = ${central.serialNumber},
           seuildepassement = ${central.thresholdOverrun},
           loginreferent = ${central.referentLogin},
           typealimentation = ${central.powerSupplyType},
           nbpiles = ${central.pileNumber},
           dateremplacement = ${central.replacementDate.map(_.toDate)},
           codefabricant = ${central.manufacturerId},
           frequenceappel = ${central.callFrequency},
           heureappel = ${central.callHour},
           volumetransmission = ${central.transmissionVolume},
           codegestionnaire = ${central.administrator},
           dessicant = ${central.desiccant},
           codereseau = ${central.networkCode},
           datemaj = ${central.updateDate.map(_.toDate)},
           loginmaj = ${central.updateLogin}
        WHERE idcentrale = ${central.id}""".executeUpdate()
  }

  /**
   * The transaction makes the seven deletes succeed or fail together.
   */
  override def deleteCentral(id: Int): Int = database.withTransaction { implicit c =>
    deleteCentralWithConnection(id)
  }

  override def deleteCentralWithConnection(id: Int)(implicit c: Connection): Int = {
    // Child rows go first and the central row last. The result sums the counts from all seven
    // tables, so two situations plus the central give 3. The documents and photo tables are
    // matched on the id as a Double.
    SQL"DELETE FROM mat_centrales_documents WHERE idcentrale = ${id.toDouble}".executeUpdate() +
      SQL"DELETE FROM mat_centrales_photo WHERE idcentrale = ${id.toDouble}".executeUpdate() +
      SQL"DELETE FROM mat_centrales_mesures WHERE idcentrale = $id".executeUpdate() +
      SQL"DELETE FROM mat_centrales_plages WHERE idcentrale = $id".executeUpdate() +
      SQL"DELETE FROM mat_centrales_situations WHERE idcentrale = $id".executeUpdate() +
      SQL"DELETE FROM mat_centrales_voies WHERE idcentrale = $id".executeUpdate() +
      SQL"DELETE FROM mat_centrales WHERE idcentrale = $id".executeUpdate()
  }

  /**
   * Stamps the current time of the application's clock and the given user on the caller's
   * connection, returning 0 when the id does not exist.
   */
  override def setCentralUpdateDateAndLogin(centralId: Int, user: String)(implicit c: Connection): Int = {
    SQL"UPDATE mat_centrales SET datemaj = ${new DateTime().toDate}, loginmaj = $user WHERE idcentrale = $centralId".executeUpdate()
  }
}
