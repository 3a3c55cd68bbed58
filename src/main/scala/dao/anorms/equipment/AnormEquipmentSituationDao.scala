/*
 * Reads and writes equipment situation rows in the mat_equipements_situations table through Anorm
 * SQL interpolation, mapping each row with EquipmentSituation.parser. Reads fetch rows by
 * equipment, id or event, the latest situation per equipment or site, the latest ones a manager
 * code or login may see, and maintenance periods in force today. Creating a situation runs in one
 * transaction: it locks the table, closes the equipment's previous open situation, takes the next
 * id and inserts. updateWithConnection reuses the caller's connection, so create can fold the
 * closing update into its own transaction.
 */
package dao.anorms.equipment

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import dao.itf.equipment.EquipmentSituationDao
import domain.Input.EquipmentSituationInput
import domain.model.equipment.EquipmentSituation
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.db.Database

class AnormEquipmentSituationDao @Inject()(implicit logUtil: LogUtil, database: Database) extends EquipmentSituationDao {

  /**
   *
   * @param idEquipment equipment's Id
   * @return all situations of the equipment
   */
  override def getSituations(idEquipment: Int): Seq[EquipmentSituation] = database.withConnection {
    implicit c =>
      // Rows come back in no set order, and an equipment with no situations gives an empty Seq.
      SQL"select * from mat_equipements_situations where idequipement=$idEquipment".
        as(EquipmentSituation.parser.*)
  }

  override def getSituation(idEquipmentSituation: Int): Option[EquipmentSituation] = database.withConnection {
    implicit c =>
      // singleOpt gives None when no row matches and fails if more than one row shares the id.
      SQL"select * FROM mat_equipements_situations where idequipementsituation=$idEquipmentSituation".
        as(EquipmentSituation.parser.singleOpt)
  }

  override def getSituationsByEvent(eventId: Int): Seq[EquipmentSituation] = database.withConnection {
    implicit c =>
      SQL"select * FROM mat_equipements_situations where codeevenement=$eventId".
        as(EquipmentSituation.parser.*)
  }

  /**
   *
   * @param idSite site's id
   * @param typeSite site's type : 1 = PIEZO, 2 = PLUVIO, 3 = QUALITO, 4 = HYDRO
   * @return all last situations for equipments of a site specified by its id and its type
   */
  override def getLastSituation(idSite: Int, typeSite: Int): Seq[EquipmentSituation] = database.withConnection {
    implicit c =>
      // Only rows with state 1 count, both in the outer filter and in the max date, so every
      // state-1 row on that latest date comes back, possibly for several equipments of the site.
      SQL"""select * from mat_equipements_situations where codeetat=1 and codesite=$idSite
                    and typesite=$typeSite and datesituation in (select max(datesituation) from mat_equipements_situations where codeetat=1 and codesite=$idSite
                    and typesite=$typeSite)""".as(EquipmentSituation.parser.*)
  }

  /**
   * When two situations of an equipment share its latest date, the one with the highest id is
   * taken.
   */
  override def getLastSituation(idEquipment: Int): Option[EquipmentSituation] = database.withConnection {
    implicit c =>
      // If the equipment has no rows, or all its dates are null, the max is null and nothing
      // matches, so the result is None.
      SQL"""select * from mat_equipements_situations where idequipement=$idEquipment
           and datesituation in (select max(datesituation) from mat_equipements_situations where idequipement=$idEquipment) order by idequipementsituation desc limit 1"""
        .as(EquipmentSituation.parser.singleOpt)
  }

  override def getAllLastSituation(): Seq[EquipmentSituation] = database.withConnection {
    implicit c =>
      // The derived table keeps one latest date per non-null equipment, and joining back on id and
      // date returns that situation; two rows on the same latest date both come back.
      SQL"""select * 
            from mat_equipements_situations as mat_sit 
              right join 
                (select idequipement, max(datesituation) as datesituation from mat_equipements_situations where idequipement notnull group by idequipement) as mat
              on mat_sit.idequipement= mat.idequipement and mat_sit.datesituation = mat.datesituation
      """.as(EquipmentSituation.parser.*)
  }

  override def getAllAuthorizeLastSituation(code: Double, login: String): Seq[EquipmentSituation] = database.withConnection {
     implicit c =>
       // mat_id gathers equipments whose manager is code, or that sit on a station the login is
       // linked to through an open state-1 situation. Station type text is mapped to the numeric
       // site type: PIEZO 1, PLUVIO 2, QUALITO 3, HYDRO 4, PRODUCTION 5, DISTRIBUTION 6,
       // INSTALLATION 7, any other 0. to_number turns the text station identifier into a number so
       // it can be compared with codesite. Each equipment is then joined to its latest situation,
       // and the final notnull filter drops equipments that have none.
       SQL"""select idequipementsituation, codesite, typesite, libellesite, mat_sit.idequipement, codeetat, commentaire, mat_sit.datesituation, datefinsituation, codecampagne, codeevenement
              from 
                (select distinct me.idequipement 
                  from
                    mat_equipements as me left join mat_equipements_situations mes on me.idequipement = mes.idequipement left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
                  where (me.codegestionnaire=$code and me.codegestionnaire notnull) or (
                    mes.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
                      else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)) as mat_id
                left join (select idequipement, max(datesituation) as datesituation from mat_equipements_situations group by idequipement) as mat on mat_id.idequipement=mat.idequipement
                left join mat_equipements_situations as mat_sit on mat_sit.idequipement=mat.idequipement and mat_sit.datesituation = mat.datesituation where idequipementsituation notnull"""
      .as(EquipmentSituation.parser.*)
  }

  override def getAllMaintenance(): Seq[EquipmentSituation] = database.withConnection {
    implicit c =>
      // State 3 rows in force today: started on or before the current date and either open-ended
      // or ending today or later.
      SQL"""select * from mat_equipements_situations s where s.codeetat = 3
                  and (datefinsituation is null or datefinsituation >= current_date)
                  and datesituation <= current_date""".as(EquipmentSituation.parser.*)
  }

  override def create(equipmentSituationInput: EquipmentSituationInput): (Int, Int) = database.withTransaction {
    // Lock, close, id and insert all commit together, or all roll back if any step throws.
    implicit c =>
      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_equipements_situations IN EXCLUSIVE MODE".execute()
      // The previous situation is read before the insert, so it cannot be the new row.
      val prevSituation = getLastSituation(equipmentSituationInput.idEquipment)
      prevSituation.map { situation => {
        //complete the end date of the last situation
        if (situation.situationEndDate.isEmpty) {
          updateWithConnection(situation.copy(situationEndDate = equipmentSituationInput.situationDate))
        }
      }
      }
      // coalesce yields 1 on an empty table; if the highest id is 41, the new id is 42.
      val id = SQL"SELECT coalesce(max(idequipementsituation)+1, 1) as id FROM mat_equipements_situations".as(scalar[Int].singleOpt)
        .getOrElse(1)
      // Optional dates are turned into dates with toDate and a None binds SQL null. The pair
      // returned holds the new id and the count of inserted rows.
      val result = SQL"""INSERT INTO mat_equipements_situations (idequipementsituation, codesite, typesite,
                   libellesite, idequipement, codeetat, commentaire, datesituation, datefinsituation,codecampagne,codeevenement)
               VALUES (
               $id,
               ${equipmentSituationInput.siteCode},
               ${equipmentSituationInput.siteType},
               ${equipmentSituationInput.siteName},
               ${equipmentSituationInput.idEquipment},
               ${equipmentSituationInput.statusCode},
               ${equipmentSituationInput.comment},
               ${equipmentSituationInput.situationDate.map(_.toDate)},
               ${equipmentSituationInput.situationEndDate.map(_.toDate)},
               ${equipmentSituationInput.campaignCode},
               ${equipmentSituationInput.eventCode}
               )""".executeUpdate()
      (id, result)
  }

  /**
   * Borrows its own connection, so the update is not part of any caller's transaction.
   */
  override def update(equipmentSituation: EquipmentSituation): Int = database.withConnection {
    implicit c => updateWithConnection(equipmentSituation)
  }

  override def updateWithConnection(equipmentSituation: EquipmentSituation)(implicit c: Connection): Int = {
    // Every column is overwritten, so a None field clears the stored value. The count is 0 when no
    // row has that id.
    SQL"""UPDATE mat_equipements_situations SET
               codesite = ${equipmentSituation.siteCode},
               typesite = ${equipmentSituation.siteType},
               libellesite = ${equipmentSituation.siteName},
               idequipement = ${equipmentSituation.idEquipment},
               codeetat = ${equipmentSituation.statusCode},
               commentaire = ${equipmentSituation.comment},
               datesituation = ${equipmentSituation.situationDate.map(_.toDate)},
               datefinsituation = ${equipmentSituation.situationEndDate.map(_.toDate)},
               codecampagne = ${equipmentSituation.campaignCode},
               codeevenement = ${equipmentSituation.eventCode}
            WHERE idequipementsituation = ${equipmentSituation.idEquipmentSituation}""".executeUpdate()
  }

  override def delete(id: Int): Int = database.withConnection {
    implicit c =>
      // Returns the number of deleted rows, 0 when the id does not exist.
      SQL"DELETE FROM mat_equipements_situations WHERE idequipementsituation = $id"
        .executeUpdate()
  }
}
