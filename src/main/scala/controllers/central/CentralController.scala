/*
 * Handles JSON request messages about centrals and central types, always answering with a JSON
 * string. Each method validates the message with a Play Reads, then calls the DAOs. Failures come
 * back as an {"error": code} object: 400 for a message that does not validate, 404 for a missing
 * or refused record, 409 for a taken reference. Writes return counts under "update", "insert" and
 * "delete". The methods share no state beyond the injected DAOs and logger, so they can be called
 * in any order.
 */
package controllers.central

import javax.inject.Inject

import dao.itf.central.{CentralTypeDao, MaterielCentralDao}
import dao.rpc.UserDao
import domain.Input.CentralInput
import domain.model.MaterielType
import domain.model.central.{Central, CentralType}
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

class CentralController @Inject()(logUtil: LogUtil, materielCentralDao: MaterielCentralDao, centralTypeDao: CentralTypeDao,
                                  userDao: UserDao, authorizationMaterielDao: AuthorizationMaterielDao) {

  def getCentrals(message: JsValue): String = {
    message.validate(CommonReadUtil.userReads).fold(
      valid = { userLogin =>
        // A failed user lookup yields an empty array, not an error object, so callers cannot tell
        // it from a user with no centrals.
        val userInput = userDao.getUser(userLogin)
        if(userInput.error.isDefined) {
          logUtil.info(s"Error on get all central after return error on get user with login : $userLogin")
          Json.toJson(Seq.empty[Central]).toString()
        } else {
          // Admin status is the string "1"; any other value, or none, takes the filtered path.
          if(userInput.isAdmin.contains("1")) {
            logUtil.info(s"Get all centrals for admin user with login : $userLogin")
            Json.toJson(materielCentralDao.getAllCentrals()).toString
          } else {
            logUtil.info(s"Get all centrals for user with login : $userLogin with contributor code : " +
              s"${userInput.contributorCode}")
            // Non-admins get centrals filtered by contributor code and login; a user with no
            // contributor code falls back to -1.0.
            Json.toJson(materielCentralDao.getAllCentrals(
              userInput.contributorCode.getOrElse(-1.0), userLogin)).toString
          }
        }
      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for get all centrals : " + error.toString)
          Json.obj("error" -> 400).toString()
      }
    )
  }

  def getCentral(message: JsValue): String = {
    message.validate(Central.centralUserRead).fold(
      valid = { case (id, userLogin) =>
          materielCentralDao.getCentral(id) match {
            case Some(central) =>
              // A failed authorization answers 404 like a missing central, so a refused user
              // cannot tell whether the id exists.
              if(!authorizationMaterielDao.checkMateriel(id, central.administrator, userLogin,
                "mat_centrales_situations", "idcentrale", "idcentrale")) {
                logUtil.error(s"User $userLogin not authorize to access central with id : $id")
                Json.obj("error" -> 404).toString()
              } else {
                Json.toJson(central).toString()
              }
            case _ =>
              logUtil.error(s"Can't find central with id : $id")
              Json.obj("error" -> 404).toString()
          }
      },
      invalid = {
        error =>
          logUtil.error(s"Error validate entry for get single central : $error")
          Json.obj("error" -> 400).toString()
      }
    )
  }

  def getTypes(message: JsValue): String = {
    // The message is never read; every central type is returned.
    Json.toJson(centralTypeDao.getCentralTypes()).toString
  }

  def getType(message: JsValue): String = {
    message.validate(MaterielType.materielTypeRead).fold(
      valid = { id =>
        centralTypeDao.getCentralType(id) match {
          case Some(result) =>
            Json.toJson(result).toString()
          case None =>
            // An unknown id is reported as 404; an invalid message goes through getJsonError
            // without an explicit status.
            MaterielUtils.getJsonError(logUtil, s"Can't find central type with id $id", 404)
        }
      },
      invalid = { error =>
        MaterielUtils.getJsonError(logUtil, error.toString)
      }
    )
  }

  def deleteType(message: JsValue): String = {
    message.validate(MaterielType.materielidUserRead).fold(
      valid = {
        case (id, user) =>
          // The type is hard-deleted only when no central refers to it, and the response carries
          // the DAO's delete result.
          if(materielCentralDao.getCentralsWithType(id).isEmpty) {
            Json.obj("delete" -> centralTypeDao.deleteCentralType(id)).toString()
          } else {
            // A type still in use is closed instead of deleted
            logUtil.info("Wanted to delete a used central type. Closing type.")
            // A positive count means at least one row was closed; the reply then uses status 206
            // so callers know the type still exists.
            if (centralTypeDao.closeType(id, user) > 0) {
              Json.obj("error" -> 206).toString()
            } else {
              MaterielUtils.getJsonError(logUtil, "Unable to close type")
            }
          }
      },
      invalid = { error =>
        MaterielUtils.getJsonError(logUtil, error.toString)
      }
    )
  }

  def updateType(message: JsValue): String = {
    message.validate(CentralType.inputRead).fold(
      valid = { case (user, materielType) =>
        // The id comes from the materielType field of the body, so a body without it is rejected
        // with 500 before any lookup.
        materielType.materielType match {
          case Some(id) =>
            // The type must exist before the update; otherwise the reply is 404 and nothing is
            // written.
            if (centralTypeDao.getCentralType(id).isDefined) {
              Json.obj("update" -> centralTypeDao.updateCentralType(materielType, user),
                "insert" -> 0, "delete" -> 0).toString()
            } else {
              MaterielUtils.getJsonError(logUtil, s"Can't find central type with id $id", 404)
            }
          case _ =>
            MaterielUtils.getJsonError(logUtil, "Can't read type id", 500)
        }
      },
      invalid = { error =>
        MaterielUtils.getJsonError(logUtil, error.toString)
      }
    )
  }

  def createType(message: JsValue): String = {
    message.validate(CentralType.inputRead).fold(
      valid = { case (user, materielType) =>
        // The DAO returns the new id with the insert result, and both are echoed to the caller.
        val (id, result) = centralTypeDao.createCentralType(materielType, user)
        Json.obj("update" -> 0, "insert" -> result,
          "delete" -> 0, "id" -> id).toString()
      },
      invalid = { error =>
        MaterielUtils.getJsonError(logUtil, error.toString)
      }
    )
  }

  def createCentral(message: JsValue): String = {
    message.validate(CentralInput.centralInputRead).fold(
      valid = {
        case (login, central) =>
          // The reference check runs only for a non-empty reference, so None or Some("") skips it.
          // A reference that checkReference flags stops the insert with 409.
          if(central.reference.isDefined && central.reference.get != "" &&
            authorizationMaterielDao.checkReference(central.reference.get, 1)) {
            Json.obj("error" -> 409).toString()
          } else {
            // Update date and login are set here from the clock and the request's login, replacing
            // any values in the message.
            val inputToInsert = central.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
            val result = materielCentralDao.createCentral(inputToInsert)
            Json.obj("update" -> 0, "insert" -> result._2,
              "delete" -> 0, "id" -> result._1).toString()
          }
      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for create central : " + error.toString)
          Json.obj("error" -> 400).toString()
      }
    )
  }

  def updateCentral(message: JsValue): String = {
    message.validate(Central.centralInputRead).fold(
      valid = { case (idP, login, centralInput) =>
        materielCentralDao.getCentral(idP) match {
          case Some(_) =>
            if(centralInput.reference.isDefined && centralInput.reference.get != "" &&
              authorizationMaterielDao.checkReference(centralInput.reference.get, 1, Some(idP))) {
              Json.obj("error" -> 409).toString()
            } else {
              val centralP = centralInput.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
              // The id from the message is joined with the stamped input to build the Central that
              // gets written.
              val central = Central.toCentral(idP, centralP)
              val result = materielCentralDao.updateCentral(central)
              logUtil.info(s"Update central : ${Json.toJson(result).toString()}")
              // The DAO result is logged and returned as the update count.
              Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
            }
          case _ =>
            MaterielUtils.getJsonError(logUtil,"Central not found", 404)
        }
      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for update central: " + error.toString)
          Json.obj("error" -> 400).toString()
      }
    )
  }

  def deleteCentral(message: JsValue): String = {
    message.validate(Central.centralRead).fold(
      valid = { id =>
        // No existence or authorization check is made first; the DAO result goes straight back as
        // the delete count.
        val result = materielCentralDao.deleteCentral(id)
        logUtil.info(s"Delete central : $id")
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      },
      invalid = {
        error =>
          logUtil.error("Error validate entry for delete central : " + error.toString)
          Json.obj("error" -> 400).toString()
      }
    )
  }

}
