/*
 * Reads and writes rows of the mat_divers table through Anorm SQL on the injected Play Database,
 * turning each row into a VariousMateriel with VariousMateriel.parser. Every list query except the
 * one by station and date leaves out any item whose id appears as iddivers in mat_equipements.
 * Create, update and delete each open their own connection or transaction and hand it to a
 * matching WithConnection method, which callers can also use inside a transaction of their own.
 */
package dao.anorms.variousMateriel

import java.sql.Connection
import dao.itf.variousMateriel.MaterielVariousMaterielDao
import domain.Input.VariousMaterielInput
import play.api.db._
import anorm._
import domain.model.variousMateriel.VariousMateriel
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import org.joda.time.DateTime

class AnormVariousMaterielDao @Inject()(implicit logUtil: LogUtil, database: Database) extends MaterielVariousMaterielDao {
  override def getAllVariousMateriels(): Seq[VariousMateriel] = {
    database.withConnection { implicit connection =>
      // The notnull filter in the subquery matters, because with NOT IN a single null iddivers
      // would make the test unknown for every row and the query would return nothing.
      SQL"""SELECT * FROM mat_divers where id not in (select iddivers from mat_equipements where iddivers notnull)""".as(VariousMateriel.parser.*)
    }
  }

  /**
   * Returns items whose manager is contributorCode, plus items whose current situation (codeetat
   * 1, no end date) is on a station linked to login. The station type text is mapped to the
   * numeric typesite, for example 'PLUVIO' to 2, and unknown types to 0. distinct collapses the
   * duplicate rows that several matching joined rows would produce.
   */
  override def getAllVariousMateriels(contributorCode: Double, login: String): Seq[VariousMateriel] = {
    database.withConnection { implicit connection =>
      SQL"""select distinct md.id, code, md.commentaire, type, dateachat, dateexpirationgarantie, datefabrication, dateretrait, codefournisseur, noserie, datemaj, loginmaj, loginreferent, codefabricant, codegestionnaire, codereseau, dateremplacement, dureealimentation from
    mat_divers as md left join mat_divers_situations mds on md.id = mds.id left join utilisateurs_stations us on mds.codesite = to_number(us.identifiant, '9999999999999')
where ((md.codegestionnaire=$contributorCode and md.codegestionnaire notnull) or (
    mds.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
        else 0 end and mds.codeetat=1 and datefinsituation isnull and us.login=$login)) and md.id not in (select iddivers from mat_equipements where iddivers notnull)""".as(VariousMateriel.parser.*)
    }
  }

  /**
   * Finds items with a codeetat 1, typesite 1 situation at station id that was in force at date.
   * The situation must start on or before date and have no end or end after it, so an end equal to
   * date already excludes it.
   */
  override def getAllVariousMaterielByEvent(id: Int, date: DateTime): Seq[VariousMateriel] = {
    database.withConnection { implicit connection =>
      SQL"""
                select mat.* from mat_divers as mat right join mat_divers_situations as sit on mat.id = sit.id where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
            """.as(VariousMateriel.parser.*)
    }
  }

  /**
   * singleOpt gives None when no row has this id.
   */
  override def getVariousMateriel(id: Int): Option[VariousMateriel] ={
    database.withConnection { implicit connection =>
      SQL"select * from mat_divers where id = $id".as(VariousMateriel.parser.singleOpt)
    }
  }

  override def getVariousMaterielsWithType(typeCode: Int): Seq[VariousMateriel] = {
    database.withConnection { implicit connection =>
      SQL"""SELECT * FROM mat_divers where type=$typeCode and id not in (select iddivers from mat_equipements where iddivers notnull)""".as(VariousMateriel.parser.*)
    }
  }

  /**
   * Returns (new id, inserted row count). Running inside withTransaction means the table lock
   * taken below lasts until this insert commits.
   */
  override def createVariousMateriel(variousMateriel: VariousMaterielInput) : (Int, Int) = {
    database.withTransaction { implicit c =>
      createVariousMaterielWithConnection(variousMateriel)
    }
  }

  override def createVariousMaterielWithConnection(variousMateriel: VariousMaterielInput)(implicit c: Connection) : (Int, Int) = {
    // Held until commit, so concurrent creates read the maximum and insert one after the other.
    SQL"LOCK TABLE mat_divers IN EXCLUSIVE MODE".execute()
    // coalesce turns an empty table into 1, and a maximum id of 41 gives 42. getOrElse(1) covers
    // the case where no row comes back.
    val id: Int = SQL("SELECT coalesce(max(id)+1, 1) FROM mat_divers").as(SqlParser.scalar[Int].singleOpt).getOrElse(1)
    // Optional dates become java.util.Date, and None is bound as SQL null. Columns such as
    // dateremplacement and dureealimentation are not set here.
    val result: Int = SQL"""INSERT INTO mat_divers(id,code,commentaire,type,dateachat,dateexpirationgarantie,datefabrication,dateretrait,codefournisseur,noserie,
                        loginreferent, codefabricant, codegestionnaire, codereseau, loginmaj, datemaj)
           VALUES (
           $id,
           ${variousMateriel.reference},
           ${variousMateriel.comment},
           ${variousMateriel.materielType},
           ${variousMateriel.purchaseDate.map(_.toDate)},
           ${variousMateriel.warrentyExpirationDate.map(_.toDate)},
           ${variousMateriel.manufactureDate.map(_.toDate)},
           ${variousMateriel.withdrawalDate.map(_.toDate)},
           ${variousMateriel.providerId},
           ${variousMateriel.serialNumber},
           ${variousMateriel.loginReferent},
           ${variousMateriel.manufacturerId},
           ${variousMateriel.administrator},
           ${variousMateriel.networkCode},
           ${variousMateriel.updateLogin},
           ${variousMateriel.updateDate.map(_.toDate)}
           )""".executeUpdate()
    (id, result)
  }

  /**
   * Uses a plain connection rather than a transaction. It returns the number of rows changed,
   * which is 0 when no row has the id.
   */
  override def updateVariousMateriel(variousMateriel: VariousMateriel): Int = {
    database.withConnection { implicit c =>
      updateVariousMaterielWithConnection(variousMateriel)
    }
  }
  /**
   * Overwrites every listed column, so a None field clears the stored value instead of keeping it.
   */
  override def updateVariousMaterielWithConnection(variousMateriel: VariousMateriel)(implicit c: Connection): Int = {
    SQL"""UPDATE mat_divers SET
           code = ${variousMateriel.reference},
           commentaire = ${variousMateriel.comment},
           type = ${variousMateriel.materielType},
           dateachat = ${variousMateriel.purchaseDate.map(_.toDate)},
           dateexpirationgarantie = ${variousMateriel.warrentyExpirationDate.map(_.toDate)},
           datefabrication = ${variousMateriel.manufactureDate.map(_.toDate)},
           dateretrait = ${variousMateriel.withdrawalDate.map(_.toDate)},
           codefournisseur = ${variousMateriel.providerId},
           noserie = ${variousMateriel.serialNumber},
           loginreferent = ${variousMateriel.loginReferent},
           codefabricant = ${variousMateriel.manufacturerId},
           codegestionnaire = ${variousMateriel.administrator},
           codereseau = ${variousMateriel.networkCode},
           loginmaj = ${variousMateriel.updateLogin},
           datemaj = ${variousMateriel.updateDate.map(_.toDate)}
        WHERE id = ${variousMateriel.id}""".executeUpdate()
  }

  override def deleteVariousMateriel(id: Int) : Int = {
    database.withTransaction { implicit c =>
      deleteVariousMaterielWithConnection(id)
    }
  }

  /**
   * Deletes the documents, photos and situations before the mat_divers row and returns the total
   * rows removed across all four tables. The documents and photos tables are matched with the id
   * as a Double.
   */
  override def deleteVariousMaterielWithConnection(id: Int)(implicit c: Connection) : Int = {
                    SQL"DELETE FROM mat_divers_documents WHERE id = ${id.toDouble}".executeUpdate() +
                    SQL"DELETE FROM mat_divers_photo WHERE id = ${id.toDouble}".executeUpdate() +
                    SQL"DELETE FROM mat_divers_situations WHERE id = $id".executeUpdate() +
                    SQL"DELETE FROM mat_divers WHERE id = $id".executeUpdate()
  }
}
