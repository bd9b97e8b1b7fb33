/*
 * Gathers shared constant values: preference key strings, Firebase registration keys and event
 * action codes, list column counts, screen modes, permission request codes and client roles.
 */
package ru.zendavex.data;

@SuppressWarnings("WeakerAccess")
public class Constants {

    public static final String PREF_PUSH_STATISTICS_QUEUE = "push_statistics_queue";

    // References to all pref names
    public static final String PREF_USER_PHONE_NUMBER        = "phoneNumber";
    public static final String PREF_USER_CREDITCARD_EMAIL        = "creditCardNotificationEmail";

    public static final String PREF_IMPORTANT_IN     = "importantin";
    public static final String PREF_IMPORTANT_IN_PERSON     = "importantinperson";

    public static final String PREF_NOTIFICATIONS     = "notificationsstore";
    public static final String PREF_LAST_NOTIFICATION_TIMESTAMP = "lastNotificationTimestamp";

    /**
     * Each key is the string value, not the constant's name, so renaming a constant keeps the key,
     * while changing its string changes the key that every use of it sees.
     */
    public static final String PREF_SEARCH_ONLINE = "searchOnline";
    public static final String PREF_SEARCH_NEAR = "searchNear";
    public static final String PREF_SEARCH_WHO = "searchWho";
    public static final String PREF_SEARCH_PURP = "searchPurp";
    public static final String PREF_SEARCH_START_AGE = "bage";
    public static final String PREF_SEARCH_FINISH_AGE = "tage";
    public static final String PREF_SEARCH_COUNTRY_ID = "countryID";
    public static final String PREF_SEARCH_REGION_ID = "regionID";
    public static final String PREF_SEARCH_CITY_ID = "citiID";
    public static final String PREF_SEARCH_COUNTRY_NAME = "countryName";
    public static final String PREF_SEARCH_REGION_NAME = "regionName";
    public static final String PREF_SEARCH_CITY_NAME = "citiName";
    public static final String PREF_SEARCH_GMAP_ID = "gmapID";
    public static final String PREF_SEARCH_GMAP_TITLE = "gmapTitle";
    public static final String PREF_SEARCH_WORLDWIDE = "worldwideToggle";
    public static final String PREF_SEARCH_NAME = "searchData";

    public static final String FIREBASE_REGISTRATION_COMPLETE = "registrationComplete";
    public static final String FIREBASE_TOKEN = "firebase_token"; // ключ для настроек

    /**
     * Firebase event action codes run from 0 to 4, one value per outcome.
     */
    public static final int FIRE_BASE_EVENT_ACTION_TYPE_TRY      = 0;
    public static final int FIRE_BASE_EVENT_ACTION_TYPE_SUCESS   = 1;
    public static final int FIRE_BASE_EVENT_ACTION_TYPE_FAILED   = 2;
    public static final int FIRE_BASE_EVENT_ACTION_TYPE_REFUSAL  = 3;
    public static final int FIRE_BASE_EVENT_ACTION_TYPE_UP_SUCESS  = 4;

    public static final String PREF_MULTI_COLUMN = "multiColumn";

    public static final int MODE_NORMAL = 0;
    public static final int MODE_OPEN_CHAT = 1;

    /**
     * Each list layout constant equals its column count, from 1 to 4, so the value can serve as
     * the count itself.
     */
    public static final int ONE_COLUMN_LIST = 1;
    public static final int TWO_COLUMNS_LIST = 2;
    public static final int THREE_COLUMNS_LIST = 3;
    public static final int FOUR_COLUMNS_LIST = 4;

    /**
     * Request codes are all distinct: 1 to 5, then 8001 and 8002 for the two location permissions.
     * A result can therefore be matched to its request by code alone.
     */
    public static final int BASE_VALUE_PERMISSION = 1;
    public static final int PERMISSION_REQ_ID_RECORD_AUDIO = 2;
    public static final int PERMISSION_REQ_ID_CAMERA = 3;
    public static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 4;
    public static final int PERMISSION_REQ_ID_READ_PHONE_STATE = 5;
    public static final int PERMISSION_REQ_ID_WRITE_ACCESS_FINE_LOCATION = 8001;
    public static final int PERMISSION_REQ_ID_WRITE_ACCESS_COARSE_LOCATION = 8002;

    /**
     * Roles start at 1, so 0 matches neither role.
     */
    public static final int CLIENT_ROLE_AUDIENCE    = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 2;

}
