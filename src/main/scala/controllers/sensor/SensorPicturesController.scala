/*
 * Answers a JSON message with a "code" string by returning a JSON array of picture descriptors
 * from the MATERIEL/CAPTEURS/ folder under the PICTURES_DIRECTORY path. Files are kept by image
 * extension and then by the code through FolderUtil. getOutputs turns each one into a
 * PictureOutput, and getName derives its display name from the normalised file name. Messages
 * whose "code" is missing or not a string are logged and get {"error":400} back.
 */
package controllers.sensor

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class SensorPicturesController @Inject()(implicit logUtil: LogUtil) {
  val pictureRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirPicturesEnv: String = "PICTURES_DIRECTORY"
  val urlPictures: String = "URL_UTILS"
  /**
   * Only the all-lowercase and all-uppercase spelling of each suffix is listed.
   */
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  def getSensorPictures(message: JsValue): String = {
    message.validate[String](pictureRead).fold(
      valid = { code =>
        val localPathPictures = System.getenv(dirPicturesEnv)
        val url = System.getenv(urlPictures)
        // No separator is inserted, so PICTURES_DIRECTORY needs a trailing one.
        val directory = new File(localPathPictures + "MATERIEL/CAPTEURS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)

        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, url)
        Json.toJson(resultOutput).toString
      },
      invalid = { error =>
        logUtil.error(s"Error validate Json to get pictures :\n${JsError.toJson(error).toString()}")
        Json.obj(
          "error" -> 400
        ).toString
      }
    )
  }

  def getOutputs(list : Seq[File], url: String) : Seq[PictureOutput] ={
    list.map(file => {
      logUtil.info(s"File : ${file.getAbsolutePath}")
      // Accented letters lose their marks and other non-ASCII characters vanish, so "Sonde É.JPG"
      // yields "sonde e.jpg".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name: String = getName(normalizerName)
      // The UPLOAD_DIRECTORY length is cut from the absolute path and Windows separators become
      // slashes. When nothing remains, the bare file name is used in the URL instead.
      var listPathEnv = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length).replaceAll("\\\\", "/")
      if(listPathEnv.isEmpty) {
        PictureOutput(url + file.getName, name, file.length(), file.lastModified())
      } else {
        PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
      }
    })
  }

  /**
   * Returns the second underscore-separated token before the first dot, falling back to the second
   * space-separated one: "sonde e.jpg" gives "e". Names without a dot or separator are returned
   * unchanged.
   */
  def getName(nameFile: String): String = {
    val splitName = nameFile.split("\\.")
    if (splitName.length > 1) {
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1) {
        splitNameUnderscore(1)
      } else {
        if (splitNameSpace.length > 1) {
          splitNameSpace(1)
        } else {
          nameFile
        }
      }
    } else {
      nameFile
    }
  }
}
