/**
 * ErrorUtil is the name some controllers give to MaterielUtils.
 */
package object utils {
  val ErrorUtil: MaterielUtils.type = MaterielUtils
}
