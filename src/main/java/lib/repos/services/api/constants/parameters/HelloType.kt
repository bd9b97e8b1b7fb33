/*
 * Greeting kinds, each paired with an integer from 0 to 3.
 */
package lib.repos.services.api.constants.parameters

/**
 * Типы привета
 */
enum class HelloType(val number: Int) {
  Classy(0), Fancy(1), WhatsUp(2), Cute(3)
}
