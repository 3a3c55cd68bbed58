/*
 * Extends a power supply row with the site code and situation date that the same query returns.
 * parser runs PowerSupply.parser over the power supply columns, reads two more, and copies
 * everything into one flat case class whose Format handles JSON.
 */
package domain.model.powerSupply

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.json._

/**
 * A row of mat_batteries with the site and date of its open situation, as a campaign lists it.
 */
case class PowerSupplyAssignated(id: Int,
                                 reference: Option[String],
                                 comment: Option[String],
                                 powerSupplyType: Option[Int],
                                 purchaseDate: Option[DateTime],
                                 warrentyExpirationDate: Option[DateTime],
                                 manufactureDate: Option[DateTime],
                                 withdrawalDate: Option[DateTime],
                                 providerId: Option[Int],
                                 lifeTime: Option[Double],
                                 voltage: Option[Double],
                                 serialNumber: Option[String],
                                 updateDate: Option[DateTime],
                                 updateLogin: Option[String],
                                 referentLogin: Option[String],
                                 manufacturerId: Option[Int],
                                 administrator: Option[Int],
                                 networkCode: Option[Int],
                                 siteCode: Option[Int],
                                 situationDate: Option[DateTime])

object PowerSupplyAssignated {
  /**
   * With 20 fields this case class stays within Json.format's limit, unlike the equipment and
   * sensor listings; id is the one required key.
   */
  implicit val powerSupplyAssignatedFormat: Format[PowerSupplyAssignated] = Json.format[PowerSupplyAssignated]

  val parser: RowParser[PowerSupplyAssignated] = {
    // codesite and datesituation must be present in the result set next to the PowerSupply
    // columns; a NULL in either gives None.
    PowerSupply.parser ~ get[Option[Int]]("codesite") ~ get[Option[DateTime]]("datesituation") map {
      case powerSupply ~ siteCode ~ situationDate =>
        // Copies the power supply's fields into the case class's order, then appends siteCode and
        // situationDate. A field added to PowerSupply is dropped here unless it is also added to
        // this call and to the case class.
        PowerSupplyAssignated(powerSupply.id, powerSupply.reference, powerSupply.comment, powerSupply.powerSupplyType, powerSupply.purchaseDate, powerSupply.warrentyExpirationDate, powerSupply.manufactureDate, powerSupply.withdrawalDate, powerSupply.providerId, powerSupply.lifeTime, powerSupply.voltage, powerSupply.serialNumber, powerSupply.updateDate, powerSupply.updateLogin, powerSupply.referentLogin, powerSupply.manufacturerId, powerSupply.administrator, powerSupply.networkCode, siteCode, situationDate)
    }
  }
}
