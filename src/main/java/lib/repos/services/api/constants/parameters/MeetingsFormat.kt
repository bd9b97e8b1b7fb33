/*
 * Meeting formats numbered 0 for none, 1 real and 2 video.
 */
package lib.repos.services.api.constants.parameters

/**
 * Встречи формат
 */
enum class MeetingsFormat(val number: Int) {
  None(0), Real(1), Video(2)
}
