package utils

import java.io.File

object FolderUtil {

  /**
   * The files of the directory whose names end with one of the extensions; none when it does not exist.
   */
  def getListOfFilesWithExtensions(directory: File, extensions: Seq[String]): Seq[File] =
    Option(directory.listFiles).map(_.toSeq).getOrElse(Seq.empty)
      .filter(file => file.isFile && extensions.exists(file.getName.endsWith))

  /**
   * The files named for this code: the code, then an underscore, a space or the extension.
   */
  def getListOfFilesWithExpression(files: Seq[File], code: String): Seq[File] =
    files.filter(_.getName.split("[_ .]")(0) == code)
}
