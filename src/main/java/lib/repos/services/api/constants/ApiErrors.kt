package lib.repos.services.api.constants

object ApiErrors {
    // Error codes
    const val MAPI_OK = 0 // OK
    const val MAPI_UNKNOWN_ERROR = -1 // Unknown Error
    const val MAPI_AUTH_REQUIRED = 1 // auth required
    const val MAPI_USER_NOTFOUND = 2 // user not found
    const val MAPI_INCORRECT_PARAMS = 3 // incorrect parameters
    const val MAPI_USER_EXISTS = 4 // such user already exists
    const val MAPI_BAD_TEXT = 5 // incorrect text
    const val MAPI_LIVE_REQUIRED = 6 // live connection required
    const val MAPI_MAPI_AUTH_BLOCKED = 7 // User is blocked in this network
    const val MAPI_ELITE_REQUIRED = 8 // premium access required
    const val MAPI_ALBUM_IS_FULL = 9 // too many photos
    const val MAPI_SERVER_ERROR = 10 // 500 Server error
    const val MAPI_BAD_DATA = 11 // invalid data
    const val MAPI_EPERM = 12 // Error removing photo
    const val MAPI_ALBUM_NOTFOUND = 13 // Album not found
    const val MAPI_BAD_PRODUCT = 14 // bad product
    const val MAPI_REQUEST_TIMEOUT = 15 // Request timed out
    const val MAPI_CAPTCHA_REQUIRED = 16 // Captcha required
    const val MAPI_LOW_BALANCE = 17 // insufficient funds
    const val MAPI_PERMITION_DENIED = 18 // permission denied
    const val MAPI_MODERATION_QUEUE = 19 // user is moderated
    const val MAPI_LEAKED_PASS = 20 // the password is compromised
    const val MAPI_PASS_REQUIRED = 21 // password required
    /**
     * Sits among the error codes, so a check for non-zero treats it like a failure.
     */
    const val WARNING = 22
    const val MAPI_REQUEST_IN_PROCESS = 23 // request is in processing
    const val MAPI_TOKEN_REQUIRED = 24 // token required

    // internal code error
    const val WORKS_ON_SERVER = 1000 // The request works on the main_server
    /**
     * These app-side codes lie outside the server range of -1 to 24, so they never clash with a
     * server result.
     */
    const val CONNECTION_GONE = 100 // The request was terminated (the app is closed, etc.)
}
