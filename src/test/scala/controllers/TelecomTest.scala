/*
 * Exercises the telecom messages through TestApp's call helper, checking JSON replies and the rows
 * that count finds in mat_telecom and related tables. data() wipes and reloads the fixture before
 * each test: admin, bob with code 7, eve tied to station 12, and three telecoms, of which only
 * telecom 2 has a situation. Telecom bodies carry both reference and serialNumber; reference is
 * what ends up in the code column. Unlike the other material tests, bob's update here succeeds
 * only for the telecom carrying his code. The tests also cover types, situations, reads by station
 * kind, and file lookups.
 */
package controllers

import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json.{JsValue, Json}

class TelecomTest {
  import TestApp._

  /**
   * Returns the values under the field, found at any depth, as sorted Ints; no match gives an
   * empty sequence.
   */
  private def ids(reply: JsValue, field: String = "id") = (reply \\ field).map(_.as[Int]).sorted

  /**
   * The fixture reaches telecom 1 through manager code 7 and telecom 2 through situation 1 at site
   * 12, type 1. Telecom 3 is reachable by neither.
   */
  @Before def data(): Unit = sql(
    "delete from mat_telecom", "delete from mat_telecom_types", "delete from mat_telecom_situations", "delete from mat_equipements",
    "delete from utilisateurs", "delete from utilisateurs_stations",
    "insert into utilisateurs values ('admin', '1', null), ('bob', '0', 7), ('eve', '0', null)",
    "insert into utilisateurs_stations values ('eve', '12', 'PIEZO')",
    "insert into mat_telecom (idtelecom, code, typetelecom, codegestionnaire) values (1, 'R-1', 1, 7), (2, 'R-2', 2, null), (3, 'R-3', null, null)",
    "insert into mat_telecom_situations (idtelecomsituation, codesite, typesite, idtelecom, codeetat, datesituation, codeevenement) values (1, 12, 1, 2, 1, '2020-01-01', 5)")

  @Test def materiels(): Unit = {
    // Id 4 follows the three fixture rows; the count then checks the row's code, loginmaj and
    // dateachat.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":4}"""),
      call("MATERIEL_TELECOM_CREATE", """{"user":"admin","telecom":{"reference":"R-4","serialNumber":"R-4","purchaseDate":1500000000000}}"""))
    assertEquals(1, count("select count(*) from mat_telecom where code = 'R-4' and loginmaj = 'admin' and dateachat notnull"))
    assertEquals(Seq(1, 2, 3, 4), ids(call("MATERIEL_TELECOM_ALL_READ", """{"user":"admin"}""")))
    // eve's station 12 gives her access to telecom 2.
    assertEquals("R-2", (call("MATERIEL_TELECOM_READ", """{"id":2,"user":"eve"}""") \ "reference").as[String])
    // bob updates telecom 1, which carries his code 7; the row then records him in loginmaj.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_TELECOM_UPDATE", """{"id":1,"user":"bob","telecom":{"reference":"R-1b","serialNumber":"R-1b"}}"""))
    assertEquals(1, count("select count(*) from mat_telecom where idtelecom = 1 and code = 'R-1b' and loginmaj = 'bob'"))
    // Deletion takes only the id and reports one deleted row.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call("MATERIEL_TELECOM_DELETE", """{"id":3}"""))
    assertEquals(0, count("select count(*) from mat_telecom where idtelecom = 3"))
  }

  @Test def materielsOfAUser(): Unit = {
    // bob's list is limited to telecom 1, whose codegestionnaire is 7.
    assertEquals(Seq(1), ids(call("MATERIEL_TELECOM_ALL_READ", """{"user":"bob"}""")))
    // eve sees telecom 2 through its situation at her station.
    assertEquals(Seq(2), ids(call("MATERIEL_TELECOM_ALL_READ", """{"user":"eve"}""")))
    // An unknown user receives an empty array rather than an error.
    assertEquals(Json.arr(), call("MATERIEL_TELECOM_ALL_READ", """{"user":"nobody"}"""))
    // Once an equipment row holds telecom 1, bob's list is empty.
    sql("insert into mat_equipements (idequipement, idtelecom) values (1, 1)")
    assertEquals(Json.arr(), call("MATERIEL_TELECOM_ALL_READ", """{"user":"bob"}"""))
  }

  @Test def materielRefusals(): Unit = {
    // eve has no station link to telecom 3, so she gets 404.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_READ", """{"id":3,"user":"eve"}"""))
    // bob has no code link to telecom 3, so his update answers 404, and the next count proves its
    // code is still R-3.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_UPDATE", """{"id":3,"user":"bob","telecom":{"reference":"R-3b"}}"""))
    assertEquals(1, count("select count(*) from mat_telecom where idtelecom = 3 and code = 'R-3'"))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_READ", """{"id":9,"user":"admin"}"""))
    // Reusing R-1, already held by telecom 1, gives 409 on create and on the update of telecom 3.
    assertEquals(Json.obj("error" -> 409), call("MATERIEL_TELECOM_CREATE", """{"user":"admin","telecom":{"reference":"R-1","serialNumber":"R-1"}}"""))
    assertEquals(Json.obj("error" -> 409), call("MATERIEL_TELECOM_UPDATE", """{"id":3,"user":"admin","telecom":{"reference":"R-1","serialNumber":"R-1"}}"""))
    // Telecom 1 may keep its own reference, so the duplicate check skips the updated row.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_TELECOM_UPDATE", """{"id":1,"user":"admin","telecom":{"reference":"R-1","serialNumber":"R-1"}}"""))
    // An unknown id gives 404 even with an empty telecom object.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_UPDATE", """{"id":9,"user":"admin","telecom":{}}"""))
    // A missing user gives 400 on create and on read.
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_TELECOM_CREATE", """{"telecom":{"reference":"R-9","serialNumber":"R-9"}}"""))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_TELECOM_READ", """{"id":1}"""))
  }

  @Test def types(): Unit = {
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":1}"""),
      call("MATERIEL_TELECOM_TYPE_CREATE", """{"user":"admin","type":{"name":"First"}}"""))
    call("MATERIEL_TELECOM_TYPE_CREATE", """{"user":"admin","type":{"name":"Second"}}""")
    call("MATERIEL_TELECOM_TYPE_CREATE", """{"user":"admin","type":{"name":"Spare"}}""")
    assertEquals(Seq(1, 2, 3), ids(call("MATERIEL_TELECOM_TYPE_ALL_READ", "{}"), "materielType"))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_TELECOM_TYPE_UPDATE", """{"user":"admin","type":{"materielType":2,"name":"Second 2"}}"""))
    assertEquals("Second 2", (call("MATERIEL_TELECOM_TYPE_READ", """{"id":2}""") \ "name").as[String])
    // Telecom 2 still uses type 2, so deletion answers 206, and the next count shows datefin set
    // on a kept row.
    assertEquals(Json.obj("error" -> 206), call("MATERIEL_TELECOM_TYPE_DELETE", """{"id":2,"user":"admin"}"""))
    assertEquals(1, count("select count(*) from mat_telecom_types where typetelecom = 2 and datefin notnull"))
    // Unused type 3 is removed, the reply carrying only the delete count; read and update of it
    // then answer 404.
    assertEquals(Json.obj("delete" -> 1), call("MATERIEL_TELECOM_TYPE_DELETE", """{"id":3,"user":"admin"}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_TYPE_READ", """{"id":3}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_TYPE_UPDATE", """{"user":"admin","type":{"materielType":3}}"""))
  }

  @Test def situations(): Unit = {
    // Creating situation 2 for telecom 2 sets the creation date as datefinsituation on the
    // still-open situation 1, as the count below shows.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":2}"""), call("MATERIEL_TELECOM_SITUATION_CREATE",
      """{"idTelecom":2,"siteCode":40,"siteType":4,"statusCode":1,"situationDate":"2023-01-01","eventCode":6}"""))
    assertEquals(1, count("select count(*) from mat_telecom_situations where idtelecomsituation = 1 and datefinsituation = '2023-01-01'"))
    // Telecom 2 now lists both situations.
    assertEquals(Seq(1, 2), ids(call("MATERIEL_TELECOM_SITUATION_ALL_READ", """{"id":2}"""), "idTelecomSituation"))
    assertEquals(40, (call("MATERIEL_TELECOM_SITUATION_READ", """{"id":2}""") \ "siteCode").as[Int])
    // Situation 1 has event 5, so event 6 matches only the new one.
    assertEquals(Seq(2), ids(call("MATERIEL_TELECOM_SITUATION_EVENT_READ", """{"eventId":6}"""), "idTelecomSituation"))
    assertEquals(Seq(2), ids(call("MATERIEL_TELECOM_LAST_SITUATION_READ", """{"siteCode":40,"siteType":4}"""), "idTelecomSituation"))
    // The last situation of telecom 2 is 2, the newest.
    assertEquals(2, (call("MATERIEL_TELECOM_LAST_SITUATION_BY_TELECOM_READ", """{"id":2}""") \ "idTelecomSituation").as[Int])
    // Only telecom 2 has situations, so admin's latest list is just situation 2.
    assertEquals(Seq(2), ids(call("MATERIEL_TELECOM_LAST_SITUATION_ALL_READ", """{"user":"admin"}"""), "idTelecomSituation"))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0), call("MATERIEL_TELECOM_SITUATION_UPDATE",
      """{"idTelecomSituation":2,"idTelecom":2,"siteCode":40,"siteType":4,"statusCode":3,"situationDate":"2023-01-01"}"""))
    assertEquals(1, count("select count(*) from mat_telecom_situations where idtelecomsituation = 2 and codeetat = 3"))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call("MATERIEL_TELECOM_SITUATION_DELETE", """{"id":2}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_SITUATION_READ", """{"id":2}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_TELECOM_SITUATION_UPDATE", """{"idTelecomSituation":2,"idTelecom":2}"""))
    // With situation 2 gone, a body lacking idTelecom still answers 400, not 404, so the field
    // check runs before the lookup.
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_TELECOM_SITUATION_UPDATE", """{"idTelecomSituation":2}"""))
  }

  @Test def lastSituationsOfAUser(): Unit = {
    // Telecom 1 gets situation 2, so bob reaches it by his code, while eve keeps situation 1
    // through station 12.
    sql("insert into mat_telecom_situations (idtelecomsituation, codesite, typesite, idtelecom, codeetat, datesituation) values (2, 50, 1, 1, 1, '2021-01-01')")
    assertEquals(Seq(2), ids(call("MATERIEL_TELECOM_LAST_SITUATION_ALL_READ", """{"user":"bob"}"""), "idTelecomSituation"))
    assertEquals(Seq(1), ids(call("MATERIEL_TELECOM_LAST_SITUATION_ALL_READ", """{"user":"eve"}"""), "idTelecomSituation"))
    assertEquals(Json.arr(), call("MATERIEL_TELECOM_LAST_SITUATION_ALL_READ", """{"user":"nobody"}"""))
  }

  @Test def assignments(): Unit = {
    // Combined with situation 1, one situation now exists for each site type from 1 to 4, and
    // telecom 1 holds types 2 and 3.
    sql("insert into mat_telecom_situations (idtelecomsituation, codesite, typesite, idtelecom, codeetat, datesituation) values " +
      "(2, 20, 2, 1, 1, '2021-01-01'), (3, 30, 3, 1, 1, '2021-01-01'), (4, 40, 4, 3, 1, '2021-01-01')")
    // Each tuple gives a kind, its situation, the telecom holding it and the station code; the
    // rows map PIEZOMETER, PLUVIOMETER, QUALITOMETER and HYDROMETRY to site types 1, 2, 3 and 4.
    for ((kind, situation, materiel, station) <- Seq(("PIEZOMETER", 1, 2, 12), ("PLUVIOMETER", 2, 1, 20), ("QUALITOMETER", 3, 1, 30), ("HYDROMETRY", 4, 3, 40))) {
      assertEquals(Seq(situation), ids(call(s"MATERIEL_TELECOM_ASSIGNMENT_${kind}_ALL_READ", "{}"), "idTelecomSituation"))
      // The reply is one object; for telecom 1 the kind picks between its two situations.
      assertEquals(situation, (call(s"MATERIEL_TELECOM_ID_ASSIGNMENT_${kind}_ALL_READ", s"""{"id":$materiel}""") \ "idTelecomSituation").as[Int])
      assertEquals(Seq(situation), ids(call(s"MATERIEL_TELECOM_ASSIGNMENT_${kind}_ID_READ", s"""{"id":$station}"""), "idTelecomSituation"))
      assertEquals(situation, (call(s"MATERIEL_TELECOM_ID_ASSIGNMENT_${kind}_READ", s"""{"id":$materiel,"stationId":$station}""") \ "idTelecomSituation").as[Int])
      // No situation sits at station 99, so the read answers 404.
      assertEquals(Json.obj("error" -> 404), call(s"MATERIEL_TELECOM_ID_ASSIGNMENT_${kind}_READ", s"""{"id":$materiel,"stationId":99}"""))
    }
  }

  @Test def picturesAndFiles(): Unit = {
    Uploads.put("pictures/MATERIEL/TELECOM/R-1_front.jpg")
    // R-10_front.jpg shares the R-1 prefix but is excluded; only files named with the code and
    // then an underscore belong to it.
    Uploads.put("pictures/MATERIEL/TELECOM/R-10_front.jpg")
    Uploads.put("documents/MATERIEL/TELECOM/R-1_manual.pdf")
    assertEquals(Json.parse("""["http://files/pictures/MATERIEL/TELECOM/R-1_front.jpg"]"""),
      Json.toJson(call("MATERIEL_TELECOM_PICTURE_READ", """{"code":"R-1"}""") \\ "url"))
    // The name is returned stripped of the code prefix and the extension.
    assertEquals(Seq("manual"), (call("MATERIEL_TELECOM_FILES_READ", """{"code":"R-1"}""") \\ "name").map(_.as[String]))
    // Without a code the files read answers 400.
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_TELECOM_FILES_READ", "{}"))
  }
}
