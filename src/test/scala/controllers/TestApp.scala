package controllers

import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}
import services.StandInServices

/**
 * The application as the program builds it (conf/application.conf, the root Module), with the stand-in services in
 * this process; each test calls the handler of a routing key of MaterielController.initRPC().
 */
object TestApp {
  lazy val app = {
    val application = new GuiceApplicationBuilder().build()
    new StandInServices()
    application
  }

  lazy val routes: Map[String, JsValue => String] =
    app.injector.instanceOf[MaterielController].initRPC()._3.map(route => route._2 -> route._1).toMap

  def call(routingKey: String, message: String): JsValue = Json.parse(routes(routingKey)(Json.parse(message)))

  def sql(statements: String*): Unit = app.injector.instanceOf[Database].withConnection { connection =>
    statements.foreach(statement => connection.createStatement().execute(statement))
  }

  /** Calls the job while another writer's insert is not committed yet; that writer commits half a second later. */
  def callBeside(insert: String, routingKey: String, message: String): JsValue = {
    val other = app.injector.instanceOf[Database].getConnection(false)
    other.createStatement().execute(insert)
    val reply = scala.concurrent.Future(call(routingKey, message))(scala.concurrent.ExecutionContext.global)
    Thread.sleep(500)
    other.commit()
    other.close()
    scala.concurrent.Await.result(reply, scala.concurrent.duration.Duration(10, "s"))
  }

  def count(query: String): Int = app.injector.instanceOf[Database].withConnection { connection =>
    val result = connection.createStatement().executeQuery(query)
    result.next()
    result.getInt(1)
  }
}

object Uploads {
  /** Puts a file under UPLOAD_DIRECTORY, e.g. "pictures/MATERIEL/CENTRALES/C-1_front.jpg". */
  def put(path: String): Unit = {
    val file = new java.io.File(System.getenv("UPLOAD_DIRECTORY") + path)
    file.getParentFile.mkdirs()
    java.nio.file.Files.write(file.toPath, "data".getBytes)
  }
}
