// Stand-in for the maker's logging helper (fr.aquasys.rabbitmq.util.LogUtil), which no registry serves:
// the info and error calls the service makes, written to Play's logger.
package fr.aquasys.rabbitmq.util

import javax.inject.Singleton

import play.api.Logger

@Singleton
class LogUtil {
  private val logger = Logger("materiel")

  def info(message: String): Unit = logger.info(message)

  def error(message: String): Unit = logger.error(message)
}
