package lib.repos.services.api.constants.parameters

/**
 * Лайки или нет
 */
object Like {
  /** Нет */
  const val LIKE_NO = 2
  /** Наверное */
  const val LIKE_MAYBE = 3
  /** Да */
  const val LIKE_YES = 1
  /** Суперлайк */
  const val LIKE_SUPER = 6
}
