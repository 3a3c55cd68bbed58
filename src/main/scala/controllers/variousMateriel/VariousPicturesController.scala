/*
 * Returns, as a JSON string, descriptions of the pictures under MATERIEL/DIVERS/ in the
 * PICTURES_DIRECTORY environment path whose selection depends on the request's "code" field.
 * getVariousPictures validates the message, asks FolderUtil for the files matching
 * allowExtensions, and narrows them with the code. getOutputs then turns each file into a
 * PictureOutput holding a URL, a cleaned display name from getName, its size and its modification
 * time.
 */
package controllers.variousMateriel

import java.io.File
import java.text.Normalizer
import java.text.Normalizer.Form

import domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.libs.json._
import utils.FolderUtil

class VariousPicturesController @Inject()(implicit logUtil: LogUtil) {

  val pictureRead: Reads[String] = (JsPath \ "code").read[String]

  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"

  /**
   * Each extension is listed in both lower and upper case, so a mixed-case form such as ".Jpg" is
   * not among them.
   */
  val allowExtensions: Seq[String] = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png",
                                      ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe",
                                      ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  def getVariousPictures(message: JsValue) : String = {
    message.validate(pictureRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get pictures :\n${JsError.toJson(error).toString}")
        // The error is returned as a JSON string rather than thrown, so callers must inspect the
        // payload.
        Json.obj("error" -> 400).toString
      },
      code => {

        val dirPicture = System.getenv(dirPicturesEnv)
        val url = System.getenv(urlPictures)

        val directory = new File(dirPicture + "MATERIEL/DIVERS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions( directory, allowExtensions)
        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, url)

        Json.toJson(resultOutput).toString()
      }
    )
  }

  def getOutputs(list: Seq[File], url: String) : Seq[PictureOutput] = {

    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)

      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)

      val directory = System.getenv(directoryEnv)
      // Keeps the part of the path after UPLOAD_DIRECTORY, and backslashes become "/" so Windows
      // paths still form valid URLs.
      var listPathEnv = file.getAbsolutePath.substring(directory.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")

      // The relative path is empty only when the absolute path is exactly the upload directory;
      // the bare file name is then used.
      if(listPathEnv.isEmpty)
        PictureOutput(url + file.getName, name, file.length, file.lastModified)
      else
        PictureOutput(url + listPathEnv, name, file.length, file.lastModified)
    })
  }

  // Part of the base name after the first '_' (or space), else the whole file name
  def getName(nameFile: String): String = {
    // A name without a dot, such as "photo", is returned unchanged. "vanne 3_b.jpg" yields "b"
    // because the underscore split takes priority over the space split.
    val splitName: Array[String] = nameFile.split("\\.")

    if(splitName.length > 1) {
      val splitNameUnderscore: Array[String] = splitName(0).split("_")
      val splitNameSpace: Array[String] = splitName(0).split(" ")

      if(splitNameUnderscore.length > 1)
        splitNameUnderscore(1)
      else if(splitNameSpace.length > 1)
        splitNameSpace(1)
      else
        nameFile
    } else
      nameFile
  }
}
