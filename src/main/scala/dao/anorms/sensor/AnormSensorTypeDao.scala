package dao.anorms.sensor

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.sensor.SensorTypeDao
import domain.model.sensor.SensorType
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormSensorTypeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends SensorTypeDao {

	/**
	 * Get material types
	 * @return Seq[SensorType]
	 */
	override def getSensorTypes(): Seq[SensorType] = database.withConnection { implicit c =>
		SQL"select * from mat_capteurs_types".as(SensorType.parser.*)
	}

	/**
	 * Get the material type for a material type id
	 * @param typeId the id of the material type (Int)
	 * @return Option[SensorType]
	 */
	override def getSensorType(typeId: Int): Option[SensorType] = database.withConnection { implicit c =>
		// singleOpt returns None when no row matches and fails if more than one row matches.
		SQL"select * from mat_capteurs_types where typecapteur = $typeId".as(SensorType.parser.singleOpt)
	}

	/**
	 * Create a new material type
	 * @param materielType the material type to create (SensorType)
	 * @param user the username that create this material type (String)
	 * @return (Int, Int) the new id and the number of inserted rows
	 */
	override def createSensorType(materielType: SensorType, user: String): (Int, Int) = database.withTransaction { implicit c =>
		// Held until commit, so concurrent creates read the maximum and insert one after the other.
		SQL"LOCK TABLE mat_capteurs_types IN EXCLUSIVE MODE".execute()
		// The next id is the current highest typecapteur plus one, in the same transaction as the
		// insert. On an empty table max gives null and coalesce yields 1, so the first type gets
		// id 1. If the highest existing id is 7, the new one is 8.
		val id = SQL"SELECT coalesce(max(typecapteur)+1, 1) FROM mat_capteurs_types".as(scalar[Int].singleOpt).getOrElse(1)
		// Absent start or end dates bind as SQL null. datemaj is always the server's current time,
		// whatever the input carries.
		val result: Int = SQL"""INSERT INTO mat_capteurs_types(
									 typecapteur,
									 libelle,
									 codefournisseur,
									 commentaire,
									 datemaj,
									 loginmaj,
									 datedebut,
									 datefin,
									 gamme,
                   longueurcable,
                   codefabricant,
                   hauteur,
                   typealimentation,
                   dessicant,
                   nbpiles)
							 VALUES (
							 	 $id,
								 ${materielType.name},
								 ${materielType.provider},
								 ${materielType.comment},
								 ${DateTime.now().toDate},
								 $user,
								 ${materielType.startDate.map(_.toDate)},
								 ${materielType.endDate.map(_.toDate)},
							 	 ${materielType.range},
  								${materielType.length},
								${materielType.manufacturerId},
								${materielType.height},
								${materielType.powerSupplyType},
								${materielType.desiccant},
								${materielType.pileNumber}
								  )""".executeUpdate()
			(id, result)
	}

	/**
	 * Update a material type
	 * @param materielType the material type to update (SensorType)
	 * @return Int
	 */
	override def updateSensorType(materielType: SensorType, user: String): Int = database.withConnection { implicit c =>
			SQL"""UPDATE mat_capteurs_types SET
							 libelle = ${materielType.name},
							 codefournisseur = ${materielType.provider},
							 commentaire = ${materielType.comment},
							 datemaj = ${DateTime.now().toDate},
							 loginmaj = $user,
							 datedebut = ${materielType.startDate.map(_.toDate)},
							 datefin = ${materielType.endDate.map(_.toDate)},
							 gamme = ${materielType.range},
  						 longueurcable = ${materielType.length},
  						 codefabricant = ${materielType.manufacturerId},
  						 hauteur = ${materielType.height},
  						 typealimentation = ${materielType.powerSupplyType},
  						 dessicant = ${materielType.desiccant},
  						 nbpiles = ${materielType.pileNumber}
				WHERE typecapteur = ${materielType.materielType}""".executeUpdate()
	}

	/**
	 * Delete a material type
	 * @param typeId the material type id to delete (Int)
	 * @return Int
	 */
	override def deleteSensorType(typeId: Int): Int = database.withConnection { implicit c =>
		// Returns the number of deleted rows, which is 0 when the id does not exist.
		SQL"DELETE FROM mat_capteurs_types WHERE typecapteur = $typeId".executeUpdate
	}

	/**
	 * Closes a type by setting its end date to now rather than deleting the row. Returns the
	 * number of rows updated, which is 0 for an unknown id.
	 */
	override def closeType(typeId: Int, user: String): Int = database.withConnection {
		implicit c =>
			SQL"""UPDATE mat_capteurs_types SET
							datefin = ${DateTime.now().toDate},
							loginmaj = $user
							WHERE typecapteur = $typeId""".executeUpdate
	}
}
