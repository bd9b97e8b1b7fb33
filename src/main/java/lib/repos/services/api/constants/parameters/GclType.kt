/*
 * Listing types, each carrying an integer number from 0 to 3.
 */
package lib.repos.services.api.constants.parameters

/**
 * Тип листинга
 */
enum class GclType(val number: Int) {
  All(0), Online(1), Unread(2), Favorites(3)
}
