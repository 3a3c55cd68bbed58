// Part of the stand-in for the maker's RabbitMQ library: the one broker connection that RPC and Producer share,
// at rabbitmq.host and rabbitmq.port from the settings (this machine by default).
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{Connection, ConnectionFactory}
import com.typesafe.config.ConfigFactory

object RabbitConnection {
  lazy val connection: Connection = {
    val config = ConfigFactory.load()
    val factory = new ConnectionFactory()
    factory.setHost(if (config.hasPath("rabbitmq.host")) config.getString("rabbitmq.host") else "localhost")
    factory.setPort(if (config.hasPath("rabbitmq.port")) config.getInt("rabbitmq.port") else 5672)
    factory.newConnection()
  }
}
