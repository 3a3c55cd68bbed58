// Stand-in for the maker's RPC server base (fr.aquasys.rabbitmq.api.RPC), which no registry serves.
// When the class that implements it is built, it declares the exchange and queue that initRPC() names, binds
// every routing key of the route table, and answers each message: the handler for its routing key gets the
// parsed body, and the String it returns goes to the message's reply-to with the same correlation id.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.AMQP.BasicProperties
import com.rabbitmq.client.{DefaultConsumer, Envelope}
import play.api.Logger
import play.api.libs.json.{JsValue, Json}

trait RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  private val (rpcQueue, rpcExchange, rpcRoutes) = initRPC()
  private val rpcHandlers = rpcRoutes.map(route => route._2 -> route._1).toMap
  private val rpcChannel = RabbitConnection.connection.createChannel()
  rpcChannel.exchangeDeclare(rpcExchange, "direct")
  rpcChannel.queueDeclare(rpcQueue, false, false, true, null)
  rpcHandlers.keys.foreach(routingKey => rpcChannel.queueBind(rpcQueue, rpcExchange, routingKey))
  rpcChannel.basicConsume(rpcQueue, true, new DefaultConsumer(rpcChannel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: BasicProperties, body: Array[Byte]): Unit = {
      val reply = try {
        rpcHandlers(envelope.getRoutingKey)(Json.parse(body))
      } catch {
        case e: Exception =>
          Logger("rpc").error(s"Error on ${envelope.getRoutingKey}", e)
          Json.obj("error" -> 500).toString()
      }
      if (properties.getReplyTo != null) {
        rpcChannel.basicPublish("", properties.getReplyTo,
          new BasicProperties.Builder().correlationId(properties.getCorrelationId).build(), reply.getBytes("UTF-8"))
      }
    }
  })
}
