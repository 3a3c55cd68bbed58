/*
 * Serves telecom equipment and telecom type requests that arrive as JSON messages, and answers
 * each one with a JSON string. Every method except getTypes first validates the message with a
 * reader; a validation failure becomes an error object and no DAO is called. Reading or updating a
 * single telecom calls authorizationMaterielDao.checkMateriel with the telecom's administrator and
 * the user login. Listing picks between every telecom and a contributor-filtered set, based on the
 * user that userDao returns. Write operations reply with an object holding update, insert and
 * delete counts.
 */
package controllers.telecom

import javax.inject.Inject

import dao.itf.telecom.{TelecomDao, TelecomTypeDao}
import dao.rpc.UserDao
import domain.Input.TelecomInput
import domain.model.MaterielType._
import domain.model.telecom.Telecom._
import domain.model.telecom.TelecomType
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.CommonReadUtil._
import utils.MaterielUtils._

class TelecomController @Inject()(logUtil: LogUtil, telecomDao: TelecomDao, telecomTypeDao: TelecomTypeDao,
                                  userDao: UserDao, authorizationMaterielDao: AuthorizationMaterielDao) {

  def getAll(message: JsValue): String = {
    message.validate(userReads).fold(
      error => {
        logUtil.error(s"Error validate entry for get all telecoms : $error")
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        // When the user lookup fails, the reply is an empty JSON array rather than an error
        // object, so the caller gets the same shape as an empty result.
        if(userInput.error.isDefined) {
          logUtil.info(s"Error on get all telecom after return error on get user with login : $userLogin")
          Json.toJson(Seq.empty[domain.model.telecom.Telecom]).toString
        } else if(userInput.isAdmin.contains("1")){
          logUtil.info(s"Get all telecoms for admin user with login : $userLogin")
          Json.toJson(telecomDao.getAll()).toString
        } else {
          logUtil.info(s"Get all telecoms for user with login : $userLogin with contributor code : ${userInput.contributorCode}")
          // A user without a contributor code is queried with -1.0 together with their login.
          Json.toJson(telecomDao.getAll(userInput.contributorCode.getOrElse(-1.0), userLogin)).toString()
        }
      }
    )
  }

  def get(message: JsValue) = {
    message.validate(telecomUserRead).fold(
      errors => {
        logUtil.error(s"Error validate entry for get single telecom : $errors")
        Json.obj("error" -> 400).toString()
      },
      valueTuple => {
        val id = valueTuple._1
        val userLogin = valueTuple._2
        telecomDao.get(id) match {
          case Some(telecom) =>
            // The table and column names tell the authorization check where telecom situations are
            // stored. A refusal answers 404, the same code as a missing telecom.
            if(authorizationMaterielDao.checkMateriel(id, telecom.administrator, userLogin, "mat_telecom_situations", "idtelecom", "idtelecom"))
              Json.toJson(telecom).toString()
            else {
              logUtil.error(s"User $userLogin not authorize to access telecom with id : $id")
              Json.obj("error" -> 404).toString()
            }
          case None =>
            logUtil.error(s"Can't find telecom with id : $id")
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  /**
   * The message is ignored, so every known type is returned without any validation.
   */
  def getTypes(message: JsValue) = Json.toJson(telecomTypeDao.getTelecomTypes).toString

  def getType(message: JsValue) = {
    message.validate(materielTypeRead).fold(
      error => {
        getJsonError(logUtil, error.toString)
      },
      id => telecomTypeDao.getTelecomType(id) match {
        case Some(result) => Json.toJson(result).toString
        case None => getJsonError(logUtil, s"Can't find telecom type with id $id", 404)
      }
    )
  }

  def deleteType(message: JsValue) = {
    message.validate(materielidUserRead).fold(
      error => {
        getJsonError(logUtil, error.toString)
      },
      value => {
        // value is (type id, user). A type that any telecom still uses is not deleted; it is
        // closed for that user instead.
        if (telecomDao.getTelecomsWithType(value._1).isEmpty) {
          Json.obj("delete" -> telecomTypeDao.deleteTelecomType(value._1)).toString
        } else {
          logUtil.info("Wanted to delete a used telecom type. Closing type.")
          // A successful close, meaning at least one affected row, is reported as error 206 so the
          // caller can tell it apart from a real deletion.
          if (telecomTypeDao.closeType(value._1, value._2) > 0) Json.obj("error" -> 206).toString
          else getJsonError(logUtil, "Unable to close type")
        }
      }
    )
  }

  def updateType(message: JsValue) = {
    message.validate(TelecomType.inputRead).fold(
      error => {
        getJsonError(logUtil, error.toString)
      },
      value => value._2.materielType match {
        case Some(id) => telecomTypeDao.getTelecomType(id) match {
          case Some(_) => Json.obj("update" -> telecomTypeDao.updateTelecomType(value._2, value._1), "insert" -> 0, "delete" -> 0).toString
          case None => getJsonError(logUtil, s"Can't find telecom type with id $id", 404)
        }
        case None => getJsonError(logUtil, s"Can't read type id", 500)
      }
    )
  }

  def createType(message: JsValue) = {
    message.validate(TelecomType.inputRead).fold(
      error => getJsonError(logUtil, error.toString),
      inputs => {
        // The DAO returns the new type id together with the insert result, and both are sent back.
        val (id, result) = telecomTypeDao.createTelecomType(inputs._2, inputs._1)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString
      }
    )
  }

  def createTelecom(message: JsValue) = {
    message.validate(TelecomInput.telecomInputRead).fold(
      error => {
        getJsonError(logUtil, error.toString, 400)
      },
      inputs => {
        // The conflict check runs only for a present, non-empty reference; when checkReference
        // reports it as taken, the reply is 409 and nothing is created.
        if(inputs._2.reference.isDefined && inputs._2.reference.get != "" && authorizationMaterielDao.checkReference(inputs._2.reference.get, 1)){
          Json.obj("error" -> 409).toString
        }
        else {
          // The server overwrites the update login and date with the caller's login and the
          // current time, whatever the client sent.
          val telecomInput = inputs._2.copy(updateLogin = Some(inputs._1), updateDate = Some(DateTime.now))
          val (id, result) = telecomDao.createTelecom(telecomInput)
          Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString
        }
      }
    )
  }

  def updateTelecom(message: JsValue) = {
    message.validate(telecomInputRead).fold(
      error => {
        getJsonError(logUtil, error.toString, 400)
      },
      inputs => {
        telecomDao.get(inputs._1) match {
          case Some(t) =>
            // inputs is (telecom id, login, input). Authorization is checked before the reference,
            // so an unauthorized user gets 404 even when their reference would conflict.
            if (!authorizationMaterielDao.checkMateriel(inputs._1, t.administrator, inputs._2, "mat_telecom_situations", "idtelecom", "idtelecom")) {
              getJsonError(logUtil, s"User ${inputs._2} not authorize to update telecom with id : ${inputs._1}", 404)
            }
            else if (inputs._3.reference.isDefined && inputs._3.reference.get != ""
              && authorizationMaterielDao.checkReference(inputs._3.reference.get, 1, Some(inputs._1))) {
              Json.obj("error" -> 409).toString()
            }
            else {
              val telecomP = inputs._3.copy(updateLogin = Some(inputs._2), updateDate = Some(DateTime.now))
              // The stamped input is turned into the model under the id from the message before
              // updating.
              val telecom = toTelecom(inputs._1, telecomP)
              val result = telecomDao.updateTelecom(telecom)
              logUtil.info("Update telecom : " + Json.toJson(result).toString())
              Json.obj(
                "update" -> result,
                "insert" -> 0,
                "delete" -> 0).toString
            }
          case None => getJsonError(logUtil, "Telecom not found", 404)
        }
      }
    )
  }

  def deleteTelecom(message: JsValue) = {
    message.validate(telecomRead).fold(
      error => {
        getJsonError(logUtil, error.toString, 400)
      },
      value => {
        // The id read by telecomRead is deleted directly, and the DAO's result is reported as the
        // delete count.
        val result = telecomDao.deleteTelecom(value)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result).toString
      }
    )
  }
}
