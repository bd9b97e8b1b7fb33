package lib.repos.services.api.constants.parameters

/**
 * Типы стрим сообщений в push к Firebase
 */
object PushStreamTypes {
  /**
   * Values must match the type strings carried in incoming Firebase pushes.
   */
  const val FIREBASE_PUSH_STREAM_TYPE_1 = "broadcaster_login"
  const val FIREBASE_PUSH_STREAM_TYPE_2 = "open_point"

  const val STREAM_OPEN_POINT_START_BROADCAST = "start_broadcast"
  const val STREAM_OPEN_POINT_BROADCAST_LIST = "broadcast_list"
}
