/*
 * Lists pictures for a SIM code and returns them as a JSON string, in the same way as the
 * documents lookup. getSimPictures reads "code", takes image files with an allowed extension from
 * the MATERIEL/SIM/ folder of the pictures directory and filters them by the code through
 * FolderUtil. getOutputs then builds one PictureOutput per file. Each PictureOutput holds the
 * URL_UTILS prefix joined to the path relative to the upload directory, a name cleaned by getName,
 * the byte length and the last-modified time. No state is kept between calls.
 */
package controllers.sim

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import utils.FolderUtil

class SimPicturesController @Inject()(implicit logUtil: LogUtil) {

  val pictureRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  /**
    * Get sim's picture located on fileserver
    *
    * @param message Json that contains sim's code
    * @return List of sim's pictures
    */
  def getSimPictures(message: JsValue): String = {
    message.validate[String](pictureRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get pictures :\n${JsError.toJson(error).toString()}")
        // Invalid input is reported only through the log and the {"error":400} reply.
        Json.obj("error" -> 400).toString()
      },
      code => {
        val dirPictures = System.getenv(dirPicturesEnv)
        val urlUtils = System.getenv(urlPictures)
        // PICTURES_DIRECTORY must end with a separator, since "MATERIEL/SIM/" is appended
        // directly.
        val directory = new File(dirPictures + "MATERIEL/SIM/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, urlUtils)
        Json.toJson(resultOutput).toString
      }
    )
  }

  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = {
    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)
      val dir = System.getenv(directoryEnv)
      // If the absolute path equals the upload directory, the relative part is empty and the URL
      // falls back to the bare file name.
      var listPathEnv = file.getAbsolutePath.substring(dir.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if (listPathEnv.isEmpty) {
        PictureOutput(url + file.getName, name, file.length, file.lastModified)
      } else {
        PictureOutput(url + listPathEnv, name, file.length, file.lastModified)
      }
    })
  }

  /**
    * Takes the part after the first "_" or " " of the name without extension,
    * or the whole file name when there is none
    */
  def getName(nameFile: String): String = {
    val splitName = nameFile.split("\\.")
    var name = nameFile
    // A name with no dot, such as "photo", is returned whole; "3 vanne.jpg" yields "vanne".
    if (splitName.length > 1) {
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1)
        name = splitNameUnderscore(1)
      else if (splitNameSpace.length > 1)
        name = splitNameSpace(1)
    }
    name
  }
}
