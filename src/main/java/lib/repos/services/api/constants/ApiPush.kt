/*
 * Names the keys read from incoming push payloads and the integer codes that identify each kind of
 * push event, grouped in two nested objects.
 */
package lib.repos.services.api.constants

/**
 *  Push объекты приходящие с PUSH
 */
object ApiPush {
    object Keys {
        const val BODY = "body"
        const val TITLE = "title"
        const val TYPE = "type"
        const val TIMESTAMP = "messagetimestamp"
        const val SENDER = "sender"
        const val MESSAGE = "message"
        const val AVATAR = "avatar"
        const val SOUND = "sound"
        /**
         * This key keeps its hyphen, so it must be read with exactly this string.
         */
        const val THREAD_ID = "thread-id"
        const val BADGE = "badge"
        const val GEOCHAT_USER_ID = "user_id"
        const val PID = "pid"
        const val ELITE = "elite"
        const val NOTIFICATION = "isStartedFromNotification"
        const val DEEPLINK = "deeplink"
        const val AVATAR_URL = "avatar_url"
        const val NAME = "name"
        const val AGE = "age"
        const val IMAGE = "image"

        // Notification delete
        const val DELETE_INTENT = "onNotifyDeleteReceiver"
        const val NOTIFY_CANCEL = "notifyIscanceled"
    }

    /**
     * The codes are plain Int constants, not an enum, so a received value outside this set, such
     * as 12, matches none of them. All fifteen codes are distinct, with gaps between 11 and 20 and
     * at 22 and 23.
     */
    object Events {
        const val NONE = 0
        const val MESSAGE = 1
        const val LIKES = 2
        const val SINGLE_LIKES = 6
        const val VIEWS = 3
        const val INVITE = 11
        const val GEO_CHAT_NEW_CHAT = 4
        const val GEO_CHAT_NEW_MESSAGE = 5
        const val POPUP = 8
        const val MEETING = 7
        const val UNKNOWN = 10
        const val CUSTOM = 9
        const val NEW_STREAM = 20
        const val INCOMING_VIDEO_CALL = 21
        const val OPEN_GAME = 24
    }
}
