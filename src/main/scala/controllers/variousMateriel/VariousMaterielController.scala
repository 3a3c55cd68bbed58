package controllers.variousMateriel

import javax.inject.Inject

import dao.itf.variousMateriel.{MaterielVariousMaterielDao, VariousMaterielTypeDao}
import dao.rpc.UserDao
import domain.Input.VariousMaterielInput
import domain.model.MaterielType
import domain.model.variousMateriel.{VariousMateriel, VariousMaterielType}
import fr.aquasys.daeau.materiel.itf.AuthorizationMaterielDao
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.libs.json.Json
import utils.CommonReadUtil
import utils.MaterielUtils._

/**
  * various materiel controller
  */
class VariousMaterielController @Inject()(logUtil: LogUtil,
                                          materielVariousMaterielDao: MaterielVariousMaterielDao,
                                          variousMaterielTypeDao: VariousMaterielTypeDao,
                                          userDao: UserDao,
                                          authorizationMaterielDao: AuthorizationMaterielDao) {
  /**
    * get all various materiel
    *
    * @return all various materiels
    */
  def getAllVariousMateriels(message: play.api.libs.json.JsValue): String = {
    message.validate[String](CommonReadUtil.userReads).fold(
      error => {
        logUtil.error(s"Error validate entry for get all various materiels : ${error.toString()}")
        Json.obj("error" -> 400).toString()
      },
      userLogin => {
        val userInput = userDao.getUser(userLogin)
        if(userInput.error.isDefined){
          logUtil.info(s"Error on get all various materiel after return error on get user with login : $userLogin")
          Json.toJson(Seq.empty[VariousMateriel]).toString()
        }else{
          userInput.isAdmin match {
            case Some("1") =>
              logUtil.info(s"Get all various materiels for admin user with login : $userLogin")
              Json.toJson(materielVariousMaterielDao.getAllVariousMateriels()).toString()
            case _ =>
              logUtil.info(s"Get all various materiels for user with login : $userLogin " +
                s"with contributor code : ${userInput.contributorCode}")
              Json.toJson(
                materielVariousMaterielDao.getAllVariousMateriels(
                  userInput.contributorCode.getOrElse(-1), userLogin
                )
              ).toString()
          }
        }

      }
    )
  }
  /**
    * get a single various materiel
    *
    * @param message json with various and user to access
    * @return various
    */
  def getVariousMateriel(message: play.api.libs.json.JsValue): String = {

    message.validate[(Int, String)](VariousMateriel.variousMaterielUserRead).fold(
      error => {
        logUtil.error(s"Error validate entry for get single various materiel : $error")
        Json.obj("error" -> 400).toString()
      },
      tuple => {
        val id = tuple._1
        val userLogin =  tuple._2
        materielVariousMaterielDao.getVariousMateriel(id) match {
          case Some(various) =>
            if (authorizationMaterielDao.checkMateriel
              (id, various.administrator, userLogin, "mat_divers_situations", "id","iddivers"))
              Json.toJson(various).toString()
            else{
              logUtil.error(s"User $userLogin not authorize to access various with id : $id")
              Json.obj("error" -> 404).toString()
            }
          case _ =>
            logUtil.error(s"Can't find various with id : $id")
            Json.obj("error" -> 404).toString()
        }

      }
    )
  }
  /**
    * Get every various materiel types
    * @return json with all types
    */
  def getTypes(message: play.api.libs.json.JsValue) = {
    Json.toJson(variousMaterielTypeDao.getVariousMaterielTypes()).toString()
  }

  /**
    * Get a single various materiel type
    * @param message Json representing the id of the searched materiel type
    * @return Json containing the materiel type
    */
  def getType(message: play.api.libs.json.JsValue): String = {
    message.validate[Int](MaterielType.materielTypeRead).fold(
      error => {
        getJsonError(logUtil, error.toString())
      },
      id => {
        variousMaterielTypeDao.getVariousMaterielType(id) match {
          case Some(result) => Json.toJson(result).toString()
          case None => getJsonError(logUtil, "Can't find various materiel type with id " + id, 404)
        }
      }
    )
  }

  /**
    * Delete a single various materiel type thanks to it's id
    * @param message Json representing an int which is the id
    * @return Json containing the result
    */
  def deleteType(message: play.api.libs.json.JsValue): String = {
    message.validate[(Int, String)](MaterielType.materielidUserRead).fold(
      error => {
        getJsonError(logUtil, error.toString())
      },
      tuple => {
        val (id, user) = tuple
        if (materielVariousMaterielDao.getVariousMaterielsWithType(id).isEmpty) {
          Json.obj(
            "delete" -> variousMaterielTypeDao.deleteVariousMaterielType(id)
          ).toString()
        }
        else {
          logUtil.info("Wanted to delete a used various materiel type. Closing type.")
          if (variousMaterielTypeDao.closeType(id, user) > 0)
            Json.obj("error" -> 206).toString()
          else
            getJsonError(logUtil, "Unable to close type")
        }
      }
    )
  }

  /**
    * Update a single various materiel type thanks to the input json
    * @param message Json containing the various materiel type input
    * @return Json containing the result
    */
  def updateType(message: play.api.libs.json.JsValue) = {
    message.validate[(String, VariousMaterielType)](VariousMaterielType.inputRead).fold(
      error => {
        getJsonError(logUtil, error.toString())
      },
      tuple => {
        val (user, materielType) = tuple
        materielType.materielType match {
          case Some(id) =>
            variousMaterielTypeDao.getVariousMaterielType(id) match {
              case Some(_) =>
                Json.obj(
                  "update" -> variousMaterielTypeDao.updateVariousMaterielType(materielType, user),
                  "insert" -> 0,
                  "delete" -> 0
                ).toString()
              case None => getJsonError(logUtil, "Can't find various materiel type with id " + id, 404)
            }
          case None => getJsonError(logUtil, "Can't read type id", 500)
        }

      }
    )
  }

  /**
    * Create a single various materiel type thanks to the input json
    * @param message Json containing the various materiel type input
    * @return Json containing the result
    */
  def createType(message: play.api.libs.json.JsValue) = {
    message.validate[(String, VariousMaterielType)](VariousMaterielType.inputRead).fold(
      error => {
        getJsonError(logUtil, error.toString())
      },
      tuple => {
        val (user, materielType) = tuple
        val (id, result) = variousMaterielTypeDao.createVariousMaterielType(materielType, user)
        Json.obj(
          "update" -> 0,
          "insert" -> result,
          "delete" -> 0,
          "id" -> id
        ).toString()
      }
    )
  }

  /**
    * Create a single various materiel thanks to the input json
    * @param message Json containing the various materiel
    * @return Json containing the result
    */
  def createVariousMateriel(message: play.api.libs.json.JsValue): String = {
    message.validate[(String, VariousMaterielInput)](VariousMaterielInput.variousInputRead).fold(
      error => {
        logUtil.error(s"Error validate entry for create various materiel : ${error.toString()}")
        Json.obj("error" -> 400).toString()
      },
      tuple => {

        val login = tuple._1
        val various = tuple._2

        if(various.reference.isDefined && various.reference.get != ""
            && authorizationMaterielDao.checkReference(various.reference.get, 1)){
          Json.obj("error" -> 409).toString()

        }else {
          val variousMaterielInput: VariousMaterielInput = various.copy(
            updateDate = Some(DateTime.now()),
            updateLogin = Some(login)
          )
          val result = materielVariousMaterielDao.createVariousMateriel(variousMaterielInput)
          Json.obj(
            "update" -> 0,
            "insert" -> result._2,
            "delete" -> 0,
            "id" -> result._1
          ).toString()
        }

      }
    )
  }

  /**
    * Update a single various materiel thanks to the input json
    * @param message Json containing the various materiel input
    * @return Json containing the result
    */
  def updateVariousMateriel(message: play.api.libs.json.JsValue): String = {

    message.validate[(Int,String, VariousMaterielInput)](VariousMateriel.variousMaterielInputRead).fold(
      error => {
        logUtil.error(s"Error validate entry for update various materiel : ${error.toString()}")
        Json.obj("error" -> 400).toString()
      },
      tuple => {
        val idP = tuple._1
        val login = tuple._2
        val variousMaterielP = tuple._3.copy(
          updateDate = Some(DateTime.now()),
          updateLogin = Some(login)
        )

        materielVariousMaterielDao.getVariousMateriel(idP ) match {
          case Some(_) =>
            if(variousMaterielP.reference.isDefined && variousMaterielP.reference.get != ""
              && authorizationMaterielDao.checkReference(variousMaterielP.reference.get, 1,Some(idP))){
              Json.obj("error" -> 409).toString()

            }else {
              val variousMateriel: VariousMateriel = VariousMateriel.toVariousMateriel(idP, variousMaterielP)
              val result = materielVariousMaterielDao.updateVariousMateriel(variousMateriel)
              logUtil.info(s"Update various materiel : ${Json.toJson(result).toString()}")
              Json.obj(
                "update" -> result,
                "insert" -> 0,
                "delete" -> 0
              ).toString()
            }
          case _ => getJsonError(logUtil, "Various materiel not found", 404)
        }
      }
    )
  }

  /**
    * Delete a single various materiel thanks to it's id
    * @param message Json representing an int which is the id
    * @return Json containing the result
    */
  def deleteVariousMateriel(message: play.api.libs.json.JsValue): String = {
    message.validate[Int](VariousMateriel.variousMaterielRead).fold(
      error => {
        logUtil.error(s"Error validate entry for delete various materiel : ${error.toString()}")
        Json.obj("error" -> 400).toString()
      },
      id => {
        val result = materielVariousMaterielDao.deleteVariousMateriel(id)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString()
      }
    )
  }
}
