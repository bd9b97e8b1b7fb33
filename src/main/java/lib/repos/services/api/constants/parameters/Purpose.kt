/*
 * Dating purposes whose numbers 2, 64, 128 and 4096 are single bits.
 */
package lib.repos.services.api.constants.parameters

/**
 * Цели знакомства
 */
enum class Purpose(val number: Int) {
  Romantic(2), Travel(64), Family(128), Freedom(4096)
}
