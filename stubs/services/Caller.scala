// Command-line caller, standing in for the platform's other services: sends one JSON message with a routing key
// to the materiel service through the broker and prints the reply.
package services

import fr.aquasys.rabbitmq.api.Producer
import play.api.libs.json.{JsValue, Json}

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

object Caller extends Producer {
  def main(args: Array[String]): Unit = {
    val reply = Await.result(sendRPC[JsValue](args(0), if (args.length > 1) args(1) else "{}"), 30.seconds)
    println(Json.stringify(reply))
    System.exit(0)
  }
}
