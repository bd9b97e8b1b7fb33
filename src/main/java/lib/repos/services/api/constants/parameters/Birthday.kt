package lib.repos.services.api.constants.parameters

/** Дата рождения */
data class Birthday(
  val year: Int? = null,
  val month: Int? = null,
  val day: Int? = null,
  val age: Int? = null // Возраст
)
