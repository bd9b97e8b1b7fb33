package lib.repos.services.api.constants.parameters

/**
 * Типы событий звонка
 */
enum class CallType {
  /**
   * Lowercase names match the server's event strings; do not rename.
   */
  call_in, call_out, close_in, close_out
}
