/*
 * Orientation options, each mapped to an integer value from 1 to 5.
 */
package lib.repos.services.api.constants.parameters

/**
 * Сексуальная ориентация
 */
enum class Orientation(val value: Int) {
  Hetero(1), Bi(2), GayLesbian(3), Curious(4), Pansexual(5)
}
