/*
 * Given a message carrying an equipment code, returns a JSON array describing the matching image
 * files. getEquipmentPictures validates the message. It then lists the MATERIEL/EQUIPEMENTS folder
 * under PICTURES_DIRECTORY through FolderUtil, using the image extension list and then the code.
 * getOutputs builds one PictureOutput per file from its URL, short name, size and modification
 * time. The URL is based on the path relative to UPLOAD_DIRECTORY, and getName picks the short
 * name out of the normalised file name.
 */
package controllers.equipment

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.PictureOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsPath, Json, Reads, _}
import utils.FolderUtil

class EquipmentPicturesController @Inject()(implicit logUtil: LogUtil) {

  /**
   * The message must be an object with a string "code"; otherwise getEquipmentPictures logs the
   * errors and returns {"error":400} as a string.
   */
  val pictureRead: Reads[String] = (
    (JsPath \ "code").read[String]
    )

  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "URL_UTILS"

  val allowExtensions = Seq(".jpg", ".JPG", ".jpeg", ".JPEG",".png", ".PNG",".gif", ".GIF",".img", ".IMG",".jpe", ".JPE",
    ".bmp", ".BMP",".tif", ".TIF")

  def getEquipmentPictures(message: JsValue) : String = {
    message.validate[String](pictureRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get pictures :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      code => {
        val dirPictures = System.getenv(dirPicturesEnv)
        val urlPicturesUtils = System.getenv(urlPictures)

        // Concatenated without a separator, so PICTURES_DIRECTORY needs a trailing slash.
        val directory = new File(dirPictures+"MATERIEL/EQUIPEMENTS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)

        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, urlPicturesUtils)
        Json.toJson(resultOutput).toString()
      })
  }

  def getOutputs(list: Seq[File], url: String): Seq[PictureOutput] = {
    list.map{ file =>
      logUtil.info(s"File : ${file.getAbsolutePath}" )
      // Lower-cases, decomposes accents and removes non-ASCII characters, so "Vanne_É1.JPG"
      // becomes "vanne_e1.jpg" before getName sees it.
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)

      val directory = System.getenv(directoryEnv)
      var listPathEnv = file.getAbsolutePath.substring(directory.length,file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\","/")
      // Empty only when the file's path is exactly UPLOAD_DIRECTORY; the bare file name is then
      // appended to the URL instead.
      if(listPathEnv.isEmpty)
        PictureOutput(url + file.getName, name, file.length(), file.lastModified())
      else
        PictureOutput(url + listPathEnv, name, file.length(), file.lastModified())
    }
  }

  /**
    *  Obtain the name by splitting on "_" || " "
    * @param nameFile - complete name file
    * @return - if no name part is found by the split, return name file
    */
  def getName(nameFile: String): String ={
    // The underscore split wins over the space split: "vanne_e1 b.jpg" gives "e1 b", and
    // "vanne.jpg" is returned whole.
    val splitName = nameFile.split("\\.")
    if(splitName.length > 1){
      val splitNameUnderscore = splitName(0).split("_")
      val splitNameSpace = splitName(0).split(" ")

      if(splitNameUnderscore.length > 1){
        splitNameUnderscore(1)
      }else if(splitNameSpace.length > 1){
        splitNameSpace(1)
      }else{
        nameFile
      }
    }else
      nameFile
  }
}
