/*
 * Meeting actions paired with fixed string values that differ from the enum names, e.g. GetMy
 * carries getmymeetings.
 */
package lib.repos.services.api.constants.parameters

/**
 * Встречи действия
 */
enum class MeetingsActions(val value: String) {
  Add("add"), Del("del"), GetMy("getmymeetings"),
  GetMeetings("getmeetings"), GetSubscribe("getsubscribemeetings"),
  Subscribe("subscribe"), Unsubscribe("unsubscribe"), UpStatus("upstatusr"),
  MySubscribers("mysubscribers"),
  MyStatus("mystatus"),
  SetDefaultPhoto("setdefaultphoto")
}
