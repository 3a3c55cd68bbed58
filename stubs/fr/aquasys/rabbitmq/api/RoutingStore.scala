// Stand-in for the maker's RoutingStore (fr.aquasys.rabbitmq.api), which no registry serves.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  val RPC_EXCHANGE = "rpc"
}
