/*
 * Settings flags each carry a bit mask and a 1-based number; the companion joins a prefix with
 * that number into argument names.
 */
package lib.repos.services.api.constants.parameters

/**
 * Флаги настроек
 */
enum class SettingsFlags(val bit: Int, val number: Int) {
  Messages(0x01, 1), Sympathy(0x02, 2),
  Views(0x04, 3), NewChats(0x08, 4),
  NewChatMsg(0x10, 5), NewMeeting(0x20, 6),
  NewStreamMask(0x40, 7), VideoCalls(0x80, 8);

  companion object {
    val pushNotify = "pushnotify"
    val pushSound = "pushsound"
    val notifyEmail = "emailnotify"

    /**
     * These arguments use number, not bit, so NewChatMsg gives pushnotify5, not pushnotify16.
     */
    fun SettingsFlags.getNotifyPushArgument() = "$pushNotify$number"
    fun SettingsFlags.getSoundPushArgument() = "$pushSound$number"
    fun SettingsFlags.getNotifyEmailArgument() = "$notifyEmail$number"
  }
}
