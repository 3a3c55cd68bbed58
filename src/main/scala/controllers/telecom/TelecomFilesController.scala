/*
 * Answers a request carrying a "code" field with a JSON list of telecom documents. It lists office
 * and PDF files under the documents directory's MATERIEL/TELECOM/ folder and keeps those matching
 * the code through FolderUtil. Each match becomes a FileOutput with a URL, a short name from
 * getName, its size and its modification time.
 */
package controllers.telecom

import java.io.File
import java.text.Normalizer
import java.text.Normalizer.Form

import domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Inject
import play.api.libs.json.{JsError, JsPath, JsValue, Json, Reads}
import utils.FolderUtil.{getListOfFilesWithExpression, getListOfFilesWithExtensions}

class TelecomFilesController @Inject()(implicit logUtil: LogUtil) {

  val fileRead: Reads[String] = (JsPath \ "code").read[String]
  val directoryEnv: String = "UPLOAD_DIRECTORY"
  val dirFilesEnv: String = "DOCUMENTS_DIRECTORY"
  val urlFiles: String = "URL_UTILS"
  val allowExtensions = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls", ".XLS", ".xlsx", ".XLSX", ".pdf", ".PDF")

  /**
    * Get all telecom files by extension but also by code
    * @param message JsValue
    * @return String (Json)
    */
  def getTelecomFiles(message: JsValue): String = {
    message.validate[String](fileRead).fold(
      error => {
        logUtil.error("Error validate Json to get files :\n" + JsError.toJson(error).toString())
        // A validation failure answers with {"error":400} instead of throwing, so the caller still
        // gets a JSON string.
        Json.obj("error" -> 400).toString()
      },
      code => {
        // Plain concatenation, so DOCUMENTS_DIRECTORY must end with a path separator.
        val directory: File = new File(System.getenv(dirFilesEnv) + "MATERIEL/TELECOM/")
        val listFiles: Seq[File] = getListOfFilesWithExtensions(directory, allowExtensions)
        val listOfFilesWithExpression: Seq[File] = getListOfFilesWithExpression(listFiles, code)
        val resultOutput: Seq[FileOutput] = getOutputs(listOfFilesWithExpression, System.getenv(urlFiles))
        Json.toJson(resultOutput).toString()
      }
    )
  }

  /**
    * Get FileOutputs (name, size, date, ...)
    * @param list Seq[File]
    * @param url String
    * @return Seq[FileOutput]
    */
  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] = {
    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)
      // Lower-casing, NFD decomposition and dropping non-ASCII strip accents, e.g. "Câble.PDF"
      // becomes "cable.pdf".
      val normalizerName: String = Normalizer.normalize(file.getName.toLowerCase, Form.NFD).replaceAll("[^\\p{ASCII}]","")
      val name = getName(normalizerName)
      // Drops as many leading characters as UPLOAD_DIRECTORY has without checking they match, so
      // the absolute path must be at least that long; "/data/docs/a.pdf" with "/data/" leaves
      // "docs/a.pdf".
      var listPathEnv: String = file.getAbsolutePath.substring(System.getenv(directoryEnv).length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")
      if(listPathEnv.isEmpty) FileOutput(url + file.getName, name, file.length(), file.lastModified())
      else FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
    })
  }

  /**
    * Get file name without code, date but if separator is "_" or " " (and have two names in the file name)
    * @param nameFile String
    * @return String
    */
  def getName(nameFile: String): String = {
    // Only the text before the first dot is split: "12_routeur_2019.pdf" gives "routeur", while
    // "rapport.pdf" has no separator and is returned whole, extension included.
    val splitName: Array[String] = nameFile.split("\\.")

    if(splitName.length > 1) {
      val splitNameUnderscore: Array[String] = splitName(0).split("_")
      val splitNameSpace: Array[String] = splitName(0).split(" ")

      if(splitNameUnderscore.length > 1) splitNameUnderscore(1)
      else if(splitNameSpace.length > 1) splitNameSpace(1)
      else nameFile
    }
    else nameFile
  }

}
