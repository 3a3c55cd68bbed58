/*
 * Serves requests for SIM materiel and SIM types. Each method validates an incoming JSON message
 * with a reader, calls the injected DAOs and returns the outcome as a JSON string. Bad input gives
 * an error object: either a literal 400 or one built by getJsonError. Writes answer with the same
 * update/insert/delete count object. SIM reads depend on the user: admins get every SIM, others a
 * list filtered by contributor code and login. A single SIM is returned only after the
 * authorization DAO accepts the SIM's administrator for that login.
 */
package controllers.sim

import javax.inject.Inject

import dao.itf.sim.{MaterielSimDao, SimTypeDao}
import dao.rpc.UserDao
import domain.Input.SimInput
import domain.model.MaterielType.{materielTypeRead, materielidUserRead}
import domain.model.sim.SimType.inputRead
import domain.model.sim.Sim
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json._
import utils.CommonReadUtil._
import utils.MaterielUtils.getJsonError

class SimController @Inject()(logUtil: LogUtil, materielSimDao: MaterielSimDao,
                              simTypeDao: SimTypeDao, userDao: UserDao,
                              authorizationMaterielDao: AuthorizationMaterielDao) {

  def getAllSims(message: JsValue): String = {
    message.validate[String](userReads).fold(
      error => {
        logUtil.error(s"Error validate entry for get all sims : $error")
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        // A failed user lookup returns an empty list, not an error object, so the caller sees the
        // same answer as for a user who has no SIMs.
        userInput.error match {
          case Some(_) =>
            logUtil.info(s"Error on get all sim after return error on get user with login : $userLogin")
            Json.toJson(Seq.empty[Sim]).toString()
          case _ =>
            userInput.isAdmin match {
              // Only the exact string "1" counts as admin; None or any other value falls through
              // to the filtered query.
              case Some("1") =>
                logUtil.info(s"Get all sims for admin user with login : $userLogin")
                Json.toJson(materielSimDao.getAllSims).toString()
              case _  =>
                logUtil.info(s"Get all sims for user with login : $userLogin with contributor code : ${userInput.contributorCode}")
                // A missing contributor code is sent as -1 instead of being left out, so the
                // filtered DAO call always gets an Int.
                Json.toJson(materielSimDao.getAllSims(userInput.contributorCode.getOrElse(-1), userLogin)).toString()
            }
        }
      }
    )
  }

  def getSim(message: JsValue): String = {
    message.validate[(Int, String)](Sim.simUserRead).fold(
      error => {
        logUtil.error(s"Error validate entry for get single sim : $error")
        Json.obj("error" -> 400).toString()
      },
      validateRead => {
        val id = validateRead._1
        val userLogin = validateRead._2

        materielSimDao.getSim(id) match {
          case Some(sim) =>
            val administrator = sim.administrator
            // The check is given the situations table name and the idsim columns along with the
            // SIM's administrator. A refusal answers 404, the same code as a missing SIM, so the
            // caller cannot tell the two cases apart.
            if (authorizationMaterielDao.checkMateriel(id, administrator, userLogin, "mat_sim_situations", "idsim", "idsim")) {
              Json.toJson(sim).toString()
            } else {
              logUtil.error(s"User $userLogin not authorize to access sim with id : $id")
              Json.obj("error" -> 404).toString()
            }
          case None      =>
            logUtil.error(s"Can't find sim with id : $id")
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  /**
   * The message is ignored; every SIM type is returned.
   */
  def getTypes(message: JsValue): String = {
    Json.toJson(simTypeDao.getSimTypes).toString()
  }

  def getType(message: JsValue): String = {
    message.validate[Int](materielTypeRead).fold(
      valid = { id =>
        simTypeDao.getSimType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None         => getJsonError(logUtil, s"Can't find sim type with id $id", 404)
        }
      },
      invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  def deleteType(message : JsValue) : String ={
    message.validate[(Int, String)](materielidUserRead).fold(
      valid = { read =>
        val id = read._1
        val user = read._2
        // A type used by no SIM is deleted outright. A type still in use is closed instead, and
        // the answer is 206 under the "error" key when closeType changed at least one row. Zero
        // rows gives a generic error.
        materielSimDao.getSimsWithType(id) match {
          case Seq() => Json.obj("delete" -> simTypeDao.deleteSimType(id)).toString()

          // If this type have children
          case _ =>
            logUtil.info("Wanted to delete a used sim type. Closing type.")
            if (simTypeDao.closeType(id, user) > 0){
              Json.obj("error" -> 206).toString()
            }
            else
            {
              getJsonError(logUtil, "Unable to close type")
            }

        }
      }, invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  def updateType(message : JsValue) : String ={
    message.validate(inputRead).fold(
      valid = { read =>
        val user = read._1
        val materielType = read._2

        // The type id must come inside the posted type. No id answers 500 and an unknown id
        // answers 404, so updateSimType only runs on a type that already exists.
        materielType.materielType match {
          case Some(id) =>
            simTypeDao.getSimType(id) match {
              case Some(_) =>
                Json.obj("update" -> simTypeDao.updateSimType(materielType, user), "insert" -> 0, "delete" -> 0).toString()
              case None => getJsonError(logUtil, s"Can't find sim type with id $id", 404)
            }
          case None => getJsonError(logUtil, "Can't read type id", 500)
        }

      }, invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  def createType(message : JsValue) : String ={
    message.validate(inputRead).fold(
      valid = { read =>
        val user = read._1
        val materielType = read._2
        // The DAO returns both the new id and the insert result, and both are sent back to the
        // caller.
        val (id, result) = simTypeDao.createSimType(materielType,user)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0, "id" -> id).toString()
      }, invalid = {
        error => getJsonError(logUtil, error.toString())
      }
    )
  }

  def createSim(message: JsValue): String = {
    message.validate[(String, SimInput)](SimInput.simInputRead).fold(
      error => {
        logUtil.error(s"Error validate entry for create sim : $error")
        Json.obj("error" -> 400).toString()
      },
      simParam => {
        val login = simParam._1
        // The login and the current time are stamped onto the input and replace any update fields
        // sent in the message.
        val sim = simParam._2.copy(updateLogin = Some(login), updateDate = Some(DateTime.now()))

        val (id, result) = materielSimDao.createSim(sim)
        Json.obj("update" -> 0, "insert" -> result, "delete" -> 0,"id" -> id).toString()
      }
    )
  }

  def updateSim(message: JsValue): String = {
    message.validate[(Int, String, SimInput)](Sim.simInputRead).fold(
      error => {
        logUtil.error(s"Error validate entry for update sim : $error")
        Json.obj("error" -> 400).toString()
      },
      simParam => {
        val idP = simParam._1
        // The lookup first makes an unknown id answer 404, instead of a normal response with an
        // update count of 0.
        materielSimDao.getSim(idP) match {
          case Some(_) =>
            val login = simParam._2
            val simInput = simParam._3
            val simP = simInput.copy(updateLogin = Some(login), updateDate = Some(DateTime.now))
            // The id read from the message is joined with the stamped input to build the full Sim
            // handed to the DAO.
            val sim = Sim.toSim(idP, simP)
            val result = materielSimDao.updateSim(sim)
            logUtil.info(s"Update sim : ${Json.toJson(result).toString()}")
            Json.obj("update" -> result, "insert" -> 0, "delete" -> 0).toString()
          case None => getJsonError(logUtil, "Sim not found", 404)
        }
      }
    )
  }

  def deleteSim(message: JsValue): String = {
    message.validate[Int](Sim.simRead).fold(
      error => {
        logUtil.error(s"Error validate entry for delete sim : $error")
        Json.obj("error" -> 400).toString()
      },
      id => {
        // Unlike updateSim, no lookup comes before the delete; the DAO's result goes straight into
        // the delete field.
        val result = materielSimDao.deleteSim(id)
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> result).toString()
      }
    )
  }
}
