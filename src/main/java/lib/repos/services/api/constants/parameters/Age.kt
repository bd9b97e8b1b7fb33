/*
 * Integer age constants: bounds from 18 to 99 and a RANGE of 5.
 */
package lib.repos.services.api.constants.parameters

object Age {
  const val FROM = 18
  const val TO = 99
  const val RANGE = 5
}
