/*
 * Models a power supply record and converts it between three forms: a request input, JSON and a
 * database row. toPowerSupply copies every field of a PowerSupplyInput under an id the caller
 * supplies. The JSON format and the Reads values handle request bodies. The anorm parser maps one
 * result row, column by column, onto the same eighteen constructor fields.
 */
package domain.model.powerSupply

import domain.Input.PowerSupplyInput
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.functional.syntax._
import ai.x.play.json.Jsonx
import anorm._
import anorm.SqlParser.get
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * Une alimentation
 */
case class PowerSupply (

	/**
	 * ID
	 */
	id:Int,

    /**
	 * Code
	 */
	reference:Option[String],

    /**
	 * Commentaires
	 */
	comment:Option[String],

    /**
	 * Type
	 */
	powerSupplyType:Option[Int],

    /**
	 * Date d'achat
	 */
	purchaseDate:Option[DateTime],

    /**
	 * Date d'expiration de la garantie
	 */
	warrentyExpirationDate:Option[DateTime],

    /**
	 * Date de fabrication
	 */
	manufactureDate:Option[DateTime],

    /**
	 * Date de retrait
	 */
	withdrawalDate:Option[DateTime],

    /**
	 * Fournisseur
	 */
	providerId:Option[Int],

    /**
	 * Durée de vie
	 */
	lifeTime:Option[Double],

    /**
	 * Voltage
	 */
	voltage:Option[Double],

    /**
	 * Numéro de série
	 */
	serialNumber:Option[String],

	/**
	 * Date de mise à jour
	 */
	updateDate:Option[DateTime],

	/**
	 * Opérateur
	 */
	updateLogin:Option[String],

	/**
	 * Réferent
	 */
	referentLogin:Option[String],

	/**
	 * ID du fabricant
	 */
	manufacturerId:Option[Int],

	/**
	 * ID de l'administrateur
	 */
	administrator:Option[Int],

	/**
	 * Network Code
	 */
	networkCode:Option[Int]
)

object PowerSupply {

	/**
	 * The id comes from the caller, not from the input, so one input can build a record for any
	 * target id; every other field is passed through in constructor order.
	 */
	def toPowerSupply(id:Int, powerSupplyInput:PowerSupplyInput):PowerSupply = {

		PowerSupply(id, powerSupplyInput.reference,
						powerSupplyInput.comment, powerSupplyInput.powerSupplyType, powerSupplyInput.purchaseDate, powerSupplyInput.warrentyExpirationDate,
						powerSupplyInput.manufactureDate, powerSupplyInput.withdrawalDate,
						powerSupplyInput.providerId,
						powerSupplyInput.lifeTime, powerSupplyInput.voltage,
						powerSupplyInput.serialNumber,
						powerSupplyInput.updateDate, powerSupplyInput.updateLogin, powerSupplyInput.referentLogin,
						powerSupplyInput.manufacturerId, powerSupplyInput.administrator, powerSupplyInput.networkCode)
	}

	/**
	 * Keys are the case class field names, and the Joda imports supply the DateTime conversions
	 * this format needs.
	 */
	implicit val powerSupplyFormat:Format[PowerSupply] = Jsonx.formatCaseClass[PowerSupply]

	/**
	 * Reads only the "id" key and ignores the rest; a missing or non-integer id gives a JsError.
	 */
	val powerSupplyRead:Reads[Int] = (__ \ "id").read[Int]

	/**
	 * For example {"id": 3, "user": "x"} reads as (3, "x"); both keys are required.
	 */
	val powerSupplyUserRead:Reads[(Int,String)] = (
		(__ \ "id").read[Int] and
		(__ \ "user").read[String]
	).tupled

	/**
	 * The nested "powerSupply" object is decoded by an implicit Reads for PowerSupplyInput that
	 * must be in scope here.
	 */
	val powerSupplyInputRead:Reads[(Int, String, PowerSupplyInput)] = (
		(__ \ "id").read[Int] and
		(__ \ "user").read[String] and
		(__ \ "powerSupply").read[PowerSupplyInput]
	).tupled

	val parser = {
		// Only this column is read without Option, so a NULL id makes the row fail to parse; the
		// nullable columns read NULL as None.
		get[Int]("idbatterie")~
		get[Option[String]]("code")~
		get[Option[String]]("commentaire")~
		get[Option[Int]]("type")~
		get[Option[DateTime]]("dateachat")~
		get[Option[DateTime]]("dateexpirationgarantie")~
		get[Option[DateTime]]("datefabrication")~
		get[Option[DateTime]]("dateretrait")~
		get[Option[Int]]("codefournisseur")~
		get[Option[Double]]("duree")~
		get[Option[Double]]("voltage")~
		get[Option[String]]("noserie")~
		get[Option[DateTime]]("datemaj")~
		get[Option[String]]("loginmaj")~
		get[Option[String]]("loginreferent")~
		get[Option[Int]]("codefabricant")~
		get[Option[Int]]("codegestionnaire")~
		get[Option[Int]]("codereseau") map {
		// Binding is by position, so the pattern must follow the column chain exactly. Swapping
		// two columns of the same type would still compile but would silently swap fields.
		case id~reference~comment~powerSupplyType~purchaseDate~warrentyExpirationDate~manufactureDate~withdrawalDate~providerId~lifeTime~voltage~serialNumber~updateDate~updateLogin~referentLogin~manufacturerId~administrator~networkCode =>
			PowerSupply(id, reference, comment, powerSupplyType, purchaseDate, warrentyExpirationDate, manufactureDate, withdrawalDate, providerId, lifeTime, voltage, serialNumber, updateDate, updateLogin, referentLogin, manufacturerId, administrator, networkCode)
		}
	}
}
