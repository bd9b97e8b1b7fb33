/*
 * Maps email notification flags to bit masks and builds their argument names.
 */
package lib.repos.services.api.constants.parameters

/**
 * Флаги уведомлений на email
 */
enum class EmailSubscribeFlags(val bit: Int, val number: Int) {

  NewFaces(0x01, 1), News(0x02, 2);

  companion object {
    val notify = "emailscribe"
    /**
     * The argument uses bit, not number, so News yields emailscribe2.
     */
    fun EmailSubscribeFlags.getArgument() = "$notify$bit"
  }
}
