/*
 * Reads and writes the channels of a central in the mat_centrales_voies table through Anorm SQL
 * interpolation, where each value is sent as a bound parameter. Every write also calls
 * MaterielCentralDao.setCentralUpdateDateAndLogin, so the owning central records the user and the
 * time of the change. Default channels are read from a per-type template table instead. Only
 * updateAll runs inside a transaction.
 */
package dao.anorms.central

import javax.inject.Inject

import anorm._
import dao.itf.central.{CentralChannelDao, MaterielCentralDao}
import domain.model.central.CentralChannel
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.db.Database

/**
 * The database and the central DAO are injected. The other methods open their own connection on
 * each call.
 */
class AnormCentralChannelDao @Inject()(implicit logUtil: LogUtil,
                                       database: Database,
                                       centralDao: MaterielCentralDao) extends CentralChannelDao {
  override def getAll(idCentral: Int): Seq[CentralChannel] = database.withConnection {implicit c =>
      SQL"""SELECT * FROM mat_centrales_voies where idcentrale=$idCentral""".as(CentralChannel.parser.*)
  }

  /**
   * Builds channel rows from the template table for a central type. The SELECT stamps the given
   * idCentral on each row and sets typedonnee to NULL, so the shared parser can read them. Nothing
   * is stored here.
   */
  override def getDefaultChannels(centralType: Int, idCentral: Int): Seq[CentralChannel] = database.withConnection {implicit c =>
    SQL"""SELECT $idCentral idcentrale, v.idvoie, v.voie, v.affectation, v.commentaire, v.teletransmission, v.periodicite, v.enregistrement, NULL typedonnee
             FROM mat_centrales_voies_types v where v.typecentrale=$centralType"""
      .as(CentralChannel.parser.*)
  }

  /**
   * Returns the updated row count plus whatever setCentralUpdateDateAndLogin returns, so a result
   * of 0 from the UPDATE still adds that value.
   */
  override def update(channel: CentralChannel, user: String): Int = database.withConnection {implicit c =>
    SQL"""UPDATE mat_centrales_voies SET
           voie = ${channel.name},
           affectation = ${channel.assignment},
           commentaire = ${channel.comment},
           teletransmission = ${channel.remoteTransmission},
           periodicite = ${channel.periodicity},
           enregistrement = ${channel.register},
           typedonnee = ${channel.dataType}
           WHERE idcentrale = ${channel.centralId} AND idvoie = ${channel.channelId}""".executeUpdate() +
    centralDao.setCentralUpdateDateAndLogin(channel.centralId, user)
  }

  /**
   * channelId must be defined, because .get on an empty Option throws. The id is not generated
   * here. It is returned as given, next to the summed count.
   */
  override def create(channel: CentralChannel, user: String): (Int, Int) = database.withConnection {implicit c =>
    val result = SQL"""INSERT INTO mat_centrales_voies(idcentrale, idvoie, voie, affectation, commentaire, teletransmission, periodicite, enregistrement, typedonnee)
           VALUES (
                  ${channel.centralId},
                  ${channel.channelId},
                  ${channel.name},
                  ${channel.assignment},
                  ${channel.comment},
                  ${channel.remoteTransmission},
                  ${channel.periodicity},
                  ${channel.register},
                  ${channel.dataType})""".executeUpdate() +
      centralDao.setCentralUpdateDateAndLogin(channel.centralId, user)

    (channel.channelId.get, result)
  }

  /**
   * The DELETE matches on both central and channel id. The returned count is summed with the touch
   * result, as in update.
   */
  override def delete(channel: CentralChannel, user: String): Int =  database.withConnection {implicit c =>
    SQL"""DELETE FROM mat_centrales_voies WHERE idcentrale = ${channel.centralId} AND idvoie = ${channel.channelId}""".executeUpdate() + centralDao.setCentralUpdateDateAndLogin(channel.centralId, user)
  }

  /**
   * Replaces the central's whole channel list in one transaction. The DELETE uses centralId, while
   * each INSERT uses the channel's own centralId. An empty list clears all rows and returns 0.
   */
  override def updateAll(channels: Seq[CentralChannel], user: String, centralId: Int): Int = database.withTransaction {implicit c =>
    SQL"""DELETE FROM mat_centrales_voies WHERE idcentrale = $centralId""".executeUpdate()
    // One row is counted per insert, so two channels return 2.
    val result =channels.map(channel =>
    SQL"""INSERT INTO mat_centrales_voies(idcentrale, idvoie, voie, affectation, commentaire, teletransmission, periodicite, enregistrement, typedonnee)
        VALUES (
          ${channel.centralId},
          ${channel.channelId},
          ${channel.name},
          ${channel.assignment},
          ${channel.comment},
          ${channel.remoteTransmission},
          ${channel.periodicity},
          ${channel.register},
          ${channel.dataType})""".executeUpdate()).sum

    // Its value is ignored here, unlike in the other write methods.
    centralDao.setCentralUpdateDateAndLogin(centralId, user)
    result
  }
}
