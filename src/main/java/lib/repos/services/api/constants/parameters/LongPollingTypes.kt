/*
 * Long-polling event keys held as reassignable var strings, plus enums that list attachment and
 * event type keys by constant name.
 */
package lib.repos.services.api.constants.parameters

/**
 * Типы ключей событий лонгполлинг сервиса
 */
object LongPollingTypes {
  var LONG_POLL_EVENT_MESSAGE = "mess"
  var LONG_POLL_EVENT_COUNTS = "counts"
  var LONG_POLL_EVENT_MESSAGE_IS_READED = "isread"
  var LONG_POLL_EVENT_EVENT = "event"

  enum class ItemAttachType {
    ava
  }

  enum class AttachEventType {
    itemmoder, unknown
  }

  enum class AttachEventDetectType {
    safe_search
  }
}
