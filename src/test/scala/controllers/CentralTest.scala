/*
 * Exercises the central materiel calls end to end through the RPC call helper, checking both the
 * replies and the resulting table rows with sql and count. Before each test the data is reset to
 * three users, three centrals and one open situation. In that data admin has the admin flag, bob
 * has contributor code 7, and eve is linked to station 12. The tests cover create, read, update
 * and delete with per-user visibility and error codes, type soft deletion, situation chaining,
 * station assignments by kind, picture and document lookup, ranges, and channels.
 */
package controllers

import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.{Before, Test}
import play.api.libs.json.{JsValue, Json}

class CentralTest {
  import TestApp._

  /**
   * Uses the recursive search of the reply, so the field may sit at any depth or inside any array.
   * The values are sorted so assertions do not depend on reply order.
   */
  private def ids(reply: JsValue, field: String = "id") = (reply \\ field).map(_.as[Int]).sorted

  /**
   * The deletes run before the inserts so each test starts from the same rows. Central 1 has
   * manager code 7, which matches bob. Situation 1 places central 2 at site 12, type 1, eve's
   * station, with event code 5. Central 3 has neither a manager nor a situation.
   */
  @Before def data(): Unit = sql(
    "delete from mat_centrales", "delete from mat_centrales_types", "delete from mat_centrales_situations",
    "delete from mat_centrales_plages", "delete from mat_centrales_voies", "delete from mat_centrales_voies_types",
    "delete from mat_equipements", "delete from utilisateurs", "delete from utilisateurs_stations",
    "insert into utilisateurs values ('admin', '1', null), ('bob', '0', 7), ('eve', '0', null)",
    "insert into utilisateurs_stations values ('eve', '12', 'PIEZO')",
    "insert into mat_centrales (idcentrale, code, type, codegestionnaire) values (1, 'C-1', 1, 7), (2, 'C-2', 2, null), (3, 'C-3', null, null)",
    "insert into mat_centrales_situations values (1, 12, 1, null, 2, 1, null, '2020-01-01', null, null, 5)")

  @Test def centrals(): Unit = {
    // The first create gets id 4, one past the highest existing central, and the reply reports one
    // insert.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":4}"""),
      call("MATERIEL_CENTRAL_CREATE", """{"user":"admin","central":{"reference":"C-4","purchaseDate":1500000000000}}"""))
    // The stored row takes the calling user as loginmaj, and the epoch-millisecond purchase date
    // is saved.
    assertEquals(1, count("select count(*) from mat_centrales where code = 'C-4' and loginmaj = 'admin' and dateachat notnull"))
    assertEquals(Seq(1, 2, 3, 4), ids(call("MATERIEL_CENTRAL_ALL_READ", """{"user":"admin"}""")))
    // With central 5 inserted by callBeside, the next create gets id 6, so the id follows the
    // highest row present.
    assertEquals(6, (callBeside("insert into mat_centrales (idcentrale, code) values (5, 'C-5')",
      "MATERIEL_CENTRAL_CREATE", """{"user":"admin","central":{"reference":"C-6"}}""") \ "id").as[Int])
    // eve may read central 2 only because its situation is at her station 12.
    assertEquals("C-2", (call("MATERIEL_CENTRAL_READ", """{"id":2,"user":"eve"}""") \ "reference").as[String])
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_CENTRAL_UPDATE", """{"id":3,"user":"bob","central":{"reference":"C-3b"}}"""))
    // The update stores the caller, bob, as loginmaj.
    assertEquals(1, count("select count(*) from mat_centrales where idcentrale = 3 and code = 'C-3b' and loginmaj = 'bob'"))
    // Deletion needs only the id, no user.
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call("MATERIEL_CENTRAL_DELETE", """{"id":3}"""))
    assertEquals(0, count("select count(*) from mat_centrales where idcentrale = 3"))
  }

  @Test def centralsOfAUser(): Unit = {
    // bob sees central 1 alone, whose manager code 7 equals his contributor code; eve sees central
    // 2 through her station.
    assertEquals(Seq(1), ids(call("MATERIEL_CENTRAL_ALL_READ", """{"user":"bob"}""")))
    assertEquals(Seq(2), ids(call("MATERIEL_CENTRAL_ALL_READ", """{"user":"eve"}""")))
    // An unknown login yields an empty list, not an error.
    assertEquals(Json.arr(), call("MATERIEL_CENTRAL_ALL_READ", """{"user":"nobody"}"""))
    sql("insert into mat_equipements (idequipement, idcentrale) values (1, 1)")
    // Once central 1 belongs to equipment 1, it drops out of bob's list.
    assertEquals(Json.arr(), call("MATERIEL_CENTRAL_ALL_READ", """{"user":"bob"}"""))
  }

  @Test def centralRefusals(): Unit = {
    // A central the user cannot see answers 404, the same as a missing one.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_CENTRAL_READ", """{"id":3,"user":"eve"}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_CENTRAL_READ", """{"id":9,"user":"admin"}"""))
    // A second central with reference C-1 is refused with 409.
    assertEquals(Json.obj("error" -> 409), call("MATERIEL_CENTRAL_CREATE", """{"user":"admin","central":{"reference":"C-1"}}"""))
    assertEquals(Json.obj("error" -> 409), call("MATERIEL_CENTRAL_UPDATE", """{"id":3,"user":"admin","central":{"reference":"C-1"}}"""))
    // Keeping its own reference is allowed: central 1 updated to C-1 succeeds, whereas central 3
    // renamed to C-1 conflicts.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_CENTRAL_UPDATE", """{"id":1,"user":"admin","central":{"reference":"C-1"}}"""))
    // An empty central object still reaches the existence check and answers 404.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_CENTRAL_UPDATE", """{"id":9,"user":"admin","central":{}}"""))
    // A missing user gives 400 on both create and read.
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_CENTRAL_CREATE", """{"central":{"reference":"C-9"}}"""))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_CENTRAL_READ", """{"id":1}"""))
  }

  @Test def types(): Unit = {
    // Type ids start at 1 in an empty table.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":1}"""),
      call("MATERIEL_CENTRAL_TYPE_CREATE", """{"user":"admin","type":{"name":"Logger"}}"""))
    call("MATERIEL_CENTRAL_TYPE_CREATE", """{"user":"admin","type":{"name":"Modem"}}""")
    call("MATERIEL_CENTRAL_TYPE_CREATE", """{"user":"admin","type":{"name":"Spare"}}""")
    assertEquals(Seq(1, 2, 3), ids(call("MATERIEL_CENTRAL_TYPE_ALL_READ", "{}"), "materielType"))
    // The stored loginmaj is the caller bob, not the updateLogin inside the type object.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_CENTRAL_TYPE_UPDATE", """{"user":"bob","type":{"materielType":2,"name":"Modem 2","updateLogin":"admin"}}"""))
    assertEquals(1, count("select count(*) from mat_centrales_types where typecentrale = 2 and loginmaj = 'bob'"))
    assertEquals("Modem 2", (call("MATERIEL_CENTRAL_TYPE_READ", """{"id":2}""") \ "name").as[String])
    // Type 2 is still used by central 2, so deletion answers 206 and only sets datefin.
    assertEquals(Json.obj("error" -> 206), call("MATERIEL_CENTRAL_TYPE_DELETE", """{"id":2,"user":"admin"}"""))
    assertEquals(1, count("select count(*) from mat_centrales_types where typecentrale = 2 and datefin notnull"))
    // Unused type 3 is removed outright, after which reading or updating it answers 404.
    assertEquals(Json.obj("delete" -> 1), call("MATERIEL_CENTRAL_TYPE_DELETE", """{"id":3,"user":"admin"}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_CENTRAL_TYPE_READ", """{"id":3}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_CENTRAL_TYPE_UPDATE", """{"user":"admin","type":{"materielType":3}}"""))
  }

  @Test def situations(): Unit = {
    // Creating a situation for central 2 gets id 2 and closes its open situation 1, setting
    // datefinsituation to the new situation date.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":2}"""), call("MATERIEL_CENTRAL_SITUATION_CREATE",
      """{"idCentral":2,"siteCode":40,"siteType":4,"statusCode":1,"situationDate":"2023-01-01","eventCode":6}"""))
    assertEquals(1, count("select count(*) from mat_centrales_situations where idcentralesituation = 1 and datefinsituation = '2023-01-01'"))
    assertEquals(Seq(1, 2), ids(call("MATERIEL_CENTRAL_SITUATION_ALL_READ", """{"id":2}"""), "idCentralSituation"))
    assertEquals(40, (call("MATERIEL_CENTRAL_SITUATION_READ", """{"id":2}""") \ "siteCode").as[Int])
    // Situations can be looked up by event code.
    assertEquals(Seq(2), ids(call("MATERIEL_CENTRAL_SITUATION_EVENT_READ", """{"eventId":6}"""), "idCentralSituation"))
    // The last situation at site 40, type 4, is the new one.
    assertEquals(Seq(2), ids(call("MATERIEL_CENTRAL_LAST_SITUATION_READ", """{"siteCode":40,"siteType":4}"""), "idCentralSituation"))
    assertEquals(2, (call("MATERIEL_CENTRAL_LAST_SITUATION_BY_CENTRAL_READ", """{"id":2}""") \ "idCentralSituation").as[Int])
    assertEquals(Seq(2), ids(call("MATERIEL_CENTRAL_LAST_SITUATION_ALL_READ", """{"user":"admin"}"""), "idCentralSituation"))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0), call("MATERIEL_CENTRAL_SITUATION_UPDATE",
      """{"idCentralSituation":2,"idCentral":2,"siteCode":40,"siteType":4,"statusCode":3,"situationDate":"2023-01-01"}"""))
    assertEquals(1, count("select count(*) from mat_centrales_situations where idcentralesituation = 2 and codeetat = 3"))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call("MATERIEL_CENTRAL_SITUATION_DELETE", """{"id":2}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_CENTRAL_SITUATION_READ", """{"id":2}"""))
    // Once situation 2 is deleted, updating it answers 404, while dropping idCentral from the body
    // answers 400.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_CENTRAL_SITUATION_UPDATE", """{"idCentralSituation":2,"idCentral":2}"""))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_CENTRAL_SITUATION_UPDATE", """{"idCentralSituation":2}"""))
    // Central 1 gets closed situation 5 and open situation 6, both at site 50.
    sql("insert into mat_centrales_situations values (5, 50, 1, null, 1, 1, null, '2021-01-01', '2021-01-01', null, null), " +
      "(6, 50, 1, null, 1, 1, null, '2021-01-01', null, null, null)")
    // With row 7 inserted beside it, the new situation gets id 8, one past the highest.
    assertEquals(8, (callBeside("insert into mat_centrales_situations (idcentralesituation, idcentrale) values (7, 3)",
      "MATERIEL_CENTRAL_SITUATION_CREATE", """{"idCentral":1,"siteCode":60,"siteType":1,"statusCode":1,"situationDate":"2022-01-01"}""") \ "id").as[Int])
    // Only central 1's open situation 6 is closed at the new date.
    assertEquals(1, count("select count(*) from mat_centrales_situations where idcentralesituation = 6 and datefinsituation = '2022-01-01'"))
  }

  @Test def lastSituationsOfAUser(): Unit = {
    // This places central 1, bob's central, at site 50.
    sql("insert into mat_centrales_situations values (2, 50, 1, null, 1, 1, null, '2021-01-01', null, null, null)")
    assertEquals(Seq(2), ids(call("MATERIEL_CENTRAL_LAST_SITUATION_ALL_READ", """{"user":"bob"}"""), "idCentralSituation"))
    // eve sees only situation 1, the one at her station 12.
    assertEquals(Seq(1), ids(call("MATERIEL_CENTRAL_LAST_SITUATION_ALL_READ", """{"user":"eve"}"""), "idCentralSituation"))
    assertEquals(Json.arr(), call("MATERIEL_CENTRAL_LAST_SITUATION_ALL_READ", """{"user":"nobody"}"""))
  }

  @Test def assignments(): Unit = {
    // Situations 2, 3 and 4 sit at sites 20, 30 and 40 with site types 2, 3 and 4, so each station
    // kind has exactly one situation.
    sql("insert into mat_centrales_situations values (2, 20, 2, null, 1, 1, null, '2021-01-01', null, null, null), " +
      "(3, 30, 3, null, 1, 1, null, '2021-01-01', null, null, null), (4, 40, 4, null, 3, 1, null, '2021-01-01', null, null, null)")
    // The kinds are listed in site-type order 1 to 4; each tuple gives the kind, its situation,
    // the central placed there, and the station.
    for ((kind, situation, central, station) <- Seq(("PIEZOMETER", 1, 2, 12), ("PLUVIOMETER", 2, 1, 20), ("QUALITOMETER", 3, 1, 30), ("HYDROMETRY", 4, 3, 40))) {
      assertEquals(Seq(situation), ids(call(s"MATERIEL_CENTRAL_ASSIGNMENT_${kind}_ALL_READ", "{}"), "idCentralSituation"))
      assertEquals(situation, (call(s"MATERIEL_CENTRAL_ID_ASSIGNMENT_${kind}_ALL_READ", s"""{"id":$central}""") \ "idCentralSituation").as[Int])
      assertEquals(Seq(situation), ids(call(s"MATERIEL_CENTRAL_ASSIGNMENT_${kind}_ID_READ", s"""{"id":$station}"""), "idCentralSituation"))
      assertEquals(situation, (call(s"MATERIEL_CENTRAL_ID_ASSIGNMENT_${kind}_READ", s"""{"id":$central,"stationId":$station}""") \ "idCentralSituation").as[Int])
      // A station with no situation for that central answers 404.
      assertEquals(Json.obj("error" -> 404), call(s"MATERIEL_CENTRAL_ID_ASSIGNMENT_${kind}_READ", s"""{"id":$central,"stationId":99}"""))
    }
  }

  @Test def picturesAndFiles(): Unit = {
    Uploads.put("pictures/MATERIEL/CENTRALES/C-1_front.jpg")
    // C-10_front.jpg must not match code C-1: the name is split at an underscore, space or dot,
    // and the first piece must equal the code exactly.
    Uploads.put("pictures/MATERIEL/CENTRALES/C-10_front.jpg")
    Uploads.put("documents/MATERIEL/CENTRALES/C-1_manual.pdf")
    assertEquals(Json.parse("""["http://files/pictures/MATERIEL/CENTRALES/C-1_front.jpg"]"""),
      Json.toJson(call("MATERIEL_CENTRAL_PICTURE_READ", """{"code":"C-1"}""") \\ "url"))
    // Only the document for C-1 is listed, under the name manual.
    assertEquals(Seq("manual"), (call("MATERIEL_CENTRAL_FILES_READ", """{"code":"C-1"}""") \\ "name").map(_.as[String]))
    // A missing code answers 400.
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_CENTRAL_FILES_READ", "{}"))
  }

  @Test def ranges(): Unit = {
    // Two ranges belong to central 1 and one to central 2, so central 1 lists range ids 1 and 2.
    sql("insert into mat_centrales_plages values (1, 1, 0, 10), (1, 2, 10, 20), (2, 1, 0, 5)")
    assertEquals(Seq(1, 2), ids(call("MATERIEL_CENTRAL_RANGE_ALL_READ", """{"id":1}"""), "rangeId"))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_CENTRAL_RANGE_ALL_READ", "{}"))
  }

  @Test def channels(): Unit = {
    // Central 2, whose type is 2, lists channels 1 and 2 from these rows. Central 3 has no type
    // and lists none.
    sql("insert into mat_centrales_voies_types values (2, 1, 'V1', 1, null, true, 60, true), (2, 2, 'V2', 2, null, false, 30, true)")
    assertEquals(Seq(1, 2), ids(call("MATERIEL_CENTRAL_CHANNEL_ALL_READ", """{"id":2}"""), "channelId"))
    assertEquals(Json.arr(), call("MATERIEL_CENTRAL_CHANNEL_ALL_READ", """{"id":3}"""))
    // Creating a channel also stores the caller eve as the central's loginmaj.
    assertEquals(Json.obj("id" -> 1, "insert" -> 2),
      call("MATERIEL_CENTRAL_CHANNEL_CREATE", """{"user":"eve","channel":{"centralId":2,"channelId":1,"name":"Level"}}"""))
    assertEquals(1, count("select count(*) from mat_centrales where idcentrale = 2 and loginmaj = 'eve'"))
    // After the create, only channel 1 is listed, not the two inserted above.
    assertEquals(Seq(1), ids(call("MATERIEL_CENTRAL_CHANNEL_ALL_READ", """{"id":2}"""), "channelId"))
    assertEquals(Json.obj("update" -> 2),
      call("MATERIEL_CENTRAL_CHANNEL_UPDATE", """{"user":"admin","channel":{"centralId":2,"channelId":1,"name":"Level 2"}}"""))
    assertEquals(1, count("select count(*) from mat_centrales_voies where idcentrale = 2 and voie = 'Level 2'"))
    // The full update replaces the set: afterwards channel 1 is gone, and deleting channel 3
    // leaves only 4.
    assertEquals(Json.obj("update" -> 2), call("MATERIEL_CENTRAL_CHANNEL_ALL_UPDATE",
      """{"user":"admin","id":2,"channels":[{"centralId":2,"channelId":3,"name":"A"},{"centralId":2,"channelId":4,"name":"B"}]}"""))
    assertEquals(Json.obj("delete" -> 2), call("MATERIEL_CENTRAL_CHANNEL_DELETE", """{"user":"admin","channel":{"centralId":2,"channelId":3}}"""))
    assertEquals(Seq(4), ids(call("MATERIEL_CENTRAL_CHANNEL_ALL_READ", """{"id":2}"""), "channelId"))
    // A channel without channelId, or a full update without id, answers 400.
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_CENTRAL_CHANNEL_CREATE", """{"user":"admin","channel":{"centralId":2}}"""))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_CENTRAL_CHANNEL_ALL_UPDATE", """{"user":"admin","channels":[]}"""))
  }
}
