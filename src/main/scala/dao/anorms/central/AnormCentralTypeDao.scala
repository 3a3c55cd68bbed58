package dao.anorms.central

import javax.inject.Inject

import anorm.SqlParser.scalar
import anorm._
import dao.itf.central.CentralTypeDao
import domain.model.central.CentralType
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormCentralTypeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends CentralTypeDao {
  /**
    * Get all central types
    *
    * @return type seq
    */
  override def getCentralTypes(): Seq[CentralType] = {
    database.withConnection{ implicit c =>
      SQL"select * from mat_centrales_types".as(CentralType.parser.*)
    }
  }

  /**
    * Get a type of central
    *
    * @param typeId type identifier
    * @return a type of central if it exist None otherwise
    */
  override def getCentralType(typeId: Int): Option[CentralType] = {
    database.withConnection{ implicit c =>
      // None when no row matches; Anorm's singleOpt fails if more than one row comes back.
      SQL"select * from mat_centrales_types where typecentrale = $typeId".as(CentralType.parser.singleOpt)
    }
  }

  /**
    * Insert in database a new central type
    *
    * @param materielType   materiel type to insert
    * @return the new type id and the number of inserted lines
    */
  override def createCentralType(materielType: CentralType, user: String): (Int, Int) = {
    // Runs in a transaction so the id read and the insert commit or roll back together.
    database.withTransaction { implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_centrales_types IN EXCLUSIVE MODE".execute()
      // The new id is the current highest typecentrale plus one, so a table topped at 7 gives 8.
      // On an empty table coalesce turns the null max into 1, and getOrElse(1) covers the case of
      // no row at all.
      val id = SQL"SELECT coalesce(max(typecentrale)+1, 1) FROM mat_centrales_types".as(scalar[Int].singleOpt)
          .getOrElse(1)

      // Empty start or end dates are bound as SQL NULL. datemaj is stamped with the server clock,
      // and loginmaj takes the user parameter.
      val result = SQL"""INSERT INTO mat_centrales_types(
                   typecentrale,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin,
                   typealimentation,
                   nbpiles,
                   codefabricant,
                   frequenceappel,
                   heureappel,
                   volumetransmission,
                   typetelecom,
                   seuildepassement,
                   dessicant)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${new DateTime().toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)},
                 ${materielType.powerSupplyType},
                 ${materielType.pileNumber},
                 ${materielType.manufacturerId},
                 ${materielType.callFrequency},
                 ${materielType.callHour},
                 ${materielType.transmissionVolume},
                 ${materielType.telecomType},
                 ${materielType.thresholdOverrun},
                 ${materielType.desiccant}
                  )""".executeUpdate()
      (id, result)
    }
  }

  /**
    * Update in database an existing materiel type
    *
    * @param materielType   materiel type to update
    * @return the number of updated lines
    */
  override def updateCentralType(materielType: CentralType, user: String): Int = {
    database.withConnection { implicit c =>
      // The row is found by materielType.materielType, and every listed column is overwritten.
      // Returns 0 when no row has that id.
      SQL"""UPDATE mat_centrales_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             typealimentation = ${materielType.powerSupplyType},
             nbpiles = ${materielType.pileNumber},
             codefabricant = ${materielType.manufacturerId},
             frequenceappel = ${materielType.callFrequency},
             heureappel = ${materielType.callHour},
             volumetransmission = ${materielType.transmissionVolume},
             typetelecom = ${materielType.telecomType},
             seuildepassement = ${materielType.thresholdOverrun},
             dessicant = ${materielType.desiccant}
        WHERE typecentrale = ${materielType.materielType}""".executeUpdate()
    }
  }
  /**
    * Delete a central type
    *
    * @param typeId materiel type id
    * @return the number of deleted lines
    */
  override def deleteCentralType(typeId: Int): Int = {
    database.withConnection { implicit c =>
      // Returns 0 when the id does not exist.
      SQL"DELETE FROM mat_centrales_types WHERE typecentrale = $typeId".executeUpdate()
    }
  }
  /**
    * Close a central type
    *
    * @param typeId type id
    * @param user user making the change
    * @return the number of updated lines
    */
  override def closeType(typeId: Int, user: String): Int = {
    database.withConnection { implicit c =>
      // Closing only sets datefin to now and records the user; the row itself is kept. Returns 0
      // for an unknown id.
      SQL"""UPDATE mat_centrales_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typecentrale = $typeId""".executeUpdate()
    }
  }
}
