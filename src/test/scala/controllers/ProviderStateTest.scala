/*
 * Checks the provider and situation-state read messages against mat_fournisseurs and mat_types
 * rows that data() empties and refills before each test. Each read answers a JSON object or array,
 * and an unknown id answers an error object carrying 404.
 */
package controllers

import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json.Json

class ProviderStateTest {
  import TestApp._

  @Before def data(): Unit = sql(
    "delete from mat_fournisseurs", "delete from mat_types",
    "insert into mat_fournisseurs values (1, 'Acme'), (2, 'Hydro')",
    "insert into mat_types values (1, 'SITUATIONS_ETAT', 'Installed', null), (2, 'SITUATIONS_ETAT', 'Maintenance', null), (1, 'OTHER', 'x', null)")

  @Test def providers(): Unit = {
    assertEquals(Json.parse("""[{"id":1,"name":"Acme"},{"id":2,"name":"Hydro"}]"""), call("MATERIEL_PROVIDER_ALL_READ", "{}"))
    assertEquals(Json.parse("""{"id":2,"name":"Hydro"}"""), call("MATERIEL_PROVIDER_READ", """{"id":2}"""))
  }

  @Test def providerErrors(): Unit = {
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_PROVIDER_READ", """{"id":9}"""))
    // A body that has code but no id answers 500 rather than 404.
    assertEquals(Json.obj("error" -> 500), call("MATERIEL_PROVIDER_READ", """{"code":2}"""))
  }

  @Test def situationStates(): Unit = {
    // The OTHER row reuses code 1, so a state list of exactly [1, 2] shows that only rows whose
    // field is SITUATIONS_ETAT are listed.
    assertEquals(Seq(1, 2), (call("MATERIEL_STATE_ALL_READ", "{}") \\ "code").map(_.as[Int]))
    assertEquals(Json.parse("""{"code":2,"field":"SITUATIONS_ETAT","label":"Maintenance"}"""), call("MATERIEL_STATE_READ", """{"id":2}"""))
    assertEquals(Json.obj("error" -> 404), call("MATERIEL_STATE_READ", """{"id":7}"""))
  }
}
