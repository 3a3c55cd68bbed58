/*
 * Reads one user by login through a blocking RPC request.
 */
package dao.rpc

import javax.inject.Inject

import domain.rpc.UserInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.UserRouting
import play.api.libs.json.Json

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

class UserDao @Inject()() extends Producer {
  def getUser(login: String): UserInput = {
    // Blocks the caller up to two minutes, and throws TimeoutException if no reply arrives.
    Await.result(
      sendRPC[UserInput](UserRouting.USER_READ, Json.obj("login" -> login).toString()),
      2.minutes
    )
  }
}
