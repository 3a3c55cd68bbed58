/*
 * Lists the pictures of a central in the same way as the documents: the "code" field of the
 * message is read, image files under MATERIEL/CENTRALES/ in the pictures directory are narrowed by
 * that code, and each becomes a PictureOutput with a URL, a cleaned display name, a size and a
 * modification time. The URL is the URL_UTILS prefix plus the file path relative to
 * UPLOAD_DIRECTORY. When that relative path is empty, the bare file name is used instead. A
 * message without a string "code" is logged and answered with {"error":400}.
 */
package controllers.central

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class CentralPicturesController @Inject()(implicit logUtil: LogUtil){
  val pictureRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirPicturesEnv: String = "PICTURES_DIRECTORY"
  val urlPictures: String = "URL_UTILS"
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG",
    ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  def getCentralPictures(message: JsValue) = {
    message.validate[String](pictureRead).fold(
      error => {
        logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        val directoryPictures = System.getenv(dirPicturesEnv)
        val urlPicturesDirectory = System.getenv(urlPictures)
        // The environment value must end with a path separator, since the subfolder is appended
        // directly.
        val directory = new File(directoryPictures+"MATERIEL/CENTRALES/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val listOfFilesWithExpression : Seq[File] = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, urlPicturesDirectory)
        Json.toJson(resultOutput).toString()
      }
    )
  }

  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = {
    list.map{ file =>
      logUtil.info("File : " + file.getAbsolutePath)
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)
      val directoryUploadEnv = System.getenv(directoryEnv)
      // Keeps the characters after the length of the upload root, which is the relative path when
      // the file lies under that root.
      var listPathEnv = file.getAbsolutePath.substring(directoryUploadEnv.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if(listPathEnv.isEmpty){
        new PictureOutput(url+file.getName, name, file.length(), file.lastModified())
      } else {
        new PictureOutput(url+listPathEnv, name, file.length(), file.lastModified())
      }
    }
  }

  // Takes the part of the base name after the first underscore or space, else the whole name
  def getName(nameFile: String): String = {
    // For "pump_front view.jpg" the base "pump_front view" splits on "_" into two parts, giving
    // "front view". "a_b_c.png" yields only "b", and a name with no dot is returned whole.
    val splitName = nameFile.split("\\.")
    if (splitName.length > 1) {
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")
      if (splitNameUnderscore.length > 1) splitNameUnderscore(1)
      else if (splitNameSpace.length > 1) splitNameSpace(1)
      else nameFile
    } else nameFile
  }
}
