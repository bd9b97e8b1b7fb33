package lib.repos.services.api.constants.parameters

/**
 * Встречи статус на встрече
 */
enum class MeetingsStatus(val number: Int) {
  /**
   * number is the attendance status code; None is 0.
   */
  None(0), Requested(1), Confirmed(2), Rejected(3)
}
