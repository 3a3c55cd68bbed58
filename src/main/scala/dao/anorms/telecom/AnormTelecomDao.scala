/*
 * Reads and writes telecom equipment records in the mat_telecom table through Anorm, taking a
 * connection from the injected Play database on each call. Most list queries leave out telecoms
 * whose id appears in mat_equipements, while get and getAllByEvent do not. Each write has a public
 * form that opens its own connection or transaction and a WithConnection form taking an implicit
 * Connection, so callers can run several writes in one transaction of their own. Creation locks
 * the table and derives the next id from the current maximum, and deletion removes the documents,
 * photos and situations before the telecom row itself.
 */
package dao.anorms.telecom

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.telecom.TelecomDao
import domain.Input.TelecomInput
import domain.model.telecom.Telecom
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormTelecomDao @Inject() (implicit logUtil: LogUtil, database: Database) extends TelecomDao {

  /*
   * get all telecom
   */
  override def getAll(): Seq[Telecom] = database.withConnection { implicit c =>
    // The subquery keeps only non-null ids because, in SQL, NOT IN against a list holding a NULL
    // matches no row at all, which would empty the result.
    SQL"""SELECT * FROM mat_telecom where idtelecom not in (select idtelecom from mat_equipements where idtelecom notnull)""".as(Telecom.parser.*)
  }

  /**
   * Returns telecoms either managed by contributorCode or in a current situation at a station
   * linked to login. The CASE turns the station type name into the numeric site type, so HYDRO
   * must meet typesite 4. The text station identifier is converted with to_number to compare it
   * with codesite. DISTINCT removes the repeats that the left joins produce when one telecom has
   * several matching situations or station links.
   */
  override def getAll(contributorCode: Double, login: String): Seq[Telecom] = database.withConnection{implicit c =>
    SQL"""select distinct mt.idtelecom, code, mt.commentaire, typetelecom, dateouverture, datecloture, causecloture, noligne, codefournisseur, datemaj, loginmaj, loginreferent, codefabricant, volumetransmission, codegestionnaire, dateachat, imeitelecom, codereseau, noserie, modetelecom, dateexpirationgarantie, datefabrication, dateretrait, dateremplacement, typealimentation, nbpiles, dureealimentation, lignenumerique from
    mat_telecom as mt left join mat_telecom_situations mts on mt.idtelecom = mts.idtelecom left join utilisateurs_stations us on mts.codesite = to_number(us.identifiant, '9999999999999')
where ((mt.codegestionnaire=$contributorCode and mt.codegestionnaire notnull) or (
    mts.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
        else 0 end and mts.codeetat=1 and datefinsituation isnull and us.login=$login)) and mt.idtelecom not in (select idtelecom from mat_equipements where idtelecom notnull)""".as(Telecom.parser.*)
  }

  /**
   * Keeps situations with codeetat 1 and typesite 1 at station id that are in force at date. The
   * start bound is inclusive and the end bound exclusive, so a situation ending exactly at date is
   * excluded, and a NULL end date means still open.
   */
  override def getAllByEvent(id: Int, date: DateTime): Seq[Telecom] = database.withConnection{ implicit c =>
    SQL"""
                select mat.* from mat_telecom as mat right join mat_telecom_situations as sit on mat.idtelecom = sit.idtelecom where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(Telecom.parser.*)

  }

  override def get(id: Int): Option[Telecom] = database.withConnection { implicit c =>
    // singleOpt yields None when no row has this id.
    SQL"select * from mat_telecom where idtelecom = $id".as(Telecom.parser.singleOpt)
  }

  /*
   * get all telecom by Type code
   */
  override def getTelecomsWithType(typeCode: Int): Seq[Telecom] = database.withConnection { implicit c =>
    SQL"""select * from mat_telecom where typetelecom = $typeCode and idtelecom not in (select idtelecom from mat_equipements where idtelecom notnull)""".as(Telecom.parser.*)
  }
  
  /*
   * create a Telecom
   * 
   * return (id of the created Telecom, number of inserted rows)
   */
  override def createTelecom(telecom: TelecomInput): (Int, Int) = database.withTransaction { implicit c =>
    // The transaction keeps the table lock from the lock statement until the insert commits, or
    // releases it on rollback.
    createTelecomWithConnection(telecom)
  }

  override def createTelecomWithConnection(telecom: TelecomInput)(implicit c : Connection): (Int, Int) = {
    // Held until commit, so concurrent creates read the maximum and insert one after the other.
    SQL"LOCK TABLE mat_telecom IN EXCLUSIVE MODE".execute()
    // coalesce covers an empty table, where max returns NULL and the id becomes 1. With a current
    // maximum of 41, the new id is 42.
    val id = SQL"SELECT coalesce(max(idtelecom)+1, 1) FROM mat_telecom".as(scalar[Int].singleOpt).getOrElse(1)
    // The code column takes serialNumber here. Each None option, dates included, is written as
    // NULL, and columns outside this list get their table defaults. The returned pair is the new
    // id and the inserted row count.
    val result = SQL"""INSERT INTO mat_telecom(idtelecom,code,commentaire,typetelecom,dateouverture,datecloture,
                            causecloture,noligne,codefournisseur,datemaj,loginmaj, loginreferent, codefabricant,
                            volumetransmission, codegestionnaire, dateachat, imeitelecom, codereseau, lignenumerique)
                            VALUES (
                ${id},
                ${telecom.serialNumber},
                ${telecom.comment},
                ${telecom.telecomType},
                ${telecom.openDate.map(_.toDate)},
                ${telecom.closeDate.map(_.toDate)},
                ${telecom.closeCause},
                ${telecom.lineNumber},
                ${telecom.providerId},
                ${telecom.updateDate.map(_.toDate)},
                ${telecom.updateLogin},
                ${telecom.loginReferent},
                ${telecom.manufacturerId},
                ${telecom.transmissionVolume},
                ${telecom.administrator},
                ${telecom.purchaseDate.map(_.toDate)},
                ${telecom.imei},
                ${telecom.networkCode},
                ${telecom.digitalLine}
                )""".executeUpdate()

    (id, result)
  }

  /*
   * update a Telecom
   * 
   * return the number of updated rows
   */
  override def updateTelecom(telecom: Telecom): Int = database.withConnection { implicit c =>
    // A single UPDATE statement, so a plain connection without an explicit transaction is used.
    updateTelecomWithConnection(telecom)
  }

  override def updateTelecomWithConnection(telecom: Telecom)(implicit c : Connection): Int = 
  // Overwrites every listed column, so a None field clears the stored value. The result is 0 when
  // no row has telecom.id.
  SQL"""UPDATE mat_telecom SET
               code = ${telecom.reference},
               commentaire = ${telecom.comment},
               typetelecom = ${telecom.telecomType},
               dateouverture = ${telecom.openDate.map(_.toDate)},
               datecloture = ${telecom.closeDate.map(_.toDate)},
               causecloture = ${telecom.closeCause},
               noligne = ${telecom.lineNumber},
               codefournisseur = ${telecom.providerId},
               datemaj = ${telecom.updateDate.map(_.toDate)},
               loginmaj = ${telecom.updateLogin},
               loginreferent = ${telecom.loginReferent},
               codefabricant = ${telecom.manufacturerId},
               volumetransmission = ${telecom.transmissionVolume},
               codegestionnaire = ${telecom.administrator},
               dateachat = ${telecom.purchaseDate.map(_.toDate)},
               imeitelecom = ${telecom.imei},
               codereseau = ${telecom.networkCode},
               lignenumerique = ${telecom.digitalLine}
            WHERE idtelecom = ${telecom.id}""".executeUpdate()

  /*
   * delete a Telecom with its documents, photos and situations
   * 
   * return the total number of deleted rows
   */
  override def deleteTelecom(id: Int): Int = database.withTransaction { implicit c =>
    // The transaction makes the child deletes and the main delete commit together, or roll back
    // together if any of them fails.
    deleteTelecomWithConnection(id)
  }

  override def deleteTelecomWithConnection(id: Int)(implicit c : Connection): Int =

     // Child rows go before the mat_telecom row. The counts are summed: 2 documents, 0 photos, 3
     // situations and the telecom give 6, and an unknown id gives 0.
     SQL"DELETE FROM mat_telecom_documents WHERE idtelecom = $id".executeUpdate() +
     SQL"DELETE FROM mat_telecom_photos WHERE idtelecom = $id".executeUpdate() +
     SQL"DELETE FROM mat_telecom_situations WHERE idtelecom = $id".executeUpdate() +
    SQL"DELETE FROM mat_telecom WHERE idtelecom = $id".executeUpdate()
}
