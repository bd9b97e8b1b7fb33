/*
 * Notify type keys for the server and the values reporting app state.
 */
package lib.repos.services.api.constants.parameters

/**
 * Типы и значения нотыфи на сервер
 */
object ServerNotify {
  const val NOTIFY_TYPE_PAY_SOURCE = "paysource"
  const val NOTIFY_TYPE_APP_ACTIVITY = "appactivity"
  const val NOTIFY_TYPE_FIRE_BASE_PUSH_TOKEN = "fb_token"

  /**
   * Both values are strings: 1 means open, 2 means closed.
   */
  const val NOTIFY_VAL_APP_CLOSED = "2"
  const val NOTIFY_VAL_APP_OPEN = "1"
}
