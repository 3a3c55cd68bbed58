/*
 * Serves JSON request messages about power supply equipment and power supply types, and answers
 * each one with a JSON string. Each method first validates the message with a Reads from the
 * imported model and utility objects. It then calls the injected DAOs and encodes what they
 * return. Validation failures, missing records and duplicate references become error objects with
 * codes 400, 404 and 409. Successful writes answer with update, insert and delete counts, and
 * delete requests for a type that is in use can answer 206. The class keeps no state of its own
 * beyond the injected DAOs and the logger.
 */
package controllers.powerSupply

import javax.inject._

import dao.rpc.UserDao
import domain.Input.PowerSupplyInput
import domain.model.powerSupply.{PowerSupply, PowerSupplyType}
import dao.itf.powerSupply.{MaterielPowerSupplyDao, PowerSupplyTypeDao}
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json._
import utils.CommonReadUtil._

class PowerSupplyController @Inject() (logUtil: LogUtil, powerSupplyDao: MaterielPowerSupplyDao,
                                       powerSupplyTypeDao: PowerSupplyTypeDao,
                                       userDao: UserDao, authorizationMaterielDao: AuthorizationMaterielDao) {

  import PowerSupply._
  import PowerSupplyType._
  import domain.model.MaterielType._
  import utils.MaterielUtils._

  /**
   * Reads only a login. When the user lookup reports an error, the answer is an empty array rather
   * than an error object, so a failed lookup looks like an empty list to the caller.
   */
  def getAllPowerSupplies(message: JsValue): String = {
    message.validate(userReads).fold(
      valid = { userLogin =>
        val userInput = userDao.getUser(userLogin)
        userInput.error match {
          case Some(error) =>
            logUtil.info(s"Error on get all powerSupply after return error on get user with login : $userLogin")
            Json.toJson(Seq.empty[PowerSupply]).toString
          case _ =>
            // Only an isAdmin value of exactly "1" gets the unfiltered list. None or any other
            // string takes the contributor-filtered branch.
            userInput.isAdmin match {
              case Some("1") =>
                logUtil.info(s"Get all powerSupply for admin user with login : " + userLogin)
                Json.toJson(powerSupplyDao.getAllPowerSupplies()).toString
              case _ =>
                logUtil.info(s"Get all powerSupply for user with login : " + userLogin + " with contributor code : " + userInput.contributorCode)
                // With no contributor code, -1 is passed along with the login to the filtered
                // query.
                Json.toJson(powerSupplyDao.getAllPowerSupplies(userInput.contributorCode.getOrElse(-1), userLogin)).toString
            }
        }
      },
      invalid = (e => {
        logUtil.error("Error validate entry for get all powerSupply : " + e.toString())
        Json.obj("error" -> 400).toString
      })
    )
  }

  /**
   * Expects an id and login pair. The record is loaded first because its administrator field is an
   * input to the authorization check.
   */
  def getPowerSupply(message: JsValue): String = message.validate(powerSupplyUserRead).fold(
    valid = { case (id, userLogin) =>
      powerSupplyDao.getPowerSupply(id) match {
        case Some(powerSupply) =>
          // The check is given fixed table and column names as strings, so a renamed column must
          // also be changed here.
          if (authorizationMaterielDao.checkMateriel(id, powerSupply.administrator, userLogin, "mat_batteries_situations", "idbatterie", "idalimentation")) {
            Json.toJson(powerSupply).toString()
          } else {
            logUtil.error(s"User $userLogin not authorize to access power supply with id : " + id)
            // Refused access answers with 404, the same as an unknown id, so the response does not
            // tell the two cases apart.
            Json.obj("error" -> 404).toString()
          }
        case _ =>
          logUtil.error("Can't find power supply with id : " + id)
          Json.obj("error" -> 404).toString()
      }
    },
    invalid = (e => {
      logUtil.error(s"Error validate entry for get single power supply materiel : $e")
      Json.obj("error" -> 400).toString()
    })
  )

  /**
   * The message is ignored and every type the DAO returns is encoded.
   */
  def getTypes(message: JsValue): String = Json.toJson(powerSupplyTypeDao.getPowerSupplyTypes).toString()

  def getType(message: JsValue): String =
    message.validate(materielTypeRead).fold(
      valid = { id =>
        powerSupplyTypeDao.getPowerSupplyType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case _ => getJsonError(logUtil, s"Can't find powerSupply type with id $id", 404)
        }
      },
      invalid = (e => getJsonError(logUtil, e.toString))
    )

  /**
   * A type with no power supplies is deleted, and the DAO result is returned under "delete". A
   * type still in use is closed under the requesting user instead.
   */
  def deleteType(message: JsValue): String = {
    message.validate(materielidUserRead).fold(
      valid = { case (id, user) =>
        if (powerSupplyDao.getPowerSuppliesWithTypes(id).isEmpty) {
          Json.obj("delete" -> powerSupplyTypeDao.deletePowerSupplyType(id)).toString()
        } else {
          logUtil.info("Wanted to delete a used power supply type. Closing type.")
          // Error 206 here signals that the type was closed rather than deleted. A non-positive
          // result from closeType falls through to a generic error.
          if (powerSupplyTypeDao.closeType(id, user) > 0) {
            Json.obj("error" -> 206).toString()
          } else {
            getJsonError(logUtil, "Unable to close type")
          }
        }
      },
      invalid = (e => getJsonError(logUtil, e.toString()))
    )
  }

  def updateType(message: JsValue): String = {
    message.validate(inputRead).fold(
      valid = { case (user, materielType) =>
        // The type id is read from inside the submitted body. A body without it gives 500 rather
        // than 400, because validation itself has already passed.
        materielType.materielType match {
          case Some(typeId) =>
            powerSupplyTypeDao.getPowerSupplyType(typeId) match {
              case Some(_) =>
                Json.obj("update" -> powerSupplyTypeDao.updatePowerSupplyType(materielType, user),
                  "insert" -> 0, "delete" -> 0).toString
              case _ =>
                getJsonError(logUtil, s"Can't find powerSupply type with id $typeId", 404)
            }
          case _ =>
            getJsonError(logUtil, "Can't read type id", 500)
        }
      },
      invalid = (e => getJsonError(logUtil, e.toString()))
    )
  }

  /**
   * The DAO returns a pair of new id and insert count. For example, (12, 1) becomes
   * {"update":0,"insert":1,"delete":0,"id":12}.
   */
  def createType(message: JsValue): String = {
    message.validate(inputRead).fold(
      valid = { case (user, materielType) =>
        val result = powerSupplyTypeDao.createPowerSupplyType(materielType, user)
        Json.obj("update" -> 0, "insert" -> result._2, "delete" -> 0, "id" -> result._1).toString()
      },
      invalid = (e => getJsonError(logUtil, e.toString()))
    )
  }

  def createPowerSupply(message: JsValue) : String = message.validate(PowerSupplyInput.powerSupplyInputRead).fold(
    valid = {
      case (login, ps) =>
        // The duplicate-reference check runs only for a present, non-empty reference. A missing or
        // empty reference skips it and always reaches the insert.
        if (ps.reference.isDefined && ps.reference.get != "" && authorizationMaterielDao.checkReference(ps.reference.get, 1)) {
          Json.obj("error" -> 409).toString()
        } else {
          // The update date and login are overwritten on the server side, so any values sent by
          // the client are discarded.
          val powerSupplyInput = ps.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
          val result = powerSupplyDao.createPowerSupply(powerSupplyInput)
          Json.obj("update" -> 0, "insert" -> result._2, "delete" -> 0, "id" -> result._1).toString()
        }
    },
    invalid = (e => {
      logUtil.error("Error validate entry for create powersupply : " + e.toString())
      Json.obj("error" -> 400).toString()
    })
  )

  /**
   * Expects an id, a login and an input body. The id must match an existing record before the
   * reference check runs.
   */
  def updatePowerSupply(message: JsValue): String = message.validate(PowerSupply.powerSupplyInputRead).fold(
    valid = {
      case (idP, login, ps) =>
        powerSupplyDao.getPowerSupply(idP) match {
          case Some(_) =>
            // Unlike the create path, the reference check also receives the power supply's own id.
            if (ps.reference.isDefined && ps.reference.get != "" && authorizationMaterielDao.checkReference(ps.reference.get, 1, Some(idP))) {
              Json.obj("error" -> 409).toString()
            } else {
              val powerSupplyP = ps.copy(updateDate = Some(DateTime.now()), updateLogin = Some(login))
              // toPowerSupply joins the separate id with the stamped input to build the record
              // that is written.
              val result = powerSupplyDao.updatePowerSupply(PowerSupply.toPowerSupply(idP, powerSupplyP))
              logUtil.info("Update power supply : " + Json.toJson(result).toString())
              Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
            }
          case _ =>
            getJsonError(logUtil, "Power Supply not found", 404)
        }
    },
    invalid = (e => {
      logUtil.error("Error validate entry for update powersupply : " + e.toString())
      Json.obj("error" -> 400).toString()
    })
  )

  /**
   * There is no existence or authorization check here. The DAO's delete result is returned as
   * given, so an unknown id shows up only as whatever that result is.
   */
  def deletePowerSupply(message: JsValue) : String = message.validate(powerSupplyRead).fold(
    valid = { id =>
      val result = powerSupplyDao.deletePowerSupply(id)
      Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
    },
    invalid = (e => {
      logUtil.error("Error validate entry for delete powersupply : " + e.toString())
      Json.obj("error" -> 400).toString()
    })
  )

}
