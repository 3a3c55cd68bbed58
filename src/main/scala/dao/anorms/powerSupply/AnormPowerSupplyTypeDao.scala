/*
 * Reads and writes power supply type rows in the mat_batteries_types table with Anorm SQL over the
 * injected Play Database, and maps each row through PowerSupplyType.parser. Each method opens its
 * own connection. Only creation runs in a transaction, so it can lock the table, compute the next
 * id and insert as one unit. Writes stamp datemaj with the current time and loginmaj with the
 * given user.
 */
package dao.anorms.powerSupply

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.powerSupply.PowerSupplyTypeDao
import domain.model.powerSupply.PowerSupplyType
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

class AnormPowerSupplyTypeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends PowerSupplyTypeDao {
	override def getPowerSupplyTypes(): Seq[PowerSupplyType] = {
		database.withConnection {
			implicit connection =>
				// Yields an empty Seq when the table has no rows.
				SQL"select * from mat_batteries_types".as(PowerSupplyType.parser.*)
		}
	}
	override def getPowerSupplyType(typeId: Int): Option[PowerSupplyType] = {

		database.withConnection {
			implicit connection =>
				// singleOpt gives None when no row has this typebatterie, and throws if more than
				// one row does.
				SQL"select * from mat_batteries_types where typebatterie = $typeId".as(PowerSupplyType.parser.singleOpt)
		}
	}
	/**
	 * Returns the assigned id with the inserted row count. For example, if the highest
	 * typebatterie is 7, the new type gets id 8.
	 */
	override def createPowerSupplyType(materielType: PowerSupplyType, user: String): (Int, Int) = {
		database.withTransaction {implicit connection =>
			// Held until commit, so concurrent creates read the maximum and insert one after the other.
			SQL"LOCK TABLE mat_batteries_types IN EXCLUSIVE MODE".execute()
			// next free type id, 1 when the table is empty
			val id = SQL"SELECT coalesce(max(typebatterie)+1, 1) FROM mat_batteries_types".as(scalar[Int].singleOpt).getOrElse(1)
			// An empty startDate or endDate is bound as SQL NULL.
			val result = SQL"""INSERT INTO mat_batteries_types(
                   typebatterie,
                   libelle,
                   codefournisseur,
                   commentaire,
                   datemaj,
                   loginmaj,
                   datedebut,
                   datefin,
                   duree,
                   voltage)
           VALUES (
                 $id,
                 ${materielType.name},
                 ${materielType.provider},
                 ${materielType.comment},
                 ${new DateTime().toDate},
                 $user,
                 ${materielType.startDate.map(_.toDate)},
                 ${materielType.endDate.map(_.toDate)},
                 ${materielType.lifeTime},
                 ${materielType.voltage}
                  )""".executeUpdate()
			(id, result)
		}
	}
	/**
	 * Finds the row by materielType.materielType, so the id itself never changes. Returns 0 when
	 * no row has that id.
	 */
	override def updatePowerSupplyType(materielType: PowerSupplyType, user: String): Int = {
		database.withConnection {
			implicit connection =>
				SQL"""UPDATE mat_batteries_types SET
             libelle = ${materielType.name},
             codefournisseur = ${materielType.provider},
             commentaire = ${materielType.comment},
             datemaj = ${new DateTime().toDate},
             loginmaj = $user,
             datedebut = ${materielType.startDate.map(_.toDate)},
             datefin = ${materielType.endDate.map(_.toDate)},
             duree = ${materielType.lifeTime},
             voltage = ${materielType.voltage}
        WHERE typebatterie = ${materielType.materielType}"""
					   .executeUpdate()
		}
	}
	/**
	 * Returns the number of deleted rows, which is 0 for an unknown id.
	 */
	override def deletePowerSupplyType(typeId: Int): Int = {
		database.withConnection {
			implicit connection =>
				SQL"""DELETE FROM mat_batteries_types WHERE typebatterie = $typeId""".executeUpdate()
		}
	}

	/**
	 * Sets datefin to now, overwriting any earlier end date, and leaves every other column except
	 * loginmaj unchanged.
	 */
	override def closeType(typeId: Int, user: String): Int = {
		database.withConnection {
			implicit connection =>
				SQL"""UPDATE mat_batteries_types SET
               datefin = ${new DateTime().toDate},
               loginmaj = $user
               WHERE typebatterie = $typeId""".executeUpdate()
		}
	}

}
