package domain.output

import play.api.libs.json.{Format, Json}

/**
 * A picture found for a materiel: its URL, name, size and last modification time.
 */
case class PictureOutput(url: String, name: String, size: Long, lastModified: Long)

object PictureOutput {
  implicit val pictureOutputFormat: Format[PictureOutput] = Json.format[PictureOutput]
}
