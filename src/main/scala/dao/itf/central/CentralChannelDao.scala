/*
 * Declares channel access for a central: listing by central id, default channels by central type,
 * and writes that each take the acting user's name. Guice binds it to AnormCentralChannelDao.
 */
package dao.itf.central

import com.google.inject.ImplementedBy
import dao.anorms.central.AnormCentralChannelDao
import domain.model.central.CentralChannel

@ImplementedBy(classOf[AnormCentralChannelDao])
trait CentralChannelDao {
  def getAll(idCentral: Int): Seq[CentralChannel]

  def update(channel: CentralChannel, user: String): Int

  def create(channel: CentralChannel, user: String): (Int, Int)

  def delete(channel: CentralChannel, user: String): Int

  /**
   * Takes the whole channel list together with the central id, unlike the single-channel writes
   * above.
   */
  def updateAll (channels: Seq[CentralChannel], user: String, centralId: Int): Int

  def getDefaultChannels(centralType: Int, idCentral: Int): Seq[CentralChannel]
}
