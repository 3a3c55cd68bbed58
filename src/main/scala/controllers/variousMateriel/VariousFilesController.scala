/*
 * Answers a JSON request that carries a "code" string with a JSON array describing documents under
 * MATERIEL/DIVERS/ in the DOCUMENTS_DIRECTORY environment path. getVariousFiles first validates
 * the request. It then passes the folder and allowExtensions to FolderUtil, narrows that list with
 * the code, and maps each remaining file through getOutputs. getOutputs builds the file's public
 * URL and uses getName to make its display name.
 */
package controllers.variousMateriel

import fr.aquasys.rabbitmq.util.LogUtil

import javax.inject.Inject
import java.io.File
import java.text.Normalizer
import java.text.Normalizer.Form

import domain.output.FileOutput
import play.api.libs.json._
import utils.FolderUtil

class VariousFilesController @Inject()(implicit logUtil: LogUtil) {

  val fileRead: Reads[String] = (JsPath \ "code").read[String]

  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirFilesEnv = "DOCUMENTS_DIRECTORY"
  val urlFiles = "URL_UTILS"

  val allowExtensions: Seq[String] = Seq(".doc", ".DOC", ".docx", ".DOCX", ".xls",
                                    ".XLS",  ".xlsx", ".XLSX", ".pdf", ".PDF")

  def getVariousFiles(message: JsValue) : String = {
    // A body without a string "code" field is logged and answered with {"error":400} instead of a
    // list.
    message.validate(fileRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get files :\n${JsError.toJson(error).toString}")
        Json.obj("error" -> 400).toString
      },
      code => {

        val dirFile = System.getenv(dirFilesEnv)
        val url = System.getenv(urlFiles)

        // The environment value is joined without a separator, so it must already end with one.
        val directory = new File(dirFile + "MATERIEL/DIVERS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions( directory, allowExtensions)
        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, url)

        Json.toJson(resultOutput).toString()
      }
    )
  }

  def getOutputs(list: Seq[File], url: String) : Seq[FileOutput] = {

    list.map(file => {
      logUtil.info("File : " + file.getAbsolutePath)

      // The name is lowercased and its accents are stripped before naming, so "Pompe_Été.PDF"
      // becomes "pompe_ete.pdf".
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase, Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)

      val directory = System.getenv(directoryEnv)
      // Cuts the UPLOAD_DIRECTORY prefix off the absolute path. With "/data/" and
      // "/data/MATERIEL/DIVERS/a_b.pdf", the URL becomes url + "MATERIEL/DIVERS/a_b.pdf".
      var listPathEnv = file.getAbsolutePath.substring(directory.length, file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\", "/")

      if(listPathEnv.isEmpty)
        FileOutput(url + file.getName, name, file.length, file.lastModified)
      else
        FileOutput(url + listPathEnv, name, file.length, file.lastModified)
    })
  }

  // Part of the base name after the first '_' (or space), else the whole file name
  def getName(nameFile: String): String = {
    // Only the text before the first dot is examined: "pompe_station 1.pdf" gives "station 1", and
    // "rapport annuel.docx" gives "annuel".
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
