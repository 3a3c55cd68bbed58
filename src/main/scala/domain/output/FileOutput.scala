package domain.output

import play.api.libs.json.{Format, Json}

/**
 * A document found for a materiel: its URL, name, size and last modification time.
 */
case class FileOutput(url: String, name: String, size: Long, lastModified: Long)

object FileOutput {
  implicit val fileOutputFormat: Format[FileOutput] = Json.format[FileOutput]
}
