package lib.repos.services.api.constants.parameters

/**
 * Ключи блоков и констант профиля
 */
object Blocks {

  /** Основные блоки анкеты */
  enum class Main(val alias: String) {
    /**
     * The trailing underscore keeps the constant distinct; alias carries the wire key "name".
     */
    name_("name"), age("age")
  }

  /** Типы блоков */
  enum class Type {
    /**
     * Constant names are used as keys, so they must stay lowercase.
     */
    height, weight
  }

  /** Стандартные блоки анкеты */
  enum class Me {
    /**
     * Names are sent as profile keys; keep spelling exactly as the server expects.
     */
    slang, slang_flag, marr, child, finpos, education, activityo, habit, carexist,
    smoke, drink, sport, pets, relig, sport_attitude, importantin, identity, orient,
    appear, sexrole
  }

  /** Константы сервера */
  enum class Const {
    complaints, password
  }
}
