/*
 * Declares the data-access contract for telecom situations. It reads them by telecom, by situation
 * id, by event, or by site and site type. It also gets the latest one per telecom, all latest ones
 * with or without a code and login filter, and maintenance ones, and it creates, updates and
 * deletes. Guice binds it to AnormTelecomSituationDao by default.
 */
package dao.itf.telecom

import java.sql.Connection

import com.google.inject.ImplementedBy
import dao.anorms.telecom.AnormTelecomSituationDao
import domain.model.telecom.TelecomSituation
import domain.Input.TelecomSituationInput

@ImplementedBy(classOf[AnormTelecomSituationDao])
trait TelecomSituationDao {

    def getTelecomSituations(idTelecom: Int): Seq[TelecomSituation]

    def getTelecomSituation(idTelecomSituation: Int): Option[TelecomSituation]

    def getSituationsByEvent(eventId: Int): Seq[TelecomSituation]

    /**
     * This overload takes a site id and site type and returns a sequence. The one-argument form
     * below takes a telecom id and returns at most one situation.
     */
    def getLastTelecomSituation(idSite: Int, typeSite: Int): Seq[TelecomSituation]

    def getLastTelecomSituation(idTelecom: Int): Option[TelecomSituation]

    def getAllLastSituation(): Seq[TelecomSituation]

    def getAllAuthorizeLastSituation(code: Double, login: String): Seq[TelecomSituation]

    def getAllMaintenanceTelecom(): Seq[TelecomSituation]

    def create(telecomSituationInput: TelecomSituationInput): (Int, Int)

    def update(telecomSituation: TelecomSituation): Int

    def updateWithConnection(telecomSituation: TelecomSituation)(implicit c : Connection): Int

    def delete(id: Int): Int

}
