package lib.repos.services.api.constants.parameters

/**
 * Профиль местоположения
 */
object LocationTypeFilter {
  /** Город профиля */
  const val TYPE_FILTER_CITY = 5
  /** Частичный поиск по введеному тексту*/
  const val TYPE_FILTER_ANY = 9
}
