/*
 * Declares the data-access contract for various materiel situations. It reads them by materiel, by
 * situation id, by event, or by site and site type. It also gets the latest per materiel, all
 * latest ones with or without a code and login filter, and maintenance ones, and it creates,
 * updates and deletes. Guice binds it to AnormVariousSituationDao by default.
 */
package dao.itf.variousMateriel

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.variousMateriel.AnormVariousSituationDao
import domain.model.variousMateriel.VariousSituation
import domain.Input.VariousSituationInput

@ImplementedBy(classOf[AnormVariousSituationDao])
trait VariousSituationDao {

    def getVariousSituations(idVarious: Int): Seq[VariousSituation]

    def getVariousSituation(idVariousSituation: Int): Option[VariousSituation]

    def getSituationsByEvent(eventId: Int): Seq[VariousSituation]

    /**
     * This overload takes a site id and site type and returns a sequence. The one-argument form
     * below takes a materiel id and returns at most one situation.
     */
    def getLastVariousSituation(idSite: Int, typeSite: Int): Seq[VariousSituation]

    def getLastVariousSituation(idVarious: Int): Option[VariousSituation]

    def getAllLastSituation(): Seq[VariousSituation]

    def getAllAuthorizeLastSituation(code: Double, login: String): Seq[VariousSituation]

    def getAllMaintenanceVarious(): Seq[VariousSituation]

    def create(variousSituationInput: VariousSituationInput): (Int, Int)

    def update(variousSituation: VariousSituation): Int

    def updateWithConnection(variousSituation: VariousSituation)(implicit c : Connection): Int

    def delete(id: Int): Int

}
