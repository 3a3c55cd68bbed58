// Stand-in for the maker's routing keys of the station service, which no registry serves.
package fr.aquasys.rabbitmq.api.constant

object StationRouting {
  val STATION_MONITORED_READ = "STATION_MONITORED_READ"
}
