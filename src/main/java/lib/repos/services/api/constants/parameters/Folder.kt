package lib.repos.services.api.constants.parameters

/**
 * Папки списка людей
 */
enum class Folder(val number: Int) {

  /** 1 - Входящие */
  Incoming(1),

  /** 2 - В избранном */
  Favorites(2),

  /** 3 - Заблокированы */
  Blocked(3),

  /** 4 - В корзине */
  Trash(4)
}
