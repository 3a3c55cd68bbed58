// Stand-in for the maker's RPC client (fr.aquasys.rabbitmq.api.Producer), which no registry serves:
// sendRPC publishes the message on the RPC exchange with a reply queue and a correlation id, and completes
// with the reply read by the implicit Reads.
package fr.aquasys.rabbitmq.api

import java.util.UUID

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client.{DefaultConsumer, Envelope}
import play.api.libs.json.{Json, Reads}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.{Future, Promise}
import scala.util.Try

trait Producer {
  def sendRPC[T](routingKey: String, message: String)(implicit reads: Reads[T]): Future[T] = {
    val promise = Promise[T]()
    val channel = RabbitConnection.connection.createChannel()
    val correlationId = UUID.randomUUID().toString
    val replyQueue = channel.queueDeclare().getQueue
    channel.basicConsume(replyQueue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit =
        if (properties.getCorrelationId == correlationId) promise.tryComplete(Try(Json.parse(body).as[T]))
    })
    channel.exchangeDeclare(RoutingStore.RPC_EXCHANGE, "direct")
    channel.basicPublish(RoutingStore.RPC_EXCHANGE, routingKey,
      new BasicProperties.Builder().replyTo(replyQueue).correlationId(correlationId).build(), message.getBytes("UTF-8"))
    promise.future.onComplete(_ => channel.close())
    promise.future
  }
}
