/*
 * Given a message carrying an equipment code, returns a JSON array describing the matching office
 * documents. getEquipmentFiles validates the message. It then lists the MATERIEL/EQUIPEMENTS
 * folder under DOCUMENTS_DIRECTORY through FolderUtil, using the extension list and then the code.
 * getOutputs turns each remaining file into a FileOutput holding a URL, a short name, the size and
 * the modification time. getName derives the short name from the accent-stripped, lower-case file
 * name.
 */
package controllers.equipment

import java.io.File
import java.text.Normalizer
import javax.inject.Inject

import domain.output.FileOutput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsPath, Json, Reads, _}
import utils.FolderUtil

class EquipmentFilesController @Inject()(implicit logUtil: LogUtil) {

  /**
   * Accepts only a JSON object with a string field "code"; any other shape goes to the error
   * branch of getEquipmentFiles.
   */
  val fileRead: Reads[String] = (
    (JsPath \ "code").read[String]
    )

  val directoryEnv = "UPLOAD_DIRECTORY"
  val dirFilesEnv = "DOCUMENTS_DIRECTORY"
  val urlFiles = "URL_UTILS"

  val allowExtensions = Seq(".doc",".DOC",".docx", ".DOCX",".xls",".XLS",".xlsx", ".XLSX",".pdf",".PDF")

  def getEquipmentFiles(message: JsValue) : String = {
    message.validate[String](fileRead).fold(
      error => {
        logUtil.error(s"Error validate Json to get files :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      code => {
        val dirFiles = System.getenv(dirFilesEnv)
        val urlFilesUtils = System.getenv(urlFiles)

        // Plain string concatenation, so DOCUMENTS_DIRECTORY must end with a path separator.
        val directory = new File(dirFiles+"MATERIEL/EQUIPEMENTS/")
        val listFiles = FolderUtil.getListOfFilesWithExtensions(directory, allowExtensions)

        val listOfFilesWithExpression = FolderUtil.getListOfFilesWithExpression(listFiles, code)
        val resultOutput = getOutputs(listOfFilesWithExpression, urlFilesUtils)
        Json.toJson(resultOutput).toString()
      })
  }

  def getOutputs(list: Seq[File], url: String): Seq[FileOutput] = {
    list.map{ file =>
      logUtil.info(s"File : ${file.getAbsolutePath}" )
      val normalizerName = Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
      val name = getName(normalizerName)

      val directory = System.getenv(directoryEnv)
      // Drops as many leading characters as UPLOAD_DIRECTORY has: with "/up" and
      // "/up/MATERIEL/a.pdf" the result is "/MATERIEL/a.pdf", which is appended to the URL.
      var listPathEnv = file.getAbsolutePath.substring(directory.length,file.getAbsolutePath.length)
      listPathEnv = listPathEnv.replaceAll("\\\\","/")
      if(listPathEnv.isEmpty)
        FileOutput(url + file.getName, name, file.length(), file.lastModified())
      else
        FileOutput(url + listPathEnv, name, file.length(), file.lastModified())
    }
  }

  /**
    *  Obtain the name by splitting on "_" || " "
    * @param nameFile - complete name file
    * @return - if no name part is found by the split, return name file
    */
  def getName(nameFile: String): String ={
    // Only the text before the first dot is split, so "pompe_a12.pdf" and "pompe a12.pdf" both
    // give "a12", while "report.pdf" and a name with no dot come back whole.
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
