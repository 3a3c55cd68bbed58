// Stand-in for the maker's authorization DAO (fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao), which no
// registry serves: the two checks the controllers call, in SQL on the service's own database.
package fr.aquasys.daeau.materiel.itf

import javax.inject.Inject

import anorm._
import com.google.inject.ImplementedBy
import play.api.db.Database

@ImplementedBy(classOf[AnormAuthorizationMaterielDao])
trait AuthorizationMaterielDao {

  /**
   * True when the user may see the materiel: an admin, the materiel's manager (administrator is its contributor
   * code), or a user with a station of the situation's site type where the materiel, or the equipment that holds it,
   * has an open situation in state 1 (situationColumn of situationTable names the materiel; equipmentColumn is its
   * column in mat_equipements).
   */
  def checkMateriel(id: Int, administrator: Option[Int], login: String, situationTable: String,
                    situationColumn: String, equipmentColumn: String): Boolean

  /**
   * True when another materiel already holds this reference.
   */
  def checkReference(reference: String, referenceType: Int, id: Option[Int] = None): Boolean
}

class AnormAuthorizationMaterielDao @Inject()(database: Database) extends AuthorizationMaterielDao {

  /** Table, reference column and id column of each materiel family. */
  val referenceColumns: Seq[(String, String, String)] = Seq(
    ("mat_centrales", "code", "idcentrale"),
    ("mat_batteries", "code", "idbatterie"),
    ("mat_capteurs", "code", "idcapteur"),
    ("mat_telecom", "code", "idtelecom"),
    ("mat_divers", "code", "id"))

  override def checkMateriel(id: Int, administrator: Option[Int], login: String, situationTable: String,
                             situationColumn: String, equipmentColumn: String): Boolean = {
    database.withConnection { implicit c =>
      SQL"""select exists(select 1 from utilisateurs where login = $login and (admin = '1' or contributeur = $administrator))
              or exists(select 1 from utilisateurs_stations us join (
                  select codesite, typesite, codeetat, datefinsituation from #$situationTable where #$situationColumn = $id
                  union all select mes.codesite, mes.typesite, mes.codeetat, mes.datefinsituation
                  from mat_equipements me join mat_equipements_situations mes on me.idequipement = mes.idequipement
                  where me.#$equipmentColumn = $id) s on s.codesite = to_number(us.identifiant, '9999999999999')
                where us.login = $login and s.codeetat = 1 and s.datefinsituation isnull and s.typesite =
                  case when us.typestation='PIEZO' then 1
                       when us.typestation='PLUVIO' then 2
                       when us.typestation='QUALITO' then 3
                       when us.typestation='HYDRO' then 4
                       when us.typestation='PRODUCTION' then 5
                       when us.typestation='DISTRIBUTION' then 6
                       when us.typestation='INSTALLATION' then 7
                       else 0 end)"""
        .as(SqlParser.scalar[Boolean].single)
    }
  }

  override def checkReference(reference: String, referenceType: Int, id: Option[Int] = None): Boolean = {
    database.withConnection { implicit c =>
      val otherThan = id.getOrElse(-1)
      referenceColumns.exists { case (table, referenceColumn, idColumn) =>
        SQL"select exists(select 1 from #$table where #$referenceColumn = $reference and #$idColumn <> $otherThan)"
          .as(SqlParser.scalar[Boolean].single)
      }
    }
  }
}
