/*
 * Handles JSON messages about a central's channels: each message is decoded with a reader from
 * CentralChannel, passed to CentralChannelDao and answered as a JSON string. A message that fails
 * its reader returns a 400 error from MaterielUtils. The create and delete handlers also refuse a
 * channel without a channelId. Reading falls back to the defaults for the central's type, found
 * through MaterielCentralDao, when no channel is stored.
 */
package controllers.central

import javax.inject.Inject

import dao.itf.central.{CentralChannelDao, MaterielCentralDao}
import domain.model.central.CentralChannel
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}
import utils.MaterielUtils

class CentralChannelController @Inject()(logUtil: LogUtil, centralChannelDao: CentralChannelDao,
                                         materielCentralDao: MaterielCentralDao) {
  def getCentralChannels(message: JsValue) : String = {
    message.validate[Int](CentralChannel.centralChannelRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
      idCentral => {
        val channels = centralChannelDao.getAll(idCentral)
        if(channels.nonEmpty) Json.toJson(channels).toString()
        else {
          // No channel stored yet: fall back to the defaults of the central's type
          materielCentralDao.getCentral(idCentral) match {
            case Some(central) =>
              central.centralType match {
                case Some(centralType) =>
                  Json.toJson(centralChannelDao.getDefaultChannels(centralType, idCentral)).toString()
                case _ => Json.toJson(Seq.empty[CentralChannel]).toString()
              }
            // An unknown central, like a central with no centralType, gives an empty JSON array
            // rather than an error, so the reply looks the same as for a central with no channels.
            case _ => Json.toJson(Seq.empty[CentralChannel]).toString()
          }
        }
      }
    )
  }

  def updateChannel(message: JsValue) : String = {
    message.validate[(CentralChannel, String)](CentralChannel.updateRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
      read => {
        // updateRead yields the channel plus the user string passed on to the DAO; unlike create
        // and delete, update does no channelId check here.
        val (channel, user) = read
        Json.obj(
          "update" -> centralChannelDao.update(channel, user)
        ).toString()
      }
    )
  }

  def createChannel(message: JsValue) : String = {
    message.validate[(CentralChannel, String)](CentralChannel.updateRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
      read => {
        val (channel, user) = read
        if(channel.channelId.isEmpty)
          MaterielUtils.getJsonError(logUtil, "channelId undefined", 400)
        else{
          // The DAO returns the new id together with the insert result, and both are echoed back
          // so the caller can address the created channel.
          val (id, result) = centralChannelDao.create(channel, user)
          Json.obj(
            "id" -> id,
            "insert" -> result
          ).toString
        }
      }
    )
  }

  def deleteChannel(message: JsValue) : String = {
    message.validate[(CentralChannel, String)](CentralChannel.updateRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
      read => {
        val (channel, user) = read
        if(channel.channelId.isEmpty)
          MaterielUtils.getJsonError(logUtil, "channelId undefined", 400)
        else{
          Json.obj(
            "delete" -> centralChannelDao.delete(channel, user)
          ).toString
        }
      }
    )
  }

  def updateAllChannel(message: JsValue) : String = {
    message.validate[(Seq[CentralChannel], String, Int)](CentralChannel.updateAllRead).fold(
      error => MaterielUtils.getJsonError(logUtil, error.toString, 400),
      read => {
        // updateAllRead decodes the whole channel list, the user and the central id, and the DAO
        // receives all three in one call.
        val (channels, user, centralId) = read
        Json.obj(
          "update" -> centralChannelDao.updateAll(channels, user, centralId)
        ).toString()
      }
    )
  }
}
