/*
 * Anorm-backed store for the rows of mat_types, where each row is identified by the pair of field
 * (champ) and type code within that field. Each method borrows its own connection from the
 * injected Database and maps rows with MaterielType.parser. Only create runs in a transaction, so
 * its code lookup and insert share one lock.
 */
package dao.anorms

import javax.inject.Inject
import anorm.SqlParser._
import anorm._
import dao.itf.MaterielTypeDao
import domain.Input.MaterielTypeInput
import domain.model.MaterielType
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db._

class AnormMaterielTypeDao @Inject()(implicit logUtil: LogUtil, database: Database) extends MaterielTypeDao {

  override def getAll: Seq[MaterielType] = {
    database.withConnection { implicit connection =>
      SQL"select * from mat_types".as(MaterielType.parser.*)
    }
  }

  override def get(field:String): Seq[MaterielType] = {
    database.withConnection { implicit connection =>
      SQL"select * from mat_types where champ = $field".as(MaterielType.parser.*)
    }
  }

  /**
   * singleOpt gives None when no row matches the pair, and fails if more than one row does.
   */
  override def get(field:String, code:Int): Option[MaterielType] = {
    database.withConnection { implicit connection =>
      SQL"select * from mat_types where champ = $field and type = $code".as(MaterielType.parser.singleOpt)
    }
  }

  /**
   * Only libelle changes; the returned row count is 0 when the field and code pair does not exist.
   */
  override def update(materielType: MaterielType): Int = {
    database.withConnection { implicit connection =>
      SQL"""UPDATE mat_types SET
               libelle = ${materielType.label}
            WHERE champ = ${materielType.field} and type=${materielType.code}"""
        .executeUpdate()
    }
  }

  /**
   * Returns the assigned code with the insert count: with existing codes 1 and 3 the new code is
   * 4, so gaps are not reused, and an empty field starts at 1.
   */
  override def create(materielTypeInput: MaterielTypeInput,field: String): (Int, Int) = {
    database.withTransaction { implicit connection =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_types IN EXCLUSIVE MODE".execute()
      // next type code for this field, 1 when nothing is found
      val id = SQL"SELECT coalesce(max(type)+1, 1) as id FROM mat_types where champ = $field"
        .as(scalar[Int].singleOpt).getOrElse(1)
      val result = SQL"""INSERT INTO mat_types (type,champ, libelle)
               VALUES (
               $id,
               ${field},
               ${materielTypeInput.label})"""
        .executeUpdate()
      (id, result)

    }
  }

  override def delete(field:String,code: Int): Int = {
    database.withConnection { implicit connection =>
      SQL"delete from mat_types where champ = $field and type = $code"
        .executeUpdate()
    }
  }

  /**
   * Marks the type as ended by stamping datefin with the server's current time and keeps the row;
   * returns the updated row count.
   */
  override def closeType(field:String,code:Int): Int = {
    database.withConnection { implicit connection =>
      SQL"""UPDATE mat_types SET
               datefin = ${new DateTime().toDate}
            WHERE champ = $field and type=$code"""
        .executeUpdate()
    }
  }
}
