/*
 * Language proficiency levels numbered 1 to 4, from beginner to native.
 */
package lib.repos.services.api.constants.parameters

/**
 * Уровень языка
 */
enum class LanguageLevel(val number: Int) {
  Begin(1), Intermediate(2), Advanced(3), Native(4)
}
