package lib.repos.services.api.constants.parameters

/**
 * Общий тип состояний 0,1 - true,false как целочисленные значения
 */
enum class Boolean(val number: Int) {
  /**
   * number is the integer the server uses; No is 0 and Yes is 1.
   */
  No(0), Yes(1)
}
