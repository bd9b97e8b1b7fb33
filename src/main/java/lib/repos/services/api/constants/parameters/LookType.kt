package lib.repos.services.api.constants.parameters

/**
 * Визиты (лайки и просмотры анкет)
 */
enum class LookType(val number: Int) {
  Likes(1), Mutual(2), Views(3)
}
