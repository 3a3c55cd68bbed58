/*
 * Converts the central record between JSON and database rows: the companion holds a hand-written
 * play-json Format and an anorm RowParser, both building the same 25-field case class. Reading
 * JSON validates each field into its own JsResult, gathers every failure, and builds the object
 * only when no field failed. Writing emits one entry per field and then drops the entries that
 * render as JsNull, so an empty Option leaves no key in the output. The row parser pulls columns
 * by name and maps the chained result onto the constructor by position, so the get chain, the
 * pattern and the constructor arguments must stay in the same order.
 */
package domain.model.central

import java.io.{PrintWriter, StringWriter}

import org.joda.time.DateTime
import ai.x.play.json.JsLookupResultExtensions
import play.api.libs.json._
import play.api.libs.json.{JsonValidationError => ValidationError}
import anorm.SqlParser._
import anorm._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
  * Central Base Model
  *
  * @param id
  * @param reference Reference, libelle de la centrale
  * @param comment Commentaire libre de l'utilisateur
  * @param centralType Centrale d'adressage ou d'assitance
  * @param purchaseDate Date d'achat
  * @param warrentyExpirationDate Date d'expiration de la garentie
  * @param manufactureDate Date de fabrication
  * @param withdrawalDate Date de reprise
  * @param providerId Id Fournisseur
  * @param serialNumber Numero de serie
  * @param thresholdOverrun Seuil de depassement
  * @param manufacturerId Id fabricant
  * @param updateDate Date de mise a jour
  * @param replacementDate Date de remplacement
  * @param callFrequency Frequence d'appel
  * @param callHour Heure d'appel
  * @param updateLogin Login de mise a jour
  * @param referentLogin Login de reference
  * @param pileNumber Numero de pile
  * @param powerSupplyType Type d'alimentation
  * @param transmissionVolume Type de transmission de donnee
  * @param administrator Gestionnaire technique, administrateur
  * @param desiccant Dessicant (produit que l on met dans le materiel pour absorber l humidite)
  * @param siteCode Id site
  * @param situationDate Date de situation
  */
case class CentralAssignated(
  id: Int,
  reference: Option[String],
  comment: Option[String],
  centralType: Option[Int],
  purchaseDate: Option[DateTime],
  warrentyExpirationDate: Option[DateTime],
  manufactureDate: Option[DateTime],
  withdrawalDate: Option[DateTime],
  providerId: Option[Int],
  serialNumber: Option[String],
  thresholdOverrun: Option[String],
  manufacturerId: Option[Int],
  updateDate: Option[DateTime],
  replacementDate: Option[DateTime],
  callFrequency: Option[Int],
  callHour: Option[Int],
  updateLogin: Option[String],
  referentLogin: Option[String],
  pileNumber: Option[Int],
  powerSupplyType: Option[Int],
  transmissionVolume: Option[Int],
  administrator: Option[Int],
  desiccant: Option[String],
  siteCode: Option[Int],
  situationDate: Option[DateTime])

/**
 * Holds the implicit Format and the row parser; as members of the companion they are found through
 * implicit scope by Json.toJson and Json.fromJson, and the parser is passed to anorm queries that
 * map rows to CentralAssignated.
 */
object CentralAssignated {
  /**
   * Reads and writes use the same 25 key names, so renaming a field means editing both sides here
   * plus the column mapping in the row parser.
   */
  implicit val centralAssignatedFormat = new Format[CentralAssignated] {
    // Every field block below is evaluated before any check, so one bad field never hides later
    // ones; a body of {"id":"x","callHour":"noon"} yields a single JsError with entries at /id and
    // /callHour.
    def reads(json: JsValue): JsResult[CentralAssignated] = {

      /**
        * Json deserialize with JsResult pattern matching
        * (a failed field falls back to the path lookup error when the path is missing)
        */
      val idOut = {
        // json \ "id" returns a JsLookupResult, which is either JsDefined or JsUndefined, so the
        // two cases cover every lookup; both run the same validation and repath it so errors are
        // reported at /id rather than at the root.
        val result = json \ "id" match {
          // id is the only non-Option field, so a null or a string here fails instead of becoming
          // None.
          case l: JsDefined ⇒ l.validateAuto[Int].repath(JsPath \ "id")
          case u: JsUndefined ⇒ u.validateAuto[Int].repath(JsPath \ "id")
        }
        // On failure the path is looked up again: if "id" is absent, asSingleJsResult returns its
        // path-missing error and flatMap never runs, so that error replaces the first one; if the
        // key exists, flatMap discards the lookup and returns the original type error, as for
        // "id":"7".
        if (result.isSuccess) result else (JsPath \ "id").asSingleJsResult(json).flatMap(_ => result)
      }

      // validateAuto comes from the play-json-extensions import and picks the reading from the
      // target type, so for Option fields such as reference a missing or null key reads as None.
      val referenceOut = {
        val result = json \ "reference" match {
          case l: JsDefined ⇒ l.validateAuto[Option[String]].repath(JsPath \ "reference")
          case u: JsUndefined ⇒ u.validateAuto[Option[String]].repath(JsPath \ "reference")
        }
        // For Option fields this fallback only matters when the key holds a wrong type, such as a
        // number for "reference"; the key is then present, so the original type error is kept.
        if (result.isSuccess) result else (JsPath \ "reference").asSingleJsResult(json).flatMap(_ => result)
      }

      // comment has no length or content check here, so any JSON string is accepted as sent.
      val commentOut = {
        val result = json \ "comment" match {
          case l: JsDefined ⇒ l.validateAuto[Option[String]].repath(JsPath \ "comment")
          case u: JsUndefined ⇒ u.validateAuto[Option[String]].repath(JsPath \ "comment")
        }
        if (result.isSuccess) result else (JsPath \ "comment").asSingleJsResult(json).flatMap(_ => result)
      }

      // centralType is kept as a raw Int code with no range check; any JSON number that fits an
      // Int passes, while a fractional value such as 1.5 or one beyond Int range fails.
      val centralTypeOut = {
        val result = json \ "centralType" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "centralType")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "centralType")
        }
        if (result.isSuccess) result else (JsPath \ "centralType").asSingleJsResult(json).flatMap(_ => result)
      }

      // The DateTime fields use the Joda Reads brought in by the JodaReads import, so the accepted
      // date shapes come from that library rather than from this file.
      val purchaseDateOut = {
        val result = json \ "purchaseDate" match {
          case l: JsDefined ⇒ l.validateAuto[Option[DateTime]].repath(JsPath \ "purchaseDate")
          case u: JsUndefined ⇒ u.validateAuto[Option[DateTime]].repath(JsPath \ "purchaseDate")
        }
        if (result.isSuccess) result else (JsPath \ "purchaseDate").asSingleJsResult(json).flatMap(_ => result)
      }

      // The key is spelled warrentyExpirationDate, matching the case-class field and writes; a
      // client sending any other spelling gets None here rather than an error.
      val warrentyExpirationDateOut = {
        val result = json \ "warrentyExpirationDate" match {
          case l: JsDefined ⇒ l.validateAuto[Option[DateTime]].repath(JsPath \ "warrentyExpirationDate")
          case u: JsUndefined ⇒ u.validateAuto[Option[DateTime]].repath(JsPath \ "warrentyExpirationDate")
        }
        if (result.isSuccess) result else (JsPath \ "warrentyExpirationDate").asSingleJsResult(json).flatMap(_ => result)
      }

      // manufactureDate follows the same Joda reading; no ordering against purchaseDate or the
      // other dates is checked.
      val manufactureDateOut = {
        val result = json \ "manufactureDate" match {
          case l: JsDefined ⇒ l.validateAuto[Option[DateTime]].repath(JsPath \ "manufactureDate")
          case u: JsUndefined ⇒ u.validateAuto[Option[DateTime]].repath(JsPath \ "manufactureDate")
        }
        if (result.isSuccess) result else (JsPath \ "manufactureDate").asSingleJsResult(json).flatMap(_ => result)
      }

      // withdrawalDate is independent of replacementDate; both may be set, both may be empty.
      val withdrawalDateOut = {
        val result = json \ "withdrawalDate" match {
          case l: JsDefined ⇒ l.validateAuto[Option[DateTime]].repath(JsPath \ "withdrawalDate")
          case u: JsUndefined ⇒ u.validateAuto[Option[DateTime]].repath(JsPath \ "withdrawalDate")
        }
        if (result.isSuccess) result else (JsPath \ "withdrawalDate").asSingleJsResult(json).flatMap(_ => result)
      }

      // providerId is a plain Int code and is not checked against any provider record here.
      val providerIdOut = {
        val result = json \ "providerId" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "providerId")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "providerId")
        }
        if (result.isSuccess) result else (JsPath \ "providerId").asSingleJsResult(json).flatMap(_ => result)
      }

      // serialNumber is read as a String, so a JSON number sent for it fails with a type error at
      // /serialNumber.
      val serialNumberOut = {
        val result = json \ "serialNumber" match {
          case l: JsDefined ⇒ l.validateAuto[Option[String]].repath(JsPath \ "serialNumber")
          case u: JsUndefined ⇒ u.validateAuto[Option[String]].repath(JsPath \ "serialNumber")
        }
        if (result.isSuccess) result else (JsPath \ "serialNumber").asSingleJsResult(json).flatMap(_ => result)
      }

      // thresholdOverrun is also a String field, so a numeric JSON value fails here the same way.
      val thresholdOverrunOut = {
        val result = json \ "thresholdOverrun" match {
          case l: JsDefined ⇒ l.validateAuto[Option[String]].repath(JsPath \ "thresholdOverrun")
          case u: JsUndefined ⇒ u.validateAuto[Option[String]].repath(JsPath \ "thresholdOverrun")
        }
        if (result.isSuccess) result else (JsPath \ "thresholdOverrun").asSingleJsResult(json).flatMap(_ => result)
      }

      // manufacturerId is a plain Int code, like providerId, with no lookup behind it.
      val manufacturerIdOut = {
        val result = json \ "manufacturerId" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "manufacturerId")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "manufacturerId")
        }
        if (result.isSuccess) result else (JsPath \ "manufacturerId").asSingleJsResult(json).flatMap(_ => result)
      }

      // updateDate is taken from the body like any other field; nothing in this reader stamps it
      // with the current time.
      val updateDateOut = {
        val result = json \ "updateDate" match {
          case l: JsDefined ⇒ l.validateAuto[Option[DateTime]].repath(JsPath \ "updateDate")
          case u: JsUndefined ⇒ u.validateAuto[Option[DateTime]].repath(JsPath \ "updateDate")
        }
        if (result.isSuccess) result else (JsPath \ "updateDate").asSingleJsResult(json).flatMap(_ => result)
      }

      // replacementDate is optional and read with the same Joda Reads as the other dates.
      val replacementDateOut = {
        val result = json \ "replacementDate" match {
          case l: JsDefined ⇒ l.validateAuto[Option[DateTime]].repath(JsPath \ "replacementDate")
          case u: JsUndefined ⇒ u.validateAuto[Option[DateTime]].repath(JsPath \ "replacementDate")
        }
        if (result.isSuccess) result else (JsPath \ "replacementDate").asSingleJsResult(json).flatMap(_ => result)
      }

      // callFrequency has no bounds check, so zero or a negative value passes this reader.
      val callFrequencyOut = {
        val result = json \ "callFrequency" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "callFrequency")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "callFrequency")
        }
        if (result.isSuccess) result else (JsPath \ "callFrequency").asSingleJsResult(json).flatMap(_ => result)
      }

      // callHour is a plain Int without bounds, so a value of 25 passes this reader.
      val callHourOut = {
        val result = json \ "callHour" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "callHour")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "callHour")
        }
        if (result.isSuccess) result else (JsPath \ "callHour").asSingleJsResult(json).flatMap(_ => result)
      }

      // updateLogin is taken from the body as-is; it is not filled from any session or request
      // context here.
      val updateLoginOut = {
        val result = json \ "updateLogin" match {
          case l: JsDefined ⇒ l.validateAuto[Option[String]].repath(JsPath \ "updateLogin")
          case u: JsUndefined ⇒ u.validateAuto[Option[String]].repath(JsPath \ "updateLogin")
        }
        if (result.isSuccess) result else (JsPath \ "updateLogin").asSingleJsResult(json).flatMap(_ => result)
      }

      // referentLogin is read the same way as updateLogin, as a free optional String.
      val referentLoginOut = {
        val result = json \ "referentLogin" match {
          case l: JsDefined ⇒ l.validateAuto[Option[String]].repath(JsPath \ "referentLogin")
          case u: JsUndefined ⇒ u.validateAuto[Option[String]].repath(JsPath \ "referentLogin")
        }
        if (result.isSuccess) result else (JsPath \ "referentLogin").asSingleJsResult(json).flatMap(_ => result)
      }

      // pileNumber corresponds to the nbpiles column in the row parser below.
      val pileNumberOut = {
        val result = json \ "pileNumber" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "pileNumber")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "pileNumber")
        }
        if (result.isSuccess) result else (JsPath \ "pileNumber").asSingleJsResult(json).flatMap(_ => result)
      }

      // powerSupplyType is an Int code with no list of allowed values enforced here.
      val powerSupplyTypeOut = {
        val result = json \ "powerSupplyType" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "powerSupplyType")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "powerSupplyType")
        }
        if (result.isSuccess) result else (JsPath \ "powerSupplyType").asSingleJsResult(json).flatMap(_ => result)
      }

      // transmissionVolume is an Int code, read like the other optional integers.
      val transmissionVolumeOut = {
        val result = json \ "transmissionVolume" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "transmissionVolume")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "transmissionVolume")
        }
        if (result.isSuccess) result else (JsPath \ "transmissionVolume").asSingleJsResult(json).flatMap(_ => result)
      }

      // administrator holds an Int code and maps to the codegestionnaire column in the row parser.
      val administratorOut = {
        val result = json \ "administrator" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "administrator")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "administrator")
        }
        if (result.isSuccess) result else (JsPath \ "administrator").asSingleJsResult(json).flatMap(_ => result)
      }

      // The JSON key is desiccant while the database column read by the parser is spelled
      // dessicant.
      val desiccantOut = {
        val result = json \ "desiccant" match {
          case l: JsDefined ⇒ l.validateAuto[Option[String]].repath(JsPath \ "desiccant")
          case u: JsUndefined ⇒ u.validateAuto[Option[String]].repath(JsPath \ "desiccant")
        }
        if (result.isSuccess) result else (JsPath \ "desiccant").asSingleJsResult(json).flatMap(_ => result)
      }

      // siteCode maps to the codesite column.
      val siteCodeOut = {
        val result = json \ "siteCode" match {
          case l: JsDefined ⇒ l.validateAuto[Option[Int]].repath(JsPath \ "siteCode")
          case u: JsUndefined ⇒ u.validateAuto[Option[Int]].repath(JsPath \ "siteCode")
        }
        if (result.isSuccess) result else (JsPath \ "siteCode").asSingleJsResult(json).flatMap(_ => result)
      }

      // situationDate is the last field and the last constructor argument.
      val situationDateOut = {
        val result = json \ "situationDate" match {
          case l: JsDefined ⇒ l.validateAuto[Option[DateTime]].repath(JsPath \ "situationDate")
          case u: JsUndefined ⇒ u.validateAuto[Option[DateTime]].repath(JsPath \ "situationDate")
        }
        if (result.isSuccess) result else (JsPath \ "situationDate").asSingleJsResult(json).flatMap(_ => result)
      }

      // collect keeps only the failures, in field order, and drops successes, so the length below
      // is zero exactly when all 25 fields validated.
      val errors: Seq[JsError] = Seq(idOut, referenceOut, commentOut, centralTypeOut, purchaseDateOut, warrentyExpirationDateOut, manufactureDateOut, withdrawalDateOut, providerIdOut, serialNumberOut, thresholdOverrunOut, manufacturerIdOut, updateDateOut, replacementDateOut, callFrequencyOut, callHourOut, updateLoginOut, referentLoginOut, pileNumberOut, powerSupplyTypeOut, transmissionVolumeOut, administratorOut, desiccantOut, siteCodeOut, situationDateOut).collect { case e: JsError => e }

      // Branching on the failure count keeps construction in a single place.
      errors.length match {
        // With no errors every result is a JsSuccess, so each .get returns its value; the try
        // wraps only the constructor call.
        case 0 ⇒ try {
          JsSuccess(CentralAssignated(idOut.get, referenceOut.get, commentOut.get, centralTypeOut.get, purchaseDateOut.get, warrentyExpirationDateOut.get, manufactureDateOut.get, withdrawalDateOut.get, providerIdOut.get, serialNumberOut.get, thresholdOverrunOut.get, manufacturerIdOut.get, updateDateOut.get, replacementDateOut.get, callFrequencyOut.get, callHourOut.get, updateLoginOut.get, referentLoginOut.get, pileNumberOut.get, powerSupplyTypeOut.get, transmissionVolumeOut.get, administratorOut.get, desiccantOut.get, siteCodeOut.get, situationDateOut.get))
        } catch {
          // An IllegalArgumentException thrown while building the object becomes a root-level
          // JsError whose message is the full stack trace text, instead of escaping from reads.
          case e: IllegalArgumentException => {
            // The StringWriter and PrintWriter capture printStackTrace output in memory so it can
            // become the error message string.
            val sw = new StringWriter
            val pw = new PrintWriter(sw)
            e.printStackTrace(pw)
            JsError(ValidationError(sw.toString, e))
          }
        }
        // Each JsError's (path, errors) pairs are concatenated into one JsError, so the caller
        // sees every failing field together; the fold starts from Seq.empty, and this branch only
        // runs when at least one error exists.
        case _ ⇒ JsError(errors.map(_.errors).fold(Seq.empty)(_ ++ _))
      }
    }

    /**
      * Writes the Json from Object
      *
      * @param obj the model object
      * @return a JsObject
      */
    override def writes(obj: CentralAssignated): JsObject = JsObject(Seq(
      "id" → Json.toJson(obj.id),
      "reference" → Json.toJson(obj.reference),
      "comment" → Json.toJson(obj.comment),
      "centralType" → Json.toJson(obj.centralType),
      "purchaseDate" → Json.toJson(obj.purchaseDate),
      "warrentyExpirationDate" → Json.toJson(obj.warrentyExpirationDate),
      "manufactureDate" → Json.toJson(obj.manufactureDate),
      "withdrawalDate" → Json.toJson(obj.withdrawalDate),
      "providerId" → Json.toJson(obj.providerId),
      "serialNumber" → Json.toJson(obj.serialNumber),
      "thresholdOverrun" → Json.toJson(obj.thresholdOverrun),
      "manufacturerId" → Json.toJson(obj.manufacturerId),
      "updateDate" → Json.toJson(obj.updateDate),
      "replacementDate" → Json.toJson(obj.replacementDate),
      "callFrequency" → Json.toJson(obj.callFrequency),
      "callHour" → Json.toJson(obj.callHour),
      "updateLogin" → Json.toJson(obj.updateLogin),
      "referentLogin" → Json.toJson(obj.referentLogin),
      "pileNumber" → Json.toJson(obj.pileNumber),
      "powerSupplyType" → Json.toJson(obj.powerSupplyType),
      "transmissionVolume" → Json.toJson(obj.transmissionVolume),
      "administrator" → Json.toJson(obj.administrator),
      "desiccant" → Json.toJson(obj.desiccant),
      "siteCode" → Json.toJson(obj.siteCode),
      "situationDate" → Json.toJson(obj.situationDate)
    ).filterNot( _._2 == JsNull))}

  /**
    * Parser: Transform a JDBC ResultSet (Cursor) to an Object
    */
  val parser: RowParser[CentralAssignated] = {
    // idcentrale is read as a non-optional Int, so a NULL there makes the row fail to parse, while
    // every other column is Option and turns SQL NULL into None; columns are named after the
    // table, not the fields, so code feeds reference and type feeds centralType.
    get[Int]("idcentrale") ~
      get[Option[String]]("code") ~
      get[Option[String]]("commentaire") ~
      get[Option[Int]]("type") ~
      get[Option[DateTime]]("dateachat") ~
      get[Option[DateTime]]("dateexpirationgarantie") ~
      get[Option[DateTime]]("datefabrication") ~
      get[Option[DateTime]]("dateretrait") ~
      get[Option[Int]]("codefournisseur") ~
      get[Option[String]]("noserie") ~
      get[Option[String]]("seuildepassement") ~
      get[Option[Int]]("codefabricant") ~
      get[Option[DateTime]]("datemaj") ~
      get[Option[DateTime]]("dateremplacement") ~
      get[Option[Int]]("frequenceappel") ~
      get[Option[Int]]("heureappel") ~
      get[Option[String]]("loginmaj") ~
      get[Option[String]]("loginreferent") ~
      get[Option[Int]]("nbpiles") ~
      get[Option[Int]]("typealimentation") ~
      get[Option[Int]]("volumetransmission") ~
      get[Option[Int]]("codegestionnaire") ~
      get[Option[String]]("dessicant") ~
      get[Option[Int]]("codesite") ~
      get[Option[DateTime]]("datesituation") map {
      // The ~ pattern is positional: the 25 bound names match the get chain left to right, so
      // adding a column in one place only either fails to compile or shifts values into the wrong
      // fields.
      case id~reference~comment~centralType~purchaseDate~warrentyExpirationDate~manufactureDate~withdrawalDate~providerId~serialNumber~thresholdOverrun~manufacturerId~updateDate~replacementDate~callFrequency~callHour~updateLogin~referentLogin~pileNumber~powerSupplyType~transmissionVolume~administrator~desiccant~siteCode~situationDate =>
        // Arguments follow the case-class parameter order; fields of the same type, such as the
        // Option[String] or Option[Int] ones, would be swapped with no compile error if reordered
        // here.
        CentralAssignated(id, reference, comment, centralType, purchaseDate, warrentyExpirationDate, manufactureDate, withdrawalDate, providerId, serialNumber, thresholdOverrun, manufacturerId, updateDate, replacementDate, callFrequency, callHour, updateLogin, referentLogin, pileNumber, powerSupplyType, transmissionVolume, administrator, desiccant, siteCode, situationDate)
    }
  }

}
