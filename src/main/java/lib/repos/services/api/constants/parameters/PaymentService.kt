/*
 * Paid services paired with string values that do not always match the names, e.g. CrhChat carries
 * crgchat.
 */
package lib.repos.services.api.constants.parameters

/**
 * Платные услуги
 */
enum class PaymentService(val value: String) {
  AddContact("contact_add"),
  Donate("donate"),
  ChatProlog("chat_prolong"),
  GetSkipped("get_skipped"),
  CustQuest("custquest"),
  CrhChat("crgchat"),
  MeetingBuy("meeting_buy"),
  MeetingUp("meeting_up"),
  Sticks("sticks"),
  Gift("gift"),
  Up("up")
}
