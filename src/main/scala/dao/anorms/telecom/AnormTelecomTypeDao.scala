/*
 * Reads and writes telecom types in the mat_telecom_types table with Anorm over the injected Play
 * database. Reads, updates, deletes and closes each open their own connection and return either
 * the parsed rows or an affected-row count. Only creation runs in a transaction, which locks the
 * table, picks the next id and inserts. Updates and closes also stamp the row with the current
 * time and the given user.
 */
package dao.anorms.telecom

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.telecom.TelecomTypeDao
import domain.model.telecom.TelecomType
import org.joda.time.DateTime
import play.api.db.Database

/**
  * Anorm Telecom Type Dao
  */
class AnormTelecomTypeDao @Inject() (implicit logUtil : fr.aquasys.rabbitmq.util.LogUtil, database : Database) extends TelecomTypeDao {

  /**
    * @inheritdoc
    */
  override def getTelecomTypes() : Seq[TelecomType] = {
    database.withConnection{ implicit c =>
      // Parses every row, so an empty table gives an empty Seq.
      SQL"select * from mat_telecom_types".as(TelecomType.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getTelecomType(typeId : Int) : Option[TelecomType] = {
    database.withConnection {implicit c =>
      // singleOpt gives None when no row has this id and throws if more than one matches.
      SQL"select * from mat_telecom_types where typetelecom = $typeId".as(TelecomType.parser.singleOpt)
    }
  }

  /**
    * @inheritdoc
    */
  override def createTelecomType(materielType : TelecomType, user : String) : (Int, Int) ={
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_telecom_types IN EXCLUSIVE MODE".execute()
      // With ids 1, 2 and 5 this yields 6. Coalesce yields 1 on an empty table, so getOrElse is
      // only a fallback.
      val id: Int = SQL"SELECT coalesce(max(typetelecom)+1, 1) FROM mat_telecom_types".as(scalar[Int].singleOpt).getOrElse(1)
      // The insert count is returned with the chosen id, because the id is generated here and not
      // supplied by the caller.
      val result = SQL"""INSERT INTO mat_telecom_types(
                   typetelecom,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin,
                   volumetransmission)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${new DateTime().toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)},
                 ${materielType.transmissionVolume}
                  )""".executeUpdate()
      (id, result)
    }
  }

  /**
    * @inheritdoc
    */
  override def updateTelecomType(materielType : TelecomType, user : String) : Int = {
    database.withConnection {implicit c =>
      // The row is chosen by materielType.materielType, and the result is 0 when no row has that
      // id.
      SQL"""UPDATE mat_telecom_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             volumetransmission = ${materielType.transmissionVolume}
        WHERE typetelecom = ${materielType.materielType}""".executeUpdate()

    }
  }

  /**
    * @inheritdoc
    */
  override def deleteTelecomType(typeId : Int) : Int = {
    database.withConnection { implicit c =>
      // Returns 0 when the id is absent, not an error.
      SQL"DELETE FROM mat_telecom_types WHERE typetelecom = $typeId".executeUpdate()
    }
  }

  /**
    * @inheritdoc
    */
  override def closeType(typeId : Int, user : String) : Int = {
    database.withConnection { implicit c =>
      // Closing keeps the row and only sets its end date to now.
      SQL"""UPDATE mat_telecom_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typetelecom = $typeId""".executeUpdate()
    }
  }
}
