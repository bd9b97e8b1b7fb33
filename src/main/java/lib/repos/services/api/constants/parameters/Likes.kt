package lib.repos.services.api.constants.parameters

/**
 * Человек и его лайки
 */
enum class Likes(val number: Int) {
  /**
   * Codes 1 to 3 match LIKE_YES, LIKE_NO and LIKE_MAYBE in Like.
   */
  Unknown(0), Yes(1), No(2), Maybe(3)
}
