/*
 * Collects the string names used as request and response parameter keys for the server API in one
 * object, so callers use a symbol instead of repeating literals. Every member is a const val, so
 * each use is inlined at compile time. A constant declared through another constant, such as
 * DELETE_USER_FROM_CHAT_LIST = DEL, always carries that constant's value. Two constants that only
 * repeat the same literal, such as PURP and PURPOSE, stay independent, so editing one leaves the
 * other unchanged. Many different names map to the same wire string.
 */
package lib.repos.services.api.constants

/**
 * Being internal, the object is visible only inside the module that declares it.
 */
internal object ApiKeys {
    /**
     * GEO_MESSAGE repeats this literal "msg" on its own rather than referring to MSG.
     */
    const val MSG = "msg"
    const val BODY = "body"
    /**
     * LOCATION_BY_NAME_TYPE and STREAMING_CHANEL_TYPE also send "type", as separate literals that
     * would not follow a change here.
     */
    const val TYPE = "type"
    const val SUBTYPE = "subtype"
    const val MSG_TYPE = "msg_type"
    const val MAX = "max"
    const val MIN = "min"
    const val DATING = "dating"
    const val APPEAR = "appear"
    const val ENABLE = "enable"
    const val API_TOKEN = "api_token"
    const val LEVEL = "level"
    const val COUPLE = "couple"
    const val CROSS = "cross"
    const val M_WHO = "m_who"
    const val M_BAGE = "m_bage"
    const val M_COUPLE = "m_couple"
    const val M_POL = "m_pol"
    const val M_TAGE = "m_tage"
    const val M_PURP_NEW = "m_purp_new"
    const val LOGIN = "login"
    const val PASSWORD = "password"
    const val EMAIL = "email"
    const val DEL = "del"
    /**
     * This is defined through DEL, so it always equals it. STREAMING_FAVORITE_DELETE and
     * STREAMING_CO_STREAMING_DELETE also read "del", but as their own literals.
     */
    const val DELETE_USER_FROM_CHAT_LIST = DEL
    const val REG_DEVICE_ID = "regdevid"
    const val DEVICE_ID = "device_id"
    const val USER_ID = "user_id"
    const val ERROR = "error"
    const val CRC = "crc"
    const val CO = "co"
    const val COMM = "comm"
    const val GMAP = "gmap"
    const val GFL = "gfl"
    const val PURP = "purp"
    const val APPROVE = "approve"
    const val FOTO = "foto"
    /**
     * This is the same literal as PURP, so both names put a value under the single key "purp".
     */
    const val PURPOSE = "purp"
    const val TOKEN = "token"
    const val AGE = "age"
    const val NICK = "nick"
    const val DESC = "desc"
    const val COLOR_SKIN = "colorscin"
    const val COLOR_EYE = "coloreye"
    const val HAS_MORE = "has_more"
    const val ONLINE = "online"
    const val DELETED = "deleted"
    const val ORIENTATION = "orient"
    const val MARRIED = "marr"
    const val BAGE = "bage"
    const val BIRTH_MONTH = "bmonth"
    const val BIRTH_DAY = "bday"
    const val BIRTH_YEAR = "byear"
    const val HIDDEN_AGE = "hidden_age"
    const val HIDDEN_NAME = "hidden_name"
    const val HEIGHT = "height"
    const val WEIGHT = "weight"
    const val CHILD = "child"
    const val FID = "fid"
    const val GEO = "geo"
    /**
     * This has the same literal as GEO, so a suggested-location list and the GEO field share one
     * key.
     */
    const val SUGGESTED_LOCATION_LIST = "geo"
    const val COUNTRY = "country"
    const val REGION = "region"
    const val KEEP_ONLINE = "keeponline"
    const val AUDIO = "audio"
    const val BLK = "blk"
    const val OSYS = "osys"
    const val IPHONE = "iphone"

    const val ERR_NO = "errno"
    const val ERROR_DETAILS = "detail"

    // photo managements key
    const val PHOTO = "photo"
    const val PHOTO_ADD_FILE = "addfile"
    const val PHOTO_ADD_PHOTO = "addfoto"
    const val PHOTO_INTIM = "intim0"
    /**
     * This aliases FOTO, so a photo id travels under the key "foto", not "photo".
     */
    const val PHOTO_ID = FOTO
    /**
     * NAME and LOCATION_BY_NAME_SUGGESTION also use "name", so all three collide in one parameter
     * map.
     */
    const val PHOTO_NAME = "name"
    const val GALLERY = "gallery"

    const val MORE = "more"
    const val HEAD = "head"
    const val SID = "sid"
    const val URL = "url"
    /**
     * The key here is the single letter "p".
     */
    const val PAGE = "p"

    const val USER_PROFILE = "prof"
    const val NAME = "name"
    const val CAR = "car"
    const val CAR_EXIST = "carexist"
    const val SMOKE = "smoke"
    const val DRINK = "drink"
    const val FIN_POS = "finpos"
    const val EDUCATION = "education"
    const val OFFSET = "offset"
    /**
     * CHAT_LIMIT repeats "limit" as a separate literal.
     */
    const val LIMIT = "limit"
    const val RATING = "rating"
    /**
     * LIKES_RATING repeats this "likes" literal, so both names write the same key.
     */
    const val USER_VOTE = "likes"
    const val OWN_LIKE = "own_like"
    const val USR_LIKE = "usr_like"
    const val QIP = "qip"
    const val MEETING = "meeting"
    /**
     * VIDEO_CALL_DURATION refers to TIME and follows it. API_TOKEN_TIME and SYMPATHY_LIST_TYPE
     * repeat "time" as their own literals.
     */
    const val TIME = "time"
    const val ID = "id"
    const val ACT = "act"
    const val SEX = "sex"

    // profile blocks save param key's
    const val SPORT = "sport"
    const val POL = "pol"
    /**
     * This has the same literal as POL, so gender and POL values share the key "pol".
     */
    const val GENDER = "pol"
    const val SPOL = "spol"
    const val GET_CONTACT_LIST = "gcl"

    // profile film keys
    const val RUDE = "rude"
    const val RES = "res"
    const val NEW_FACE = "newface"
    const val VALUE = "value"

    // chat keys
    const val NEXT = "next"
    const val CHAT_GET_MESSAGES = "gmh"
    const val CHAT_LIMIT = "limit"

    const val ACTIVE = "active"
    const val MESSAGE_SERVER_ID = "muid"
    const val SEND_MESSAGE = "snd"
    const val MESSAGE_USER_ID = "mid"
    const val MARK_AS_READED = "srd"

    const val PUSH_BEGIN = "pushbegin"
    const val PUSH_END = "pushend"

    const val STATUS = "status"

    // premium services
    const val PRODUCT = "product"
    const val PRICE = "price"
    const val CURRENCY = "currency"
    const val SHIFT = "shift"
    const val FORM = "form"

    // visit tracker key
    const val ACTIVITY = "activityo"

    const val SERVICE = "service"

    const val SLANG = "slang"
    const val LOAD = "load"
    const val HOME = "home"
    const val ELITE = "elite"
    const val LIKES_TAGS = "tags"
    /**
     * This aliases LOGIN, so a likes request identifies the user under "login".
     */
    const val LIKES_LOGIN = LOGIN
    const val LIKES_RATING = "likes"
    const val SEXROLE = "sexrole"

    const val TAGS_IDS = "tagids"
    const val TAGS_SPACE = "space"
    const val TAG_QUERY = "query"

    /**
     * GEO_CHAT_X and GEO_CHAT_Y repeat "x" and "y" independently of these two keys.
     */
    const val LOCATION_X = "x"
    const val LOCATION_Y = "y"
    const val LOCATION_BY_NAME_TYPE = "type"
    const val LOCATION_BY_NAME_SUGGESTION = "name"

    const val AFFILIATE_ID = "affiliate_id"
    const val AFFILIATE_TRACK = "affiliate_track"

    const val GOOGLE_ADVERTISE_ID = "gaid"

    const val CITY = "city"
    /**
     * The short forms "lat" and "lon" are distinct keys from the full "latitude" and "longitude"
     * below. Each request must use the spelling its endpoint reads.
     */
    const val LATITUDE = "lat"
    const val LONGITUDE = "lon"
    const val LATITUDE_FULL = "latitude"
    const val LONGITUDE_FULL = "longitude"
    const val SELFWR = "selfwr"
    const val SELF = "self"
    const val CONDITIONS = "conditions"
    const val PETS = "pets"
    const val TATTOO = "tattoo"
    const val LIFE_VALUES = "life_values"
    const val HABIT = "habit"
    const val ACCESS_TOKEN = "access_token"
    const val ARCH_ID = "arch_id"

    const val CAPTCHA_IMAGE = "cappic"
    const val CAPTCHA_TOKEN = "capserv"

    const val PHONE_NUMBER = "phone"
    const val SMS_CODE = "code"

    const val COMMENT = "comment"

    /**
     * Within this group, API_TOKEN_TIME repeats TIME's literal instead of referring to it, so the
     * two can diverge.
     */
    const val API_TOKEN_OS = "os"
    const val API_TOKEN_TIME = "time"
    const val API_TOKEN_APP_VERSION = "ver"
    const val API_TOKEN_API_VERSION = "api"
    const val API_TOKEN_SCHEME = "scheme"
    const val API_TOKEN_SIGNATURE = "sig"

    // proof
    const val PROOF = "proof"

    // delete reason
    const val DELETE_REASON = "reason"
    const val DELETE_REASON_EXTRA = "reason_txt"

    // stream video call
    const val STREAM_LABEL = "label"
    const val STREAM_FAVORITE = "ownlist"
    const val STREAMING_CHANEL_WITH_FAKES = "fake"
    const val STREAMING_GROUP_TYPE = "group"
    const val STREAMING_IS_GROUP = "isgroup"
    const val STREAMING_LIKE_COUNT = "like"
    const val STREAMING_CHANEL_ID = "translation"
    const val STREAMING_CHANEL_TYPE = "type"
    const val STREAMING_AGORA_UID = "agora_uid"
    const val STREAMING_USER_STAT_VIEWERS = "subscribelist"
    const val STREAMING_USER_STAT_DONATORS = "sumlist"
    const val STREAMING_TOP_STREAMERS_POPULAR = "toplike"
    const val STREAMING_TOP_STREAMERS_RICH = "topsum"
    const val STREAMING_TOP_STREAMERS_GENEROUS = "toppresenter"
    /**
     * STREAMING_CO_STREAMING_ADD uses the same "add" literal. The matching delete keys share "del"
     * with DEL.
     */
    const val STREAMING_FAVORITE_ADD = "add"
    const val STREAMING_FAVORITE_DELETE = "del"

    const val STREAMING_CO_STREAMING_SELECT = "select"
    const val STREAMING_CO_STREAMING_UNSELECT = "unselect"

    const val STREAMING_CO_STREAMING_ADD = "add"
    const val STREAMING_CO_STREAMING_DELETE = "del"
    const val STREAMING_CO_STREAMING_UPDATE = "update"


    // видеозвонки
    const val IDENTITY = "identity"

    const val VIDEO_PARAM_ANSWER_CALL = "call"

    /**
     * Both end-call constants are "close", so the key alone does not show which side ended the
     * call.
     */
    const val VIDEO_PARAM_CALLER_END_CALL = "close"
    const val VIDEO_PARAM_ANSWERED_END_CALL = "close"

    const val VIDEO_PARAM_RATE_CALL = "grade"

    /**
     * This is the same literal as VIDEO_PARAM_ANSWER_CALL, so requesting and answering a call use
     * one key.
     */
    const val VIDEO_PARAM_REQUEST_CALL = "call"
    const val VIDEO_PARAM_UPDATE_CALL = "update"

    /**
     * This aliases TIME, so a call duration is sent under "time".
     */
    const val VIDEO_CALL_DURATION = TIME
    const val VIDEO_CALL_LOGIN = LOGIN

    const val LOOK_SEX = "looksex"

    const val VIDEO_CALL_RECIEVE_CALL_ENABLED = "agree"
    const val VIDEO_CALL_RECIEVE_CALL_DISABLED = "taboo"

    // geo chat
    const val GEO_CHAT_OFFSET = OFFSET
    const val GEO_CHAT_ID = "chat_id"
    const val GEO_CHAT_ID_SEND_TO = "chat_id_to"
    const val GEO_CHAT_CREATE_TITLE = "title"
    const val GEO_CHAT_CREATE_IS_PRIVATE = "private"
    const val GEO_CHAT_CREATE_COVER_ID = "cover_id"
    const val GEO_CHAT_CREATE_SYSTEM_COVER_ID = "background_id"
    const val GEO_CHAT_CREATE_COLOR_ID = "color_id"

    const val GEO_MODERATOR_PERMISSION = "permission"

    const val GEO_CHAT_X = "x"
    const val GEO_CHAT_Y = "y"

    const val GEO_MESSAGE = "msg"
    const val MSG_FILTERED = "msg_filtered"

    const val DATA = "data"

    /**
     * The value here is "time", not "type". It is the same string as TIME and API_TOKEN_TIME.
     */
    const val SYMPATHY_LIST_TYPE = "time"

    const val TAGE = "tage"

    // hide / show status
    const val ON_OFF = "onoff"
    const val CLOUD_VISION = "cloud_vision"
}
