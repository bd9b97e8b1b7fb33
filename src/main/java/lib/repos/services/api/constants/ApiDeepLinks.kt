package lib.repos.services.api.constants

object ApiDeepLinks {
    // handled type of deeplink
    const val ACTION_VIEW_TYPE_GAME = "game"
    /**
     * Same string as ENTRY_USER_LOOKS, so a lookup by value alone cannot tell the type from the
     * entry.
     */
    const val ACTION_VIEW_TYPE_VIEWS = "looks"
    const val ACTION_VIEW_TYPE_UP = "up"
    const val ACTION_VIEW_TYPE_SEARCH = "search"
    const val ACTION_VIEW_TYPE_TRIAL = "trial"
    const val ACTION_VIEW_TYPE_PREMIUM = "premium"

    // handled subtypes of deeplink
    const val NODE_CHAT = "chat"
    const val NODE_USER = "user"
    const val NODE_ACTION = "action"
    // handled node of user deeplink
    const val ENTRY_USER_LOOKS = "looks"
    const val ENTRY_USER_VIDEOCALL = "videocall"
    const val ENTRY_USER_LIKES = "likes"
    /**
     * Same string as CID_META_NEAR; only the key it sits under tells them apart.
     */
    const val ENTRY_USER_LIKES_NEAR = "near"
    const val ENTRY_USER_LIKES_MUTUAL = "likes_mutual"
    const val ENTRY_USER_LIKES_THEIR = "likes_their"
    const val ENTRY_USER_CONTACTS = "contacts"
    const val ENTRY_USER_CONTACTS_FAV = "contacts_favorites"
    // handled node of chat deeplink
    const val ENTRY_CHAR_CHATS_POPULAR = "chats"
    const val ENTRY_CHAR_CHATS_MY = "chats_member"
    const val ENTRY_CHAR_CHATS_NEAR = "chats_near"
    // handled node of action deeplink
    const val ENTRY_INVITE_FRIEND = "invite"
    // meta for cases when needed present specific category in screen
    const val CID_META_NEAR = "near"
    const val CID_META_NEW = "new"
    // keys of deeplink params
    const val FIELD_CID = "cid"
    const val FIELD_LOGIN = "login"
    const val FIELD_ENTRY = "entry"
    /**
     * Same string as EDGE_STREAM, so one value serves as both a param key and an edge.
     */
    const val FIELD_STREAM_ID = "translation"
    const val FIELD_STREAM_CHAT_ID = "chat_id"
    const val EVENT_ID = "event_id"
    const val FIELD_VIDEO_CALL_INPUT_CHANNEL = "input"
    const val FIELD_VIDEO_CALL_OUTPUT_CHANNEL = "output"
    // edge deeplinks
    const val EDGE_VIEW = "view"
    const val EDGE_MESSAGES = "messages"
    const val EDGE_PHOTOS = "photos"
    const val EDGE_PAGE = "page"
    const val EDGE_OPEN_GAME = "liking"
    const val EDGE_STREAM = "translation"
    // push notify deeplink
    const val PUSH_STAT_PARAM_PUSH_TYPE = "pushtype"
    const val PUSH_STAT_PARAM_PUSH_ID = "pushid"
    /**
     * Same string as PUSH_STAT_PARAM_PUSH_TYPE; changing one without the other splits the push
     * type key.
     */
    const val FIELD_TYPE = "pushtype"
}
