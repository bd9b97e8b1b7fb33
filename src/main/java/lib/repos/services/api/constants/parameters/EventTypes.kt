/*
 * Event type keys held as var strings, so any code can reassign them while running.
 */
package lib.repos.services.api.constants.parameters

/**
 * Мероприятия
 */
object EventTypes {
  var EVENT_TYPE_BANNER = "banner"
  var EVENT_TYPE_GIFT = "gift"
  var EVENT_TYPE_PAYMENT = "payment"
  var EVENT_TYPE_DEEPLINK = "deeplink"
  var EVENT_TYPE_MUTUAL_SYMPATHY = "mutualsym"
  var EVENT_TYPE_WEBPAGE = "webpage"
  var EVENT_TYPE_NOTIFY = "notify"
}
