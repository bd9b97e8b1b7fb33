/*
 * Moderation states numbered 0 rejected, 1 moderating, 2 verified.
 */
package lib.repos.services.api.constants.parameters

/**
 * Модерация
 */
enum class Moderation(val number: Int) {
  Rejected(0), Moderate(1), Verified(2)
}
