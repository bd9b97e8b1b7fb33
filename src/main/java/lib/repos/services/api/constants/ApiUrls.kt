/*
 * Holds relative endpoint paths for the server API, some with a fixed query string already
 * attached, plus a few request parameter names. Templates use two styles: brace placeholders such
 * as {path_1}, whose names match PATH_1 and PATH_2, and %d slots in MAP_POS that are filled with
 * String.format. The nested ProfBlocks object supplies block names for the SAVE_BLOCK template.
 * Whether a path already contains "?" decides whether any further parameter is joined with "&" or
 * "?".
 */
package lib.repos.services.api.constants

internal object ApiUrls {
    const val AUTH_USER = "a-logon"
    const val REGISTER_USER = "a-register"
    const val REQUEST_SMS_CODE = "a-2fasend"
    const val GET_USER = "a-page"
    const val GET_LOCATION_ALL = "a-geo/type-9"
    const val TAGS_SELF = "a-getusertags"
    const val TAGS_ADD = "a-addusertags"
    const val TAGS_DEL = "a-delusertags"
    /**
     * Substituting the tag name "abc" for {path_1} gives "a-getusertags/tagsearch/tagname-abc".
     */
    const val TAGS = "a-getusertags/tagsearch/tagname-{path_1}"
    const val TOP_TAGS = "a-usertagstoplist"
    const val PROFILE_TYPE = "a-edit/prof-type"
    const val PROFILE_MAIN = "a-edit/prof-main"
    const val PROFILE_ME = "a-edit/prof-me"
    const val PROFILE_BLOCK_MEET = "a-edit/prof-meet"
    const val PROFILE_SEXPREF = "a-edit/prof-sexpref"
    /**
     * path_1 fills the login segment and path_2 the co segment. Swapping them puts each value in
     * the wrong segment.
     */
    const val COMPLAIN = "a-comp/login-{path_1}/co-{path_2}"
    const val VIDEO = "a-videocall"
    /**
     * These videocall paths are VIDEO with a fixed act query. VIDEO itself has no query, so
     * parameters added to it start with "?".
     */
    const val VIDEO_CALL = "a-videocall?act=call"
    const val VIDEO_UPDATE = "a-videocall?act=update"
    const val VIDEO_AUDIO = "a-videocall?act=audio"
    const val VIDEO_RATING = "a-videocall?act=rating"
    const val VIDEO_GRADE = "a-videocall?act=grade"
    const val VIDEO_CLOSE = "a-videocall?act=close"
    const val VIDEO_CALL_MANAGE = "a-calloffer"
    const val CONSTANTS = "a-mapi_const"
    const val SHOW_EXT_PHOTO = "a-showextfoto"
    const val LOAD_EXT_PHOTO = "a-loadextfoto"
    /**
     * The sys query value is the only part of the string that separates chat and proof uploads
     * from UPLOAD_PHOTO_TO_ALBUM.
     */
    const val UPLOAD_PHOTO_FOR_CHAT = "a-addfoto_s?sys=4"
    const val UPLOAD_PHOTO_PROOF = "a-addfoto_s?sys=10"
    const val DELETE_PHOTO_FROM_ALBUM = "a-delfoto_s"
    const val DELETE_PHOTO_FROM_PORTFOLIO = "a-delfoto"
    const val DELETE_PHOTO_FOR_CHAT = "a-delfoto_s?sys=4"
    const val UPLOAD_PHOTO_TO_ALBUM = "a-addfoto_s"
    const val UPLOAD_PHOTO_TO_PORTFOLIO = "a-addfoto"
    const val REMIND = "a-reminder"
    const val FRIEND_FEED = "a-friendfeed"
    const val DELETE_ACCOUNT = "a-accdelreq"
    const val LOGOUT = "a-logout"
    const val OAUTH_TOKEN = "a-oauth_token"
    const val REVIEW = "a-review"
    const val INVISIBLE = "a-invisible"
    const val PROFILE = "a-mapi_init"
    const val CONNECT_LONG_POLLING = "a-lpollreg"
    const val MAPI = "a-mapi"
    const val GENDER_BY_NAME = "a-gender_by_name"
    const val PHOTO_MY_ALBUM = "a-myalbum"
    const val LIKES = "a-likes"
    const val PROFILE_FILTER = "a-edit/prof-filter"
    const val PROFILE_SETTINGS = "a-edit/prof-settings"
    const val SAVE_BLOCK = "a-edit/prof-{blockname}"
    const val EDIT_STATUS = "a-status"
    const val MY_PROFILE = "a-myprofile"
    const val SEARCH_LIK = "a-searchlik"
    const val SEARCH_FLIK = "a-searchflik"
    const val SEARCH_MEET = "a-searchmeet"
    /**
     * String.format(MAP_POS, 10, 20) gives "a-mappos/x-10/y-20". A non-integer argument throws
     * IllegalFormatConversionException.
     */
    const val MAP_POS = "a-mappos/x-%d/y-%d"
    const val UPDATE_LOCATION = "a-mappos"
    const val LOOK_LIST = "a-look"
    const val LOOK_STATS = "a-lookstats/offset-{path_1}/type-{path_2}"
    const val MEETINGS = "a-meetings"
    const val PAYMENTS = "a-mapi_payment"
    /**
     * Each of these payment paths already fixes the service parameter. BUY_CONTACT_FOR_VIDEOCALL
     * carries no approve parameter.
     */
    const val BUY_MEETUP = "a-mapi_payment?service=meeting_up&approve=1"
    const val BUY_NEW_MEETING = "a-mapi_payment?service=meeting_buy&approve=1"
    const val BUY_CONTACT_FOR_VIDEOCALL = "a-mapi_payment?service=contact_add"
    const val FIREBASE_ENABLE = "a-pushenable?type=1"
    const val FIREBASE_DISABLE = "a-pushdisable"
    const val SETNOTIFY_FB_TOKEN = "a-setnotify?notify=fb_token"
    /**
     * Starts its query with "?" like SETNOTIFY_ACTIVITY_STOP. Appending more parameters
     * to either must respect which separator is already present.
     */
    const val SETNOTIFY_ACTIVITY_START = "a-setnotify?notify=appactivity&val=2"
    const val SETNOTIFY_ACTIVITY_STOP = "a-setnotify?notify=appactivity&val=1"
    const val SETNOTIFY_PAYSOURCE = "a-setnotify?notify=paysource"
    const val API_TOKEN_AUTH = "a-appauth"
    // Базовый geo chat
    const val GEO_CHAT_API = "a-gchat?"
    const val GEO_CHAT_GET_CHAT_LIST = "a-gchat?act=chat_list"
    const val GEO_CHAT_GET_MESSAGES = "a-gchat?act=msg_get"
    const val GEO_CHAT_SEND_MESSAGE = "a-gchat?act=msg_new"
    // Действия по эндпоинту geo chat
    const val GEO_CHAT_REGISTER_AFTER_INVITE = "chat_subscr"
    const val GEO_CHAT_INVITE = "user_invite"
    const val GEO_CHAT_ACTION_GET_CHAT_LIST = "chat_list"
    const val GEO_CHAT_ACTION_LEAVE_CHAT = "chat_leave"
    const val GEO_CHAT_ACTION_DATING_USER = "user_dating"
    const val GEO_CHAT_ACTION_SET_MODERATOR = "moder_set"
    const val GEO_CHAT_ACTION_BLOCK_USER = "user_blame"
    const val GEO_CHAT_ACTION_GET_MESSAGES = "msg_get"
    const val GEO_CHAT_ACTION_SEND_MESSAGE = "msg_new"
    const val GEO_CHAT_ACTION_SET_AVATAR = "user_ava"
    const val GEO_CHAT_ACTION_MARK_ALL_READED = "chat_seen"
    const val GEO_CHAT_ACTION_CREATE_CHAT = "chat_create"
    const val GEO_CHAT_ACTION_EDIT_CHAT = "chat_edit"
    const val GEO_CHAT_ACTION_REQUEST_FREE_KARMA = "user_improve"
    // GIFTS
    const val BUY_GEO_CHAT_GIFT = "a-mapi_payment?service=donate&approve=1"
    /**
     * These are parameter names, not paths. STICKER_SET_ID, GIFT_ID and STREAM_GIFT_ID are all
     * "id".
     */
    const val STICKER_SET_ID = "id"
    const val STICKER_SET_COST = "sticker_cost"
    const val GIFT_ID = "id"
    const val GIFT_COMMENT = "comment"
    const val GIFT_PRIVATE = "private"
    const val GIFT_GROUP_ID = "group_id"
    const val PARAM_GEO_ACTION = "act"
    const val STREAM_LABEL = "label"
    const val STREAM_GIFT_ID = "id"
    const val STREAM_GIFT_COST = "donate_cost"

    // videocall
    const val VIDEO_CALL_ACT_END_CALL = "a-videocall?act=close"
    const val VIDEO_CALL_ACT_START_CALL = "a-videocall?act=call"

    const val GET_PAYSOURCE_LIST = "a-paysourcelist"

    const val VIDEO_STREAMING_CO_STREAM_MASTER = "a-translationowner"
    const val VIDEO_STREAMING_CO_STREAM_SLAVE = "a-translationpartner"

    // сurrent streams
    const val VIDEO_STREAMING_SEARCH = "a-searchtrn"

    // private streams
    const val VIDEO_STREAMING_SEARCH_PRIVATE = "a-searchcall?foto=1"

    // my favorites
    const val VIDEO_STREAMING_FAVORITES = "a-showfavorites"

    // Start streaming (translations)
    const val VIDEO_STREAMING_START = "a-translationinit"
    const val VIDEO_STREAMING_STOP = "a-translationclose"
    const val VIDEO_STREAMING_SUBSCRIBE = "a-translationsubscribe"
    const val VIDEO_STREAMING_STATUS_UPDATE = "a-translationupdate"
    const val VIDEO_STREAMING_GET_STATUS = "a-translationstatus"
    const val VIDEO_STREAMING_UNSUBSCRIBE = "a-translationunsubscribe"
    const val VIDEO_STREAMING_GET_STATUS_LIKE = "a-translationlike"
    const val VIDEO_STREAMING_COMPLAIN = "a-translationclaim"
    const val VIDEO_STREAMING_TOP_STREAMERS = "a-translationtoplist"
    const val VIDEO_STREAMING_TOP_PRESENTERS = "a-translationalltoppresenter"
    const val VIDEO_STREAMING_USER_STATS = "a-translationcurrlist"
    const val VIDEO_STREAMING_HIDE_VIDEO = "a-translationaudio"

    /**
     * These are the placeholder names without braces. Replacing "{" + PATH_1 + "}" in TAGS,
     * COMPLAIN or LOOK_STATS fills the first slot.
     */
    const val PATH_1 = "path_1"
    const val PATH_2 = "path_2"

    // block names substituted into SAVE_BLOCK in place of PLACEHOLDER
    object ProfBlocks {
        /**
         * Replacing {blockname} in SAVE_BLOCK with MEET yields "a-edit/prof-meet", the same string
         * as PROFILE_BLOCK_MEET.
         */
        const val MEET = "meet"
        /**
         * The braces are not part of this value, so a substitution must add "{" and "}" around it
         * to match the text in SAVE_BLOCK.
         */
        const val PLACEHOLDER = "blockname"
    }
}
