package lib.repos.services.api.constants.parameters

/**
 * Пол человека
 */
enum class Gender(val value: Int) {

  /** Мужчина */
  Man(1),

  /** Женщина */
  Woman(2),

  /** Все */
  All(0)
}
