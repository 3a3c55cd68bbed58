/*
 * Models a central's channel row. It pairs the row with its JSON format, request Reads for one or
 * many channels, and the Anorm parser that maps its column names.
 */
package domain.model.central

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * A row of mat_centrales_voies: a channel of a central.
 */
case class CentralChannel(centralId: Int,
                          channelId: Option[Int],
                          name: Option[String],
                          assignment: Option[Int],
                          comment: Option[String],
                          remoteTransmission: Option[Boolean],
                          periodicity: Option[Int],
                          register: Option[Boolean],
                          dataType: Option[Int])

object CentralChannel {
  implicit val centralChannelFormat: Format[CentralChannel] = Json.format[CentralChannel]

  val centralChannelRead: Reads[Int] = (JsPath \ "id").read[Int]
  /**
   * Reads {"channel": {...}, "user": ...}. read[CentralChannel] uses centralChannelFormat, which
   * must stay declared above: object vals start in order, and a later one would still be null
   * here.
   */
  val updateRead: Reads[(CentralChannel, String)] = ((JsPath \ "channel").read[CentralChannel] and (JsPath \ "user").read[String]).tupled
  /**
   * Reads a whole list of channels together with the user and an id. For example, {"channels": [],
   * "user": "u", "id": 3} gives (Seq(), "u", 3).
   */
  val updateAllRead: Reads[(Seq[CentralChannel], String, Int)] =
    ((JsPath \ "channels").read[Seq[CentralChannel]] and (JsPath \ "user").read[String] and (JsPath \ "id").read[Int]).tupled

  /**
   * Only idcentrale must be non-null. Every other column maps to None when null, teletransmission
   * and enregistrement included.
   */
  val parser: RowParser[CentralChannel] = {
    get[Int]("idcentrale") ~
    get[Option[Int]]("idvoie") ~
    get[Option[String]]("voie") ~
    get[Option[Int]]("affectation") ~
    get[Option[String]]("commentaire") ~
    get[Option[Boolean]]("teletransmission") ~
    get[Option[Int]]("periodicite") ~
    get[Option[Boolean]]("enregistrement") ~
    get[Option[Int]]("typedonnee") map {
      case centralId ~ channelId ~ name ~ assignment ~ comment ~ remoteTransmission ~ periodicity ~ register ~ dataType =>
        CentralChannel(centralId, channelId, name, assignment, comment, remoteTransmission, periodicity, register, dataType)
    }
  }
}
