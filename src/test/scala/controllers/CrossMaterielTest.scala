/*
 * Checks the services that return materiel of all seven kinds in one reply: the maintenance list,
 * the list for a user's monitored stations, a campaign's contents and the materiel at a piezometer
 * at a given date. Before each test, data empties every table involved and seeds one item of each
 * kind with a situation dated 2020-01-01. Each test adds only its own rows and compares the kinds
 * or ids it pulls from the reply.
 */
package controllers

import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json.{JsValue, Json}

class CrossMaterielTest {
  import TestApp._

  /**
   * Searches the whole reply and then sorts, so nesting and order do not matter; duplicates are
   * kept, so two centrals would give two CENTRAL entries.
   */
  private def kinds(reply: JsValue) = (reply \\ "materielType").map(_.as[String]).sorted

  /**
   * The deletes run before the inserts. Codeetat 3 is set only on central 2, the sensor and the
   * various item; every other situation has codeetat 1.
   */
  @Before def data(): Unit = sql(
    Seq("mat_centrales", "mat_centrales_situations", "mat_capteurs", "mat_capteurs_situations", "mat_batteries",
      "mat_batteries_situations", "mat_telecom", "mat_telecom_situations", "mat_sim", "mat_sim_situations", "mat_divers",
      "mat_divers_situations", "mat_equipements", "mat_equipements_situations", "campagnes_sites", "utilisateurs",
      "utilisateurs_stations", "stations_surveillees").map("delete from " + _) ++ Seq(
    "insert into utilisateurs values ('admin', '1', null), ('bob', '0', 7)",
    "insert into mat_centrales (idcentrale, code, codegestionnaire) values (1, 'C-1', 7), (2, 'C-2', null)",
    "insert into mat_capteurs (idcapteur, code) values (1, 'S-1')",
    "insert into mat_batteries (idbatterie, code, duree) values (1, 'P-1', 600)",
    "insert into mat_telecom (idtelecom, code) values (1, 'T-1')",
    "insert into mat_sim (idsim, code) values (1, 'SIM-1')",
    "insert into mat_divers (id, code) values (1, 'D-1')",
    "insert into mat_equipements (idequipement, code) values (1, 'E-1')",
    "insert into mat_centrales_situations (idcentralesituation, idcentrale, codesite, typesite, codeetat, datesituation) values (1, 1, 10, 1, 1, '2020-01-01'), (2, 2, 20, 1, 3, '2020-01-01')",
    "insert into mat_capteurs_situations (idcapteursituation, idcapteur, codesite, typesite, codeetat, datesituation) values (1, 1, 10, 1, 3, '2020-01-01')",
    "insert into mat_batteries_situations (idbatteriesituation, idbatterie, codesite, typesite, codeetat, datesituation) values (1, 1, 10, 1, 1, '2020-01-01')",
    "insert into mat_telecom_situations (idtelecomsituation, idtelecom, codesite, typesite, codeetat, datesituation) values (1, 1, 20, 1, 1, '2020-01-01')",
    "insert into mat_sim_situations (idsimsituation, idsim, codesite, typesite, codeetat, datesituation) values (1, 1, 10, 1, 1, '2020-01-01')",
    "insert into mat_divers_situations (idsituation, id, codesite, typesite, codeetat, datesituation) values (1, 1, 10, 1, 3, '2020-01-01')",
    "insert into mat_equipements_situations (idequipementsituation, idequipement, codesite, typesite, codeetat, datesituation) values (1, 1, 10, 1, 1, '2020-01-01')"): _*)

  @Test def maintenance(): Unit = {
    // Adds battery 2, which differs from battery 1 only by its duree: 12 against 600.
    sql("insert into mat_batteries (idbatterie, code, duree) values (2, 'P-2', 12)",
      "insert into mat_batteries_situations (idbatteriesituation, idbatterie, codesite, typesite, codeetat, datesituation) values (2, 2, 10, 1, 1, '2020-01-01')")
    val reply = call("MATERIEL_MAINTENANCE_ALL_READ", "{}")
    // The codeetat-3 rows give CENTRAL, SENSOR and VARIOUS; of the codeetat-1 rows, only battery 2
    // appears.
    assertEquals(Seq("CENTRAL", "POWER_SUPPLY", "SENSOR", "VARIOUS"), kinds(reply))
    assertEquals(Seq(2), reply.as[Seq[JsValue]].filter(m => (m \ "materielType").as[String] == "POWER_SUPPLY").map(m => (m \ "materielId").as[Int]))
  }

  @Test def monitored(): Unit = {
    sql("insert into stations_surveillees values ('admin', 10, 1, '2021-01-01'), ('admin', 20, 1, '2021-01-01'), " +
      "('bob', 10, 1, '2021-01-01'), ('bob', 20, 1, '2019-01-01')")
    // For admin, the reply holds the codeetat-1 items at sites 10 and 20 except the equipment; no
    // codeetat-3 row appears.
    assertEquals(Seq("CENTRAL", "POWER_SUPPLY", "SIM", "TELECOM"), kinds(call("MATERIEL_MONITORED_ALL_READ", """{"user":"admin"}""")))
    sql("insert into utilisateurs_stations values ('bob', '10', 'HYDRO')")
    // With only a HYDRO right, bob gets central 1, whose codegestionnaire matches his 7.
    assertEquals(Seq("CENTRAL"), kinds(call("MATERIEL_MONITORED_ALL_READ", """{"user":"bob"}""")))
    sql("insert into utilisateurs_stations values ('bob', '10', 'PIEZO')")
    // A PIEZO right on station 10 adds the battery and the SIM there, while the telecom at site 20
    // still stays out.
    assertEquals(Seq("CENTRAL", "POWER_SUPPLY", "SIM"), kinds(call("MATERIEL_MONITORED_ALL_READ", """{"user":"bob"}""")))
    assertEquals(Json.obj("error" -> 500), call("MATERIEL_MONITORED_ALL_READ", """{"user":"nobody"}"""))
    assertEquals(Json.obj("error" -> 400), call("MATERIEL_MONITORED_ALL_READ", "{}"))
  }

  @Test def campaign(): Unit = {
    // Closing the SIM situation empties the SIM list, yet the codeetat-3 sensor and various item
    // at site 10 are still counted here.
    sql("insert into campagnes_sites values (3, 10)", "update mat_sim_situations set datefinsituation = '2021-01-01'")
    val reply = call("MATERIEL_CAMPAIGN_READ", """{"id":3}""")
    // Equipment is appended last with :+ because its ids sit under equipmentId, not id.
    assertEquals(Seq(Seq(1), Seq(1), Seq(), Seq(), Seq(1), Seq(1), Seq(1)),
      Seq("centrals", "sensors", "sims", "telecoms", "variousMateriels", "powerSupplies").map(kind => (reply \ kind \\ "id").map(_.as[Int])) :+
        (reply \ "equipments" \\ "equipmentId").map(_.as[Int]))
    assertEquals(Json.obj("error" -> 500), call("MATERIEL_CAMPAIGN_READ", "{}"))
  }

  @Test def materielAtAnEvent(): Unit = {
    // Epoch milliseconds for 2021-01-01 in the JVM default time zone.
    val date = org.joda.time.DateTime.parse("2021-01-01").getMillis
    val reply = call("MATERIEL_PIEZOMETER_EVENT_READ", s"""{"id":10,"date":$date}""")
    // The listed items are exactly the codeetat-1 ones at site 10, so sensors, telecoms and
    // various materiel come back empty.
    assertEquals(Seq(Seq(1), Seq(), Seq(1), Seq(), Seq(1), Seq()),
      Seq("centrals", "sensors", "powerSupplies", "telecoms", "sims", "variousMateriels").map(kind => (reply \ kind \\ "id").map(_.as[Int])))
    assertEquals(Seq(1), (reply \ "equipments" \\ "equipmentId").map(_.as[Int]))
    assertEquals(Json.obj("error" -> 500), call("MATERIEL_PIEZOMETER_EVENT_READ", """{"id":10}"""))
  }
}
