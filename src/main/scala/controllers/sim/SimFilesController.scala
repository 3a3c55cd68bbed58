/*
 * Looks up documents for a SIM code and returns them as a JSON string. getSimFiles reads "code"
 * from the message and lists files with an allowed extension under the MATERIEL/SIM/ folder of the
 * documents directory. It narrows them by that code through FolderUtil and hands them to
 * getOutputs. getOutputs maps each file to a FileOutput: a URL made of the URL_UTILS prefix plus
 * the file's path below the upload directory, a display name from getName, the size and the
 * modification time. Every location is read from environment variables on each call.
 */
package controllers.sim

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import utils.FolderUtil

class SimFilesController @Inject()(implicit logUtil: LogUtil) {

  val fileRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirFilesEnv = "DOCUMENTS_DIRECTORY"
  val urlFiles = "URL_UTILS"
  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  /**
    * Get sims' files located on fileserver
    *
    * @param message Json that contains sim's code
    * @return List of sim's files
    */
  def getSimFiles(message: JsValue): String = {
    message.validate[String](fileRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get files :\n${JsError.toJson(error).toString()}")
        // A message without a string "code" gives the JSON string {"error":400} instead of
        // throwing.
        Json.obj("error" -> 400).toString()
      },
      code => {
        val dirFiles = System.getenv(dirFilesEnv)
        val urlUtils = System.getenv(urlFiles)
        // The environment value is concatenated as is, so it must end with a path separator.
        val directory = new File(dirFiles + "MATERIEL/SIM/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)
        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, urlUtils)
        Json.toJson(resultOutput).toString
      }
    )
  }

  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] = {
    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)
      // Lowercases, splits accents off and drops non-ASCII characters, so "Été.PDF" becomes
      // "ete.pdf".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)
      val dir = System.getenv(directoryEnv)
      // Drops the first dir.length characters of the absolute path, which assumes the path starts
      // with the upload directory; backslashes then become "/" for the URL.
      var listPathEnv = file.getAbsolutePath.substring(dir.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if (listPathEnv.isEmpty) {
        FileOutput(url + file.getName, name, file.length, file.lastModified)
      } else {
        FileOutput(url + listPathEnv, name, file.length, file.lastModified)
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
    if (splitName.length > 1) {
      // For "12_pompe_a.pdf" the part before the first dot is "12_pompe_a", and this returns
      // "pompe"; an underscore is checked before a space.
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
