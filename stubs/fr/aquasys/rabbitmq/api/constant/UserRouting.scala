// Stand-in for the maker's routing keys of the user service, which no registry serves.
package fr.aquasys.rabbitmq.api.constant

object UserRouting {
  val USER_READ = "USER_READ"
}
