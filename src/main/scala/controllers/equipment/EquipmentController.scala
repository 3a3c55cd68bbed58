/*
 * Answers equipment and equipment-type requests. Each method validates a JSON message with a
 * Reads, calls the equipment or type DAO, and returns the reply as a JSON string instead of
 * throwing. Failures come back as a code under "error" in the body. The equipment methods use 400
 * for a message that fails validation, 404 for an unknown id and 409 for a serial number already
 * in use. deleteType answers 206 for a type that is closed instead of deleted. Successful writes
 * reply with update, insert and delete counts, and creations add the new id. Only getAll asks the
 * user service first.
 */
package controllers.equipment

import javax.inject.Inject

import dao.itf.equipment.{EquipmentTypeDao, MaterielEquipmentDao}
import dao.rpc.UserDao
import domain.Input.{EquipmentInput, EquipmentWithMaterielsInput}
import domain.model.MaterielType
import domain.model.equipment.{Equipment, EquipmentType}
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.{JsValue, Json}
import utils.{CommonReadUtil, MaterielUtils}

class EquipmentController @Inject()(logUtil: LogUtil, materielEquipmentDao: MaterielEquipmentDao,
                                    equipmentTypeDao: EquipmentTypeDao, userDao: UserDao) {

  /**
   * The message must read as a user login. If the user lookup returns an error, the reply is an
   * empty list rather than an error, so it looks the same as a user with no equipment. A user
   * whose isAdmin holds "1" gets every equipment. Anyone else is filtered by contributor code and
   * login, and -1.0 is passed when the user has no contributor code.
   */
  def getAll(message: JsValue): String = {
    message.validate(CommonReadUtil.userReads).fold(
      valid = { userLogin =>
        val userInput = userDao.getUser(userLogin)
        if (userInput.error.isDefined) {
          logUtil.info(s"Error on get all equipments after return error on get user with login : $userLogin")
          Json.toJson(Seq.empty[Equipment]).toString()
        } else if (userInput.isAdmin.contains("1")) {
          logUtil.info(s"Get all equipments for admin user with login : $userLogin")
          Json.toJson(materielEquipmentDao.getAll()).toString
        } else {
          logUtil.info(s"Get all equipments for user with login : $userLogin with contributor code : " +
            s"${userInput.contributorCode}")
          Json.toJson(materielEquipmentDao.getAllAuthorize(userInput.contributorCode.getOrElse(-1.0), userLogin)).toString
        }
      },
      invalid = { error =>
        logUtil.error("Error validate entry for get all equipments : " + error.toString)
        Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * Expects {"id": n} and returns the equipment with its materiels, or hands a 404 message to
   * MaterielUtils.getJsonError.
   */
  def get(message: JsValue): String = {
    message.validate(EquipmentInput.equipmentIdRead).fold(
      valid = { id =>
        materielEquipmentDao.getWithMateriels(id) match {
          case Some(equipment) => Json.toJson(equipment).toString()
          case None => MaterielUtils.getJsonError(logUtil, s"Can't find equipment with id : $id", 404)
        }
      },
      invalid = { error =>
        logUtil.error(s"Error validate entry for get single equipment : $error")
        Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * Serial numbers are checked before any write. If isSerialNumberExist counts at least one clash
   * among the given materiels, the reply is 409 and nothing is created. Otherwise the materiels
   * are created with the login and the current time, and the reply carries the new id.
   */
  def create(message: JsValue): String = {
    message.validate(EquipmentWithMaterielsInput.equipmentWithMaterielsInputRead).fold(
      valid = { case (login, materiels) =>
        if (materielEquipmentDao.isSerialNumberExist(materiels) > 0) {
          Json.obj("error" -> 409).toString()
        } else {
          val (id, result) = materielEquipmentDao.create(materiels, Some(login), Some(DateTime.now()))
          Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
        }
      },
      invalid = { error =>
        logUtil.error("Error validate entry for create equipment : " + error.toString)
        Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * Existence is checked before serials, so an unknown id gives 404 even when serials clash. The
   * serial check receives the equipment's own id as a second argument, which create does not pass.
   * The stored record is then handed to update along with the new materiels.
   */
  def update(message: JsValue): String = {
    message.validate(EquipmentWithMaterielsInput.equipmentWithMaterielsAndIdInputRead).fold(
      valid = { case (login, materiels, id) =>
        materielEquipmentDao.get(id) match {
          case Some(equipment) =>
            if (materielEquipmentDao.isSerialNumberExist(materiels, Some(id)) > 0) {
              Json.obj("error" -> 409).toString()
            } else {
              val result = materielEquipmentDao.update(equipment, materiels, id, Some(login), Some(DateTime.now()))
              logUtil.info(s"Update equipment : $id")
              Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
            }
          case None => MaterielUtils.getJsonError(logUtil, "Equipment not found", 404)
        }
      },
      invalid = { error =>
        logUtil.error("Error validate entry for update equipment : " + error.toString)
        Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * The login only goes into the log line. The reply's delete field is whatever count
   * materielEquipmentDao.delete returns.
   */
  def delete(message: JsValue): String = {
    message.validate(EquipmentInput.userEquipmentIdRead).fold(
      valid = { case (login, id) =>
        materielEquipmentDao.get(id) match {
          case Some(equipment) =>
            logUtil.info(s"Delete equipment : $id by $login")
            Json.obj("update" -> 0, "insert" -> 0, "delete" -> materielEquipmentDao.delete(equipment)).toString()
          case None => MaterielUtils.getJsonError(logUtil, "Equipment not found", 404)
        }
      },
      invalid = { error =>
        logUtil.error("Error validate entry for delete equipment : " + error.toString)
        Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * Ignores its message and returns every equipment type.
   */
  def getTypes(message: JsValue): String = {
    Json.toJson(equipmentTypeDao.getEquipmentTypes()).toString
  }

  /**
   * Expects {"id": n}. Unlike the equipment methods' explicit 400, validation errors go to
   * getJsonError with no code argument.
   */
  def getType(message: JsValue): String = {
    message.validate(MaterielType.materielTypeRead).fold(
      valid = { id =>
        equipmentTypeDao.getEquipmentType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => MaterielUtils.getJsonError(logUtil, s"Can't find equipment type with id $id", 404)
        }
      },
      invalid = { error =>
        MaterielUtils.getJsonError(logUtil, error.toString)
      }
    )
  }

  def deleteType(message: JsValue): String = {
    message.validate(MaterielType.materielidUserRead).fold(
      valid = { case (id, user) =>
        if (materielEquipmentDao.getEquipmentsWithType(id).isEmpty) {
          Json.obj("delete" -> equipmentTypeDao.deleteEquipmentType(id)).toString()
        } else {
          // A type still in use is closed instead of deleted
          logUtil.info("Wanted to delete a used equipment type. Closing type.")
          // closeType must report at least one changed row. Here 206 marks a close that went
          // through, not a failure.
          if (equipmentTypeDao.closeType(id, user) > 0) {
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

  /**
   * Only updates a type whose materielType id is present and already stored. A missing id gives
   * 500 and an unknown one gives 404.
   */
  def updateType(message: JsValue): String = {
    message.validate(EquipmentType.inputRead).fold(
      valid = { case (user, materielType) =>
        materielType.materielType match {
          case Some(id) =>
            if (equipmentTypeDao.getEquipmentType(id).isDefined) {
              Json.obj("update" -> equipmentTypeDao.updateEquipmentType(materielType, user),
                "insert" -> 0, "delete" -> 0).toString()
            } else {
              MaterielUtils.getJsonError(logUtil, s"Can't find equipment type with id $id", 404)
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

  /**
   * Takes the same message shape as updateType, but no materielType id is checked here. The reply
   * carries the id that createEquipmentType returns.
   */
  def createType(message: JsValue): String = {
    message.validate(EquipmentType.inputRead).fold(
      valid = { case (user, materielType) =>
        val (id, result) = equipmentTypeDao.createEquipmentType(materielType, user)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      },
      invalid = { error =>
        MaterielUtils.getJsonError(logUtil, error.toString)
      }
    )
  }
}
