/*
 * Checks the equipment services from end to end: creating an equipment along with its integrated
 * central and sensor, listing equipment per user, refusing taken serials and unknown ids, managing
 * types, recording situations, reading assignments for each station kind, and listing uploaded
 * pictures and documents. Each test starts from data, which empties the equipment, central, sensor
 * and user tables and seeds three equipments, three users and one situation. Services are called
 * by name with a JSON string, and results are checked either on the reply or by counting rows
 * directly.
 */
package controllers

import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json.{JsValue, Json}

class EquipmentTest {
  import TestApp._

  /**
   * Looks up field anywhere in the reply and sorts the values. The default "id" is overridden in
   * most calls here, since equipment replies use equipmentId, materielType or
   * idEquipmentSituation.
   */
  private def ids(reply: JsValue, field: String = "id") = (reply \\ field).map(_.as[Int]).sorted

  /**
   * Each user gets at most one route to an equipment: bob's 7 matches equipment 1's
   * codegestionnaire, eve's PIEZO right on station 12 matches equipment 2's situation at site 12
   * with typesite 1, and equipment 3 has neither. Equipments 1 and 2 reference types 1 and 2,
   * which the types test relies on.
   */
  @Before def data(): Unit = sql(
    "delete from mat_equipements", "delete from mat_equipements_types", "delete from mat_equipements_situations",
    "delete from mat_centrales", "delete from mat_capteurs",
    "delete from utilisateurs", "delete from utilisateurs_stations",
    "insert into utilisateurs values ('admin', '1', null), ('bob', '0', 7), ('eve', '0', null)",
    "insert into utilisateurs_stations values ('eve', '12', 'PIEZO')",
    "insert into mat_equipements (idequipement, code, typeequipement, codegestionnaire) values (1, 'R-1', 1, 7), (2, 'R-2', 2, null), (3, 'R-3', null, null)",
    "insert into mat_equipements_situations (idequipementsituation, codesite, typesite, idequipement, codeetat, datesituation, codeevenement) values (1, 12, 1, 2, 1, '2020-01-01', 5)")

  @Test def equipments(): Unit = {
    // The new id is 4, one above the highest seeded id. The central and sensor travel beside the
    // equipment under materiels.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":4}"""), call("MATERIEL_EQUIPMENT_CREATE",
      """{"user":"admin","materiels":{"equipment":{"reference":"E-4","serialNumber":"S-E4","centralIntegrated":true,"sensorIntegrated":true},""" +
        """"central":{"reference":"C-4","serialNumber":"S-C4"},"sensor":{"reference":"CA-4"}}}"""))
    // Shows that create also inserts the central and the sensor, links them through idcentrale and
    // idcapteur, and stamps loginmaj with the caller.
    assertEquals(1, count("select count(*) from mat_equipements e join mat_centrales c on c.idcentrale = e.idcentrale " +
      "join mat_capteurs s on s.idcapteur = e.idcapteur where e.idequipement = 4 and c.code = 'C-4' and s.code = 'CA-4' and e.loginmaj = 'admin'"))
    assertEquals(Seq(1, 2, 3, 4), ids(call("MATERIEL_EQUIPMENT_ALL_READ", """{"user":"admin"}"""), "equipmentId"))
    // Row 5 is inserted through callBeside along with this create, and the create answers 6, so
    // the new id does not collide with that row.
    assertEquals(6, (callBeside("insert into mat_equipements (idequipement, code) values (5, 'E-5')",
      "MATERIEL_EQUIPMENT_CREATE", """{"user":"admin","materiels":{"equipment":{"reference":"E-6"}}}""") \ "id").as[Int])
    val read = call("MATERIEL_EQUIPMENT_READ", """{"id":4}""")
    // A read returns the equipment and its central as separate objects, each with its own
    // reference.
    assertEquals(("E-4", "C-4"), ((read \ "equipment" \ "reference").as[String], (read \ "central" \ "reference").as[String]))
    // Bob sends the update without sensorIntegrated or a sensor, and the reply counts only the
    // equipment row as updated.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0), call("MATERIEL_EQUIPMENT_UPDATE",
      """{"user":"bob","id":4,"materiels":{"equipment":{"reference":"E-4b","centralIntegrated":true},"central":{"reference":"C-4b"}}}"""))
    assertEquals(1, count("select count(*) from mat_equipements e join mat_centrales c on c.idcentrale = e.idcentrale " +
      "where e.idequipement = 4 and e.code = 'E-4b' and c.code = 'C-4b' and e.idcapteur isnull"))
    // The sensor table held only CA-4, so a count of zero shows that dropping the sensor deletes
    // its row rather than just clearing the link.
    assertEquals(0, count("select count(*) from mat_capteurs"))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call("MATERIEL_EQUIPMENT_DELETE", """{"user":"admin","id":4}"""))
    // Equipment 6 has no central, so an empty central table shows that deleting equipment 4 also
    // removed its integrated central.
    assertEquals(0, count("select count(*) from mat_equipements where idequipement = 4") + count("select count(*) from mat_centrales"))
  }

  @Test def equipmentsOfAUser(): Unit = {
    // Bob and eve each see only the equipment reached through their route from data. An unknown
    // user gets an empty array, not an error.
    assertEquals(Seq(1), ids(call("MATERIEL_EQUIPMENT_ALL_READ", """{"user":"bob"}"""), "equipmentId"))
    assertEquals(Seq(2), ids(call("MATERIEL_EQUIPMENT_ALL_READ", """{"user":"eve"}"""), "equipmentId"))
    assertEquals(Json.arr(), call("MATERIEL_EQUIPMENT_ALL_READ", """{"user":"nobody"}"""))
  }

  @Test def equipmentRefusals(): Unit = {
    // Gives equipment 1 the serial S-1 and adds a standalone central with serial S-C1, so the next
    // calls hit serials already in use.
    sql("update mat_equipements set noserie = 'S-1' where idequipement = 1", "insert into mat_centrales (idcentrale, noserie) values (1, 'S-C1')")
    // An integrated central that carries an existing central serial is refused with 409.
    assertEquals(Json.obj("error" -> 409), call("MATERIEL_EQUIPMENT_CREATE",
      """{"user":"admin","materiels":{"equipment":{"centralIntegrated":true},"central":{"serialNumber":"S-C1"}}}"""))
    assertEquals(Json.obj("error" -> 409), call("MATERIEL_EQUIPMENT_UPDATE", """{"user":"admin","id":2,"materiels":{"equipment":{"serialNumber":"S-1"}}}"""))
    // Resending equipment 1's own serial succeeds, so the uniqueness check leaves out the row
    // being updated.
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_EQUIPMENT_UPDATE", """{"user":"admin","id":1,"materiels":{"equipment":{"serialNumber":"S-1"}}}"""))
    // Id 9 was never seeded, so update, read and delete each answer 404.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_EQUIPMENT_UPDATE", """{"user":"admin","id":9,"materiels":{"equipment":{}}}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_EQUIPMENT_READ", """{"id":9}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_EQUIPMENT_DELETE", """{"user":"admin","id":9}"""))
    // A create whose materiels holds no equipment is a 400.
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_EQUIPMENT_CREATE", """{"user":"admin","materiels":{}}"""))
  }

  @Test def types(): Unit = {
    // Type ids start again at 1 because data empties the type table.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":1}"""),
      call("MATERIEL_EQUIPMENT_TYPE_CREATE", """{"user":"admin","type":{"name":"First"}}"""))
    call("MATERIEL_EQUIPMENT_TYPE_CREATE", """{"user":"admin","type":{"name":"Second"}}""")
    call("MATERIEL_EQUIPMENT_TYPE_CREATE", """{"user":"admin","type":{"name":"Spare"}}""")
    assertEquals(Seq(1, 2, 3), ids(call("MATERIEL_EQUIPMENT_TYPE_ALL_READ", "{}"), "materielType"))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call("MATERIEL_EQUIPMENT_TYPE_UPDATE", """{"user":"admin","type":{"materielType":2,"name":"Second 2"}}"""))
    assertEquals("Second 2", (call("MATERIEL_EQUIPMENT_TYPE_READ", """{"id":2}""") \ "name").as[String])
    // Equipment 2 still references type 2, so delete answers 206 and only sets datefin, as the
    // count shows.
    assertEquals(Json.obj("error" -> 206), call("MATERIEL_EQUIPMENT_TYPE_DELETE", """{"id":2,"user":"admin"}"""))
    assertEquals(1, count("select count(*) from mat_equipements_types where typeequipement = 2 and datefin notnull"))
    // Type 3 is referenced by nothing and is removed outright; the reply then holds only the
    // delete count.
    assertEquals(Json.obj("delete" -> 1), call("MATERIEL_EQUIPMENT_TYPE_DELETE", """{"id":3,"user":"admin"}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_EQUIPMENT_TYPE_READ", """{"id":3}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_EQUIPMENT_TYPE_UPDATE", """{"user":"admin","type":{"materielType":3}}"""))
  }

  @Test def situations(): Unit = {
    // The new situation for equipment 2 gets id 2 and, as the next count shows, closes the open
    // situation 1 by setting its datefinsituation to the new situationDate.
    assertEquals(Json.parse("""{"update":0,"insert":1,"delete":0,"id":2}"""), call("MATERIEL_EQUIPMENT_SITUATION_CREATE",
      """{"idEquipment":2,"siteCode":40,"siteType":4,"statusCode":1,"situationDate":"2023-01-01","eventCode":6}"""))
    assertEquals(1, count("select count(*) from mat_equipements_situations where idequipementsituation = 1 and datefinsituation = '2023-01-01'"))
    // ALL_READ takes an equipment id, while READ takes a situation id.
    assertEquals(Seq(1, 2), ids(call("MATERIEL_EQUIPMENT_SITUATION_ALL_READ", """{"id":2}"""), "idEquipmentSituation"))
    assertEquals(40, (call("MATERIEL_EQUIPMENT_SITUATION_READ", """{"id":2}""") \ "siteCode").as[Int])
    assertEquals(Seq(2), ids(call("MATERIEL_EQUIPMENT_SITUATION_EVENT_READ", """{"eventId":6}"""), "idEquipmentSituation"))
    // Both last-situation reads return only situation 2, since situation 1 was just closed.
    assertEquals(Seq(2), ids(call("MATERIEL_EQUIPMENT_LAST_SITUATION_READ", """{"siteCode":40,"siteType":4}"""), "idEquipmentSituation"))
    assertEquals(2, (call("MATERIEL_EQUIPMENT_LAST_SITUATION_BY_EQUIPMENT_READ", """{"id":2}""") \ "idEquipmentSituation").as[Int])
    assertEquals(Seq(2), ids(call("MATERIEL_EQUIPMENT_LAST_SITUATION_ALL_READ", """{"user":"admin"}"""), "idEquipmentSituation"))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0), call("MATERIEL_EQUIPMENT_SITUATION_UPDATE",
      """{"idEquipmentSituation":2,"idEquipment":2,"siteCode":40,"siteType":4,"statusCode":3,"situationDate":"2023-01-01"}"""))
    assertEquals(1, count("select count(*) from mat_equipements_situations where idequipementsituation = 2 and codeetat = 3"))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call("MATERIEL_EQUIPMENT_SITUATION_DELETE", """{"id":2}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_EQUIPMENT_SITUATION_READ", """{"id":2}"""))
    // Situation 2 is gone, so an update carrying idEquipment is 404. The same update without
    // idEquipment is 400, so the input is checked before the lookup.
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_EQUIPMENT_SITUATION_UPDATE", """{"idEquipmentSituation":2,"idEquipment":2}"""))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_EQUIPMENT_SITUATION_UPDATE", """{"idEquipmentSituation":2}"""))
    // For equipment 1, situation 5 is already closed and situation 6 is still open.
    sql("insert into mat_equipements_situations (idequipementsituation, idequipement, datesituation, datefinsituation) " +
      "values (5, 1, '2021-01-01', '2021-01-01'), (6, 1, '2021-01-01', null)")
    // The new id is 7, one above the highest remaining id 6.
    assertEquals(7, (call("MATERIEL_EQUIPMENT_SITUATION_CREATE",
      """{"idEquipment":1,"siteCode":60,"siteType":1,"statusCode":1,"situationDate":"2022-01-01"}""") \ "id").as[Int])
    // Only the open situation 6 takes the new situationDate as its end date.
    assertEquals(1, count("select count(*) from mat_equipements_situations where idequipementsituation = 6 and datefinsituation = '2022-01-01'"))
  }

  @Test def lastSituationsOfAUser(): Unit = {
    sql("insert into mat_equipements_situations (idequipementsituation, codesite, typesite, idequipement, codeetat, datesituation) values (2, 50, 1, 1, 1, '2021-01-01')")
    // Last situations follow the same user routes as the equipment list: bob through manager code
    // 7, eve through station 12.
    assertEquals(Seq(2), ids(call("MATERIEL_EQUIPMENT_LAST_SITUATION_ALL_READ", """{"user":"bob"}"""), "idEquipmentSituation"))
    assertEquals(Seq(1), ids(call("MATERIEL_EQUIPMENT_LAST_SITUATION_ALL_READ", """{"user":"eve"}"""), "idEquipmentSituation"))
    assertEquals(Json.arr(), call("MATERIEL_EQUIPMENT_LAST_SITUATION_ALL_READ", """{"user":"nobody"}"""))
  }

  @Test def assignments(): Unit = {
    // Typesites 2, 3 and 4 give each remaining station kind exactly one situation; situation 1
    // from data covers typesite 1.
    sql("insert into mat_equipements_situations (idequipementsituation, codesite, typesite, idequipement, codeetat, datesituation) values " +
      "(2, 20, 2, 1, 1, '2021-01-01'), (3, 30, 3, 1, 1, '2021-01-01'), (4, 40, 4, 3, 1, '2021-01-01')")
    // Each tuple holds a kind, its only situation, the equipment placed there and the site code.
    // Equipment 1 holds situations 2 and 3, so its reads show that results are filtered by kind.
    for ((kind, situation, materiel, station) <- Seq(("PIEZOMETER", 1, 2, 12), ("PLUVIOMETER", 2, 1, 20), ("QUALITOMETER", 3, 1, 30), ("HYDROMETRY", 4, 3, 40))) {
      assertEquals(Seq(situation), ids(call(s"MATERIEL_EQUIPMENT_ASSIGNMENT_${kind}_ALL_READ", "{}"), "idEquipmentSituation"))
      assertEquals(situation, (call(s"MATERIEL_EQUIPMENT_ID_ASSIGNMENT_${kind}_ALL_READ", s"""{"id":$materiel}""") \ "idEquipmentSituation").as[Int])
      assertEquals(Seq(situation), ids(call(s"MATERIEL_EQUIPMENT_ASSIGNMENT_${kind}_ID_READ", s"""{"id":$station}"""), "idEquipmentSituation"))
      assertEquals(situation, (call(s"MATERIEL_EQUIPMENT_ID_ASSIGNMENT_${kind}_READ", s"""{"id":$materiel,"stationId":$station}""") \ "idEquipmentSituation").as[Int])
      // Site 99 has no situation, so the read by equipment and station answers 404.
      assertEquals(Json.obj("error" -> 404), call(s"MATERIEL_EQUIPMENT_ID_ASSIGNMENT_${kind}_READ", s"""{"id":$materiel,"stationId":99}"""))
    }
  }

  @Test def picturesAndFiles(): Unit = {
    Uploads.put("pictures/MATERIEL/EQUIPEMENTS/R-1_front.jpg")
    // R-10 begins with R-1, so a bare prefix match on the code would wrongly return this picture
    // too.
    Uploads.put("pictures/MATERIEL/EQUIPEMENTS/R-10_front.jpg")
    Uploads.put("documents/MATERIEL/EQUIPEMENTS/R-1_manual.pdf")
    assertEquals(Json.parse("""["http://files/pictures/MATERIEL/EQUIPEMENTS/R-1_front.jpg"]"""),
      Json.toJson(call("MATERIEL_EQUIPMENT_PICTURE_READ", """{"code":"R-1"}""") \\ "url"))
    // The document is named without its code prefix or its extension.
    assertEquals(Seq("manual"), (call("MATERIEL_EQUIPMENT_FILES_READ", """{"code":"R-1"}""") \\ "name").map(_.as[String]))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_EQUIPMENT_FILES_READ", "{}"))
  }
}
