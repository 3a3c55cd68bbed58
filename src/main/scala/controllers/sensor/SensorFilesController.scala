/*
 * Answers a JSON message with a "code" string by returning a JSON array of file descriptors from
 * the MATERIEL/CAPTEURS/ folder under the DOCUMENTS_DIRECTORY path. FolderUtil filters that folder
 * by extension and then by the code, getOutputs builds one FileOutput per match and getName
 * supplies its display name. A message without a string "code" is logged and answered with
 * {"error":400}.
 */
package controllers.sensor

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.FolderUtil

class SensorFilesController @Inject() (implicit logUtil: LogUtil) {
  val fileRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirFilesEnv: String = "DOCUMENTS_DIRECTORY"
  val urlFiles: String = "URL_UTILS"
  /**
   * Each suffix is listed in two cases only, so a mixed-case one such as ".Pdf" is not among them.
   */
  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  def getSensorFiles(message: JsValue): String = {
    message.validate[String](fileRead).fold(
      valid = { code =>
        val localPathFiles = System.getenv(dirFilesEnv)
        val url = System.getenv(urlFiles)
        // The environment value is joined with no separator added, so it must end with one.
        val directory = new File(localPathFiles + "MATERIEL/CAPTEURS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)

        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, url)
        Json.toJson(resultOutput).toString()
      },
      invalid = { error =>
        logUtil.error(s"Error validate Json to get files :\n${JsError.toJson(error).toString()}")
        Json.obj(
          "error" -> 400
        ).toString
      }
    )
  }

  def getOutputs(list : Seq[File], url: String) : Seq[FileOutput] ={
    list.map(file => {
      logUtil.info(s"File : ${file.getAbsolutePath}")
      // Lowercases, splits accents off their letters, then drops non-ASCII: "Capteur_Été.PDF"
      // becomes "capteur_ete.pdf".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name: String = getName(normalizerName)
      // Drops as many leading characters as the UPLOAD_DIRECTORY value holds and turns backslashes
      // into slashes, leaving the tail appended to the URL.
      var listPathEnv = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length).replaceAll("\\\\", "/")
      if(listPathEnv.isEmpty) {
        FileOutput(url + file.getName, name, file.length(), file.lastModified())
      } else {
        FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
      }
    })
  }

  /**
   * Takes the text before the first dot and returns its second underscore token, else its second
   * space token: "capteur_abc.pdf" and "capteur abc.pdf" give "abc", "a_b_c.pdf" gives "b". A name
   * with no dot or no separator, such as "notice.pdf", comes back whole.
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
