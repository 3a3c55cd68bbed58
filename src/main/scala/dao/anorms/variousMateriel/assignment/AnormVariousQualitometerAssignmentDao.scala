package dao.anorms.variousMateriel.assignment

import javax.inject.Inject

import dao.itf.variousMateriel.assignment.VariousQualitometerAssignmentDao
import domain.model.variousMateriel.VariousSituation
import anorm._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * Every query below also filters on typesite = 3, so rows of other site types in
 * mat_divers_situations are never returned.
 */
class AnormVariousQualitometerAssignmentDao @Inject()(implicit logUtil: LogUtil, database: Database)
  extends VariousQualitometerAssignmentDao{

  /**
   *
   * @return all the historic of qualitometer status
   *
   */
  override def getAll: Seq[VariousSituation] = database.withConnection{ implicit c =>
    SQL"SELECT * FROM mat_divers_situations where typesite = 3".as(VariousSituation.parser.*)
  }

  /**
   *
   * @return a specific qualitometer status with id
   */
  override def get(id: Int): Option[VariousSituation] = database.withConnection{ implicit c =>
    // Anorm binds the interpolated id as a query parameter. singleOpt gives None when no row
    // matches and fails if more than one does.
    SQL"""select * from mat_divers_situations where id = $id and typesite = 3""".as(VariousSituation.parser.singleOpt)
  }

  /**
   *
   * @param siteId site identifier
   * @return List of all qualitometer assignements of site id
   */
  override def getQualitometerAssignements(siteId: Int): Seq[VariousSituation] = database.withConnection{ implicit c =>
    SQL"""select * from mat_divers_situations where codesite = $siteId
                 and typesite = 3""".as(VariousSituation.parser.*)
  }

  /**
   *
   * @param id qualitometer assignement identifier
   * @param siteId site identifier
   * @return Qualitometer assignement of site id
   */
  override def getQualitometerAssignement(id: Int, siteId: Int): Option[VariousSituation] = database.withConnection{ implicit c =>
    // Both id and codesite must match, so an id that belongs to another site gives None.
    SQL"""select * from mat_divers_situations where id = $id
                 and codesite = $siteId and typesite = 3""".as(VariousSituation.parser.singleOpt)
  }

}
