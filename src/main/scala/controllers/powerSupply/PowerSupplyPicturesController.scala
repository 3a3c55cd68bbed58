/*
 * Serves the same battery lookup as the documents controller, but for image files under
 * PICTURES_DIRECTORY. A JSON "code" is validated first, and a bad message yields {"error":400}.
 * Otherwise the images with allowed extensions that FolderUtil matches against the code are mapped
 * to PictureOutput entries holding a URL, a display name, the byte size and the last-modified
 * time. The environment variables are read again on every request and on every file.
 */
package controllers.powerSupply

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, _}
import utils.FolderUtil

class PowerSupplyPicturesController @Inject()(implicit logUtil: LogUtil) {

  val pictureRead: Reads[String] = (JsPath \ "code").read[String]

  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirPicturesEnv: String = "PICTURES_DIRECTORY"
  val urlPictures: String = "URL_UTILS"
  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG",
    ".gif", ".GIF", ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")

  def getPowerSupplyPictures(message: JsValue): String = {
    message.validate(pictureRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get pictures :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      code => {
        val envDir = System.getenv(dirPicturesEnv)
        val envUrl = System.getenv(urlPictures)

        // No separator is inserted here, so PICTURES_DIRECTORY must end with one for the path to
        // name the BATTERIES folder.
        val directory: File = new File(envDir + "MATERIEL/BATTERIES/")

        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)

        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)

        val resultOutput = getOutputs(listOfFilesWithExpression, envUrl)

        Json.toJson(resultOutput).toString()
      }
    )
  }

  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = {
    list.map { file =>
      logUtil.info("File : " + file.getAbsolutePath)

      // Case and accents are removed before the name is parsed, e.g. "Batterie_Ñ1.JPG" yields
      // "batterie_n1.jpg".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]","")

      val name = getName(normalizerName)

      val envDir = System.getenv(directoryEnv)
      // Assumes the absolute path starts with the UPLOAD_DIRECTORY value; only the part after that
      // prefix is kept, with Windows separators converted to slashes.
      var listPathEnv = file.getAbsolutePath.substring(envDir.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\","/")
      // An empty remainder means the file path equals the upload root itself, so the bare file
      // name is used in the URL instead.
      if(listPathEnv.isEmpty) {
        PictureOutput(url + file.getName, name, file.length(), file.lastModified())
      } else {
        PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
      }
    }
  }

  def getName(nameFile: String): String = {
    // The display name is the second token of the part before the first dot, e.g. "x_y_z.png"
    // gives "y"; without a dot or separator the full name is returned.
    val splitName = nameFile.split("\\.")

    if(splitName.length > 1){
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")

      if(splitNameUnderscore.length > 1) {
        splitNameUnderscore(1)
      }
      else if(splitNameSpace.length > 1) {
        splitNameSpace(1)
      }
      else {
        nameFile
      }
    }
    else {
      nameFile
    }
  }
}
