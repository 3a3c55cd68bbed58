/*
 * Stores and reads various-materiel types in the table mat_divers_types through Anorm, with
 * typedivers as the key. Each method takes its own connection from the injected Database. Only the
 * create runs in a transaction, so that working out the next key and inserting it happen under one
 * lock. Writes stamp loginmaj with the given user and return the number of affected rows.
 */
package dao.anorms.variousMateriel

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.variousMateriel.VariousMaterielTypeDao
import domain.model.variousMateriel.VariousMaterielType
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormVariousMaterielTypeDao @Inject()()(implicit logUtil: LogUtil, database: Database)
  extends VariousMaterielTypeDao {

  override def getVariousMaterielTypes(): Seq[VariousMaterielType] = {
    database.withConnection { implicit connection =>
      SQL"select * from mat_divers_types".as(VariousMaterielType.parser.*)
    }
  }

  override def getVariousMaterielType(typeId: Int): Option[VariousMaterielType] = {
    database.withConnection { implicit connection =>
      // singleOpt gives None when no row has this key and fails if several rows match.
      SQL"select * from mat_divers_types where typedivers = $typeId".as(VariousMaterielType.parser.singleOpt)
    }
  }

  override def createVariousMaterielType(materielType: VariousMaterielType, user: String): (Int, Int) = {
    database.withTransaction { implicit connection =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_divers_types IN EXCLUSIVE MODE".execute()
      // The next key is the current maximum plus one, so a maximum of 7 gives 8. On an empty table
      // max is null and coalesce yields 1.
      val id: Int = SQL"SELECT coalesce(max(typedivers)+1, 1) FROM mat_divers_types".as(scalar[Int].singleOpt).getOrElse(1)
      // Paired with the key, this is executeUpdate's row count, so the caller gets both the new id
      // and the outcome.
      val result: Int =
        SQL"""INSERT INTO mat_divers_types(
                   typedivers,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${new DateTime().toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)}
                  )""".executeUpdate()
      (id, result)
    }
  }

  override def updateVariousMaterielType(materielType: VariousMaterielType, user: String): Int = {
    database.withConnection { implicit connection =>
      // The row is found by materielType.materielType. Every other column is overwritten, so a
      // None start or end date is written as null. Returns 0 when no row has that key.
      SQL"""UPDATE mat_divers_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)}
        WHERE typedivers = ${materielType.materielType}""".executeUpdate()
    }
  }

  override def deleteVariousMaterielType(
                                          typeId: Int
                                        ): Int = {
    database.withConnection { implicit connection =>
      // Returns 0 when the key does not exist.
      SQL"DELETE FROM mat_divers_types WHERE typedivers = $typeId".executeUpdate()
    }
  }

  override def closeType(typeId: Int, user: String): Int = {
    database.withConnection { implicit connection =>
      // Closing keeps the row and sets its end date to now. Unlike update, it leaves datemaj
      // unchanged.
      SQL"""UPDATE mat_divers_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typedivers = $typeId""".executeUpdate()
    }
  }

}
