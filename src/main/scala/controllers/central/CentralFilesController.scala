/*
 * Answers a request for the documents of a central. The "code" field is read from the JSON
 * message. Files with an allowed extension are listed under MATERIEL/CENTRALES/ in the documents
 * directory and filtered by that code through FolderUtil. Each match becomes a FileOutput holding
 * a URL, a display name, its size and its last-modified time. The result is returned as a JSON
 * string, or as {"error":400} when the message has no string "code".
 */
package controllers.central

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class CentralFilesController @Inject()(implicit logUtil: LogUtil) {
  val fileRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirFilesEnv: String = "DOCUMENTS_DIRECTORY"
  val urlFiles: String = "URL_UTILS"
  /**
   * Only all-lower and all-upper forms are listed, so a mixed-case suffix such as .Pdf is not
   * among them.
   */
  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  def getCentralFiles(message: JsValue) = {
    message.validate[String](fileRead).fold(
      error => {
        logUtil.error("Error validate Json to get files :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        val directoryFiles = System.getenv(dirFilesEnv)
        val urlFilesDirectory = System.getenv(urlFiles)
        // The environment value is joined without a separator, so it must end with one.
        val directory = new File(directoryFiles+"MATERIEL/CENTRALES/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val listOfFilesWithExpression : Seq[File] = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, urlFilesDirectory)
        Json.toJson(resultOutput).toString()
      }
    )
  }

  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] = {
    list.map{ file =>
      logUtil.info("File : " + file.getAbsolutePath)
      // Lowercases the name, splits accented letters into base letter plus mark, then drops every
      // non-ASCII character, so "Pompe_É.pdf" becomes "pompe_e.pdf" and getName then gives "e".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)
      val directoryUploadEnv = System.getenv(directoryEnv)
      // Cuts off as many leading characters as the upload root has, leaving the part of the path
      // under that root; backslashes then become slashes so it can be appended to the URL.
      var listPathEnv = file.getAbsolutePath.substring(directoryUploadEnv.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if(listPathEnv.isEmpty){
        new FileOutput(url+file.getName, name, file.length(), file.lastModified())
      } else {
        new FileOutput(url+listPathEnv, name, file.length(), file.lastModified())
      }
    }
  }

  // Takes the part of the base name after the first underscore or space, else the whole name
  def getName(nameFile: String): String = {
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
