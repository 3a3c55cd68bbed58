/*
 * Answers a JSON request holding a "code" with a JSON list of battery equipment documents. If
 * validation fails, the result is the object {"error":400}. Otherwise FolderUtil keeps the files
 * under the documents folder that have an allowed extension and match the code. Each kept file
 * becomes a FileOutput with its URL, display name, size and last-modified time.
 */
package controllers.powerSupply

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, _}
import utils.FolderUtil

class PowerSupplyFilesController @Inject()(implicit logUtil: LogUtil) {

  val fileRead: Reads[String] = (JsPath \ "code").read[String]

  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirFilesEnv: String = "DOCUMENTS_DIRECTORY"
  val urlFiles: String = "URL_UTILS"
  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  def getPowerSupplyFiles(message: JsValue): String = {
    message.validate(fileRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get files :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      code => {
        val envDir = System.getenv(dirFilesEnv)
        val envUrl = System.getenv(urlFiles)

        // The path is built by plain string concatenation, so the DOCUMENTS_DIRECTORY value needs
        // a trailing separator to reach this subfolder.
        val directory: File = new File(envDir + "MATERIEL/BATTERIES/")

        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)

        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)

        val resultOutput = getOutputs(listOfFilesWithExpression, envUrl)

        Json.toJson(resultOutput).toString()
      }
    )
  }

  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] = {
    list.map { file =>
      logUtil.info("File : " + file.getAbsolutePath)

      // Lowercases the name, splits accented letters into base letter plus mark, and drops the
      // marks, e.g. "Pile_Été.pdf" becomes "pile_ete.pdf".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]","")

      val name = getName(normalizerName)

      val envDir = System.getenv(directoryEnv)
      // Removes as many leading characters as UPLOAD_DIRECTORY has, so every path must begin with
      // that value; the remainder, with backslashes turned into slashes, is appended to the URL.
      var listPathEnv = file.getAbsolutePath.substring(envDir.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\","/")
      if(listPathEnv.isEmpty) {
        FileOutput(url + file.getName, name, file.length(), file.lastModified())
      } else {
        FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
      }
    }
  }

  def getName(nameFile: String): String = {
    // Examples: "pile_ab12.pdf" and "pile ab12.pdf" both give "ab12", and an underscore is checked
    // before a space; "pile.pdf" or a name without a dot comes back whole.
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
