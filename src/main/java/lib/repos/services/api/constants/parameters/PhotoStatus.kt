/*
 * Photo states numbered 0 visible, 1 moderating, 2 hidden.
 */
package lib.repos.services.api.constants.parameters

/**
 * Типы фоток
 */
enum class PhotoStatus(val number: Int) {
  Visible(0), Moderate(1), Hidden(2)
}
