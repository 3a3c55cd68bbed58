package constants

/**
 * Values of mat_types.champ.
 */
object MaterielTypeConstants {
  val MAT_SITUATIONS_STATE = "SITUATIONS_ETAT"
}
