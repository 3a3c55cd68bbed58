/*
 * Serves a code-filtered JSON list of telecom pictures, mirroring the document handler but with
 * image extensions and PICTURES_DIRECTORY as the root. getTelecomPictures validates the request,
 * collects matching image files, then hands them to getOutputs, which builds PictureOutput entries
 * through getName. Environment variables are read on every call, so changes to them apply without
 * restarting the object.
 */
package controllers.telecom

import java.io.File
import java.text.Normalizer
import java.text.Normalizer.Form

import domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}
import utils.FolderUtil.{getListOfFilesWithExpression, getListOfFilesWithExtensions}

class TelecomPicturesController @Inject()(implicit logUtil: LogUtil) {

  /**
   * A missing or non-string "code" field fails validation and sends the request down the error
   * branch.
   */
  val pictureRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirPicturesEnv: String = "PICTURES_DIRECTORY"
  val urlPictures: String = "URL_UTILS"
  /**
   * Upper- and lower-case forms are listed separately; mixed-case extensions such as ".Jpg" do not
   * appear in the list.
   */
  val allowExtensions =  Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG",
    ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  /**
    * Get all telecom pictures by extension but also by code
    * @param message JsValue
    * @return String (Json)
    */
  def getTelecomPictures(message: JsValue): String = {
    message.validate[String](pictureRead).fold(
      error => {
        logUtil.error("Error validate Json to get pictures :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        // The folder is joined by string concatenation, so PICTURES_DIRECTORY needs a trailing
        // separator.
        val directory: File = new File(System.getenv(dirPicturesEnv) + "MATERIEL/TELECOM/")
        val listFiles: Seq[File] = getListOfFilesWithExtensions(directory, allowExtensions)
        val listOfFilesWithExpression: Seq[File] = getListOfFilesWithExpression(listFiles, code)
        val resultOutput: Seq[PictureOutput] = getOutputs(listOfFilesWithExpression, System.getenv(urlPictures))
        Json.toJson(resultOutput).toString()
      }
    )
  }

  /**
    * Get PictureOutputs (name, size, date, ...)
    * @param list Seq[File]
    * @param url String
    * @return Seq[PictureOutput]
    */
  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = {
    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)
      val normalizerName: String = Normalizer.normalize(file.getName.toLowerCase, Form.NFD).replaceAll("[^\\p{ASCII}]","")
      val name = getName(normalizerName)
      var listPathEnv: String = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
      // Backslashes from Windows paths become slashes, so the example gives "img/p.png" for the
      // URL.
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      // An empty remainder means nothing followed the upload directory, so the bare file name is
      // used for the URL.
      if(listPathEnv.isEmpty) PictureOutput(url + file.getName, name, file.length(), file.lastModified())
      else PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
    })
  }

  /**
    * Get picture name without code, date but if separator is "_" or " " (and have two names in the picture name)
    * @param nameFile String
    * @return String
    */
  def getName(nameFile: String): String = {
    val splitName: Array[String] = nameFile.split("\\.")

    if(splitName.length > 1) {
      val splitNameUnderscore: Array[String] = splitName(0).split("_")
      val splitNameSpace: Array[String] = splitName(0).split(" ")

      // Underscore takes priority over space: "photo antenne.jpg" has no underscore, so the space
      // split yields "antenne"; a name without a dot is kept unchanged.
      if(splitNameUnderscore.length > 1) splitNameUnderscore(1)
      else if(splitNameSpace.length > 1) splitNameSpace(1)
      else nameFile
    }
    else nameFile
  }

}
