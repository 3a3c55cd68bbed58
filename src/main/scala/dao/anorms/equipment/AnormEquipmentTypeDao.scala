/*
 * Reads and writes equipment types in the mat_equipements_types table through Anorm, each method
 * borrowing a connection from the injected Play Database for one call. Reads map rows with
 * EquipmentType.parser, and writes return affected row counts. Creation runs in a transaction that
 * locks the table and takes the next key as the current maximum plus one, so ids are chosen here
 * rather than by the caller. Update, close and delete all match on the typeequipement key.
 */
package dao.anorms.equipment

import anorm.SqlParser._
import anorm._
import dao.itf.equipment.EquipmentTypeDao
import domain.model.equipment.EquipmentType
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

import javax.inject.Inject

class AnormEquipmentTypeDao @Inject()(implicit logUtil: LogUtil,
                                     database: Database) extends EquipmentTypeDao {

  override def getEquipmentTypes(): Seq[EquipmentType] = {
    database.withConnection {implicit c =>
      // No ordering clause is given, so rows come back in whatever order the database returns
      // them; an empty table gives an empty Seq.
      SQL"select * from mat_equipements_types".as(EquipmentType.parser.*)
    }
  }

  override def getEquipmentType(typeId: Int): Option[EquipmentType] = {
    database.withConnection {implicit c =>
      // singleOpt yields None when no row has this key and fails if more than one row does.
      SQL"select * from mat_equipements_types where typeequipement = $typeId".as(EquipmentType.parser.singleOpt)
    }
  }

  override def createEquipmentType(materielType: EquipmentType, user: String): (Int, Int) = {
    database.withTransaction {implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_equipements_types IN EXCLUSIVE MODE".execute()
      // coalesce covers the empty table, where max is null, so the first id is 1; with ids 1, 2
      // and 5 present the next is 6, and gaps left by deletes are never filled.
      val id = SQL"SELECT coalesce(max(typeequipement)+1, 1) FROM mat_equipements_types".as(scalar[Int].singleOpt).getOrElse(1)
      val result =
        // The argument's own materielType value is not used here; the row gets the computed id,
        // and the caller receives that id with the inserted row count.
        SQL"""INSERT INTO mat_equipements_types(
                   typeequipement,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin,
                   typecentrale,
                   centraleintegree,
                   typecapteur,
                   capteurintegree,
                   typetelecom,
                   telecomintegree,
                   typealimentation,
                   alimentationintegree,
                   typedivers,
                   diversintegree)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${new DateTime().toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)},
                 ${materielType.centralType},
                 ${materielType.centralIntegrated},
                 ${materielType.sensorType},
                 ${materielType.sensorIntegrated},
                 ${materielType.telecomType},
                 ${materielType.telecomIntegrated},
                 ${materielType.powerSupplyType},
                 ${materielType.powerSupplyIntegrated},
                 ${materielType.variousMaterielType},
                 ${materielType.variousMaterielIntegrated}
                  )""".executeUpdate()
      (id, result)
    }
  }

  override def updateEquipmentType(materielType: EquipmentType, user: String): Int = {
    database.withConnection {implicit c =>
      // Every column except the key is overwritten, so an empty Option field clears the stored
      // value to NULL; a key with no matching row returns 0.
      SQL"""UPDATE mat_equipements_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             typecentrale = ${materielType.centralType},
             centraleintegree = ${materielType.centralIntegrated},
             typecapteur = ${materielType.sensorType},
             capteurintegree = ${materielType.sensorIntegrated},
             typetelecom = ${materielType.telecomType},
             telecomintegree = ${materielType.telecomIntegrated},
             typealimentation = ${materielType.powerSupplyType},
             alimentationintegree = ${materielType.powerSupplyIntegrated},
             typedivers = ${materielType.variousMaterielType},
             diversintegree = ${materielType.variousMaterielIntegrated}
        WHERE typeequipement = ${materielType.materielType}""".executeUpdate()
    }
  }

  override def deleteEquipmentType(typeId: Int): Int = {
    database.withConnection {implicit c =>
      // Removes the row outright and returns 0 when the key is absent, whereas closeType keeps the
      // row and only ends it.
      SQL"DELETE FROM mat_equipements_types WHERE typeequipement = $typeId".executeUpdate()
    }
  }

  override def closeType(typeId: Int, user: String): Int = {
    database.withConnection {implicit c =>
      // Only the end date and login change here; datemaj keeps its previous value.
      SQL"""UPDATE mat_equipements_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typeequipement = $typeId""".executeUpdate()
    }
  }
}
