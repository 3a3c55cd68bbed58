/*
 * Maps one telecom record between database rows, JSON and a nineteen-field case class in which
 * only the id is required. Anorm's parser reads each column by name and builds the case class from
 * the values in order. The companion's implicit Format serializes the same fields to and from
 * JSON. The Joda imports supply the DateTime readers and writers that the derived Format needs.
 */
package domain.model.telecom

import anorm.SqlParser._
import anorm.~
import org.joda.time.DateTime
import play.api.libs.json.Format
import ai.x.play.json.Jsonx
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

  // The id is the only field that is not an Option, so a NULL idtelecom makes the row parse fail.
  case class TelecomAssignated( id: Int
                        ,				telecomType: Option[Int]
                        ,   		serialNumber: Option[String]
                        ,   		comment: Option[String]
                        ,   		openDate: Option[DateTime]
                        ,   		closeDate: Option[DateTime]
                        ,   		closeCause: Option[String]
                        ,   		lineNumber: Option[String]
                        ,   		providerId: Option[Int]
                        ,   		updateDate: Option[DateTime]
                        ,   		updateLogin: Option[String]
                        ,   		loginReferent: Option[String]
                        ,   		manufacturerId: Option[Int]
                        ,   		transmissionVolume: Option[Int]
                        ,   		administrator: Option[Int]
                        ,   		purchaseDate: Option[DateTime]
                        ,   		imei: Option[String]
                        ,   		siteCode: Option[Int]
                        ,   		situationDate: Option[DateTime])

   object TelecomAssignated {
              
              /**
               * This is derived from the case class fields, so any field that is added or renamed
               * changes the JSON keys without further edits.
               */
              implicit val telecomAssignatedFormat: Format[TelecomAssignated] = Jsonx.formatCaseClass[TelecomAssignated]

     
    
 /**
  * Parse a TelecomAssignated from a ResultSet
  */
 val parser = {
    // Option columns turn SQL NULL into None, but a column absent from the query fails the whole
    // row.
    get[Int]("idtelecom") ~
    get[Option[Int]]("typetelecom")~
    get[Option[String]]("code")~
    get[Option[String]]("commentaire")~
    get[Option[DateTime]]("dateouverture")~
    get[Option[DateTime]]("datecloture")~
    get[Option[String]]("causecloture")~
    get[Option[String]]("noligne")~
    get[Option[Int]]("codefournisseur")~
    get[Option[DateTime]]("datemaj")~
    get[Option[String]]("loginmaj")~
    get[Option[String]]("loginreferent")~
    get[Option[Int]]("codefabricant")~
    get[Option[Int]]("volumetransmission")~
    get[Option[Int]]("codegestionnaire")~
    get[Option[DateTime]]("dateachat")~
    get[Option[String]]("imeitelecom")~
    get[Option[Int]]("codesite")~
    get[Option[DateTime]]("datesituation") map {
      // Position, not name, links each column to its field, so "code" fills serialNumber; this
      // order must follow the chain above.
      case   id~				telecomType~		serialNumber~		comment~		openDate~		closeDate~		closeCause~		lineNumber~		providerId~		updateDate~		updateLogin~		loginReferent~		manufacturerId~		transmissionVolume~		administrator~		purchaseDate~		imei~		siteCode~		situationDate =>TelecomAssignated( id,				telecomType,		serialNumber,		comment,		openDate,		closeDate,		closeCause,		lineNumber,		providerId,		updateDate,		updateLogin,		loginReferent,		manufacturerId,		transmissionVolume,		administrator,		purchaseDate,		imei,		siteCode,		situationDate) 
    }
 }

   }
