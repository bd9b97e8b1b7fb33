package ru.zendavex.backend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.sebbia.query.Select;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sirenapp.app.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

import javax.inject.Inject;

import lib.repos.repositories.registration.RegistrationRepository;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.Album;
import ru.zendavex.data.ChatMessage;
import ru.zendavex.data.GeoChatMessage;
import ru.zendavex.data.Interest.Interest;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.Photo;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.attach.ImageAttach;
import ru.zendavex.data.attach.StickerAttach;
import ru.zendavex.data.location.City;
import ru.zendavex.data.location.Country;
import ru.zendavex.data.location.Region;
import ru.zendavex.data.profile.ProfileAttrAbstract;
import ru.zendavex.data.profile.ProfileBlock;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.data.user.UserBlockAttr;
import ru.zendavex.extensions.RequestExtKt;
import ru.zendavex.ui.NoConnectionActivity;
import ru.zendavex.ui.OtherUserProfileFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.WorksOnServerStub;
import ru.zendavex.utill.DateParser;
import ru.zendavex.utill.HttpUtil;
import ru.zendavex.utill.InternetStatus;
import ru.zendavex.utill.LPAsyncTask;
import ru.zendavex.utill.LPCookieManager;
import ru.zendavex.utill.Settings;

/**
 * Suppresses the unchecked warning from the raw new ArrayList(...) copy of profile elements in
 * editBlock. Most request methods block until the server answers; the few that must not block wrap
 * their work in an LPAsyncTask or a plain Thread.
 */
@SuppressWarnings("unchecked")
public class AccountService {

	/**
	 * Static, so it is shared across instances. createNewUser fills it lazily from the
	 * affiliate_id string resource when it is still null and the resource is non-empty, and then
	 * sends it as JSON_AFFILIATE_ID.
	 */
	public static String AFFILIATE_ID;
	/**
	 * Sent by createNewUser as JSON_AFFILIATE_TRACK only while non-null; nothing in this class
	 * assigns it.
	 */
	public static String AFFILIATE_TRACK;
	public static String REFERRER;

	/* User API Settings methods */
	public static final String JSON_GET_USER_INTERESTS = "a-getusertags";
	/**
	 * The value is JSON array text built by string concatenation, so tag id 42 goes out as "[42]"
	 * in both removeUserInterest and addUserInterest.
	 */
	public static final String JSON_USER_INTERESTS_TAGIDS = "tagids";

	/**
	 * This key and the category key below form the object addUserInterest builds for a tag that
	 * has no server id yet.
	 */
	public static final String JSON_INTEREST_TAG_NAME = "name";
	public static final String JSON_INTEREST_TAG_CATEGORY = "category";
	/**
	 * Carries an array holding a single new-tag object; JSON_TAG further down has the same text.
	 */
	public static final String JSON_USER_INTEREST_TAG = "tags";
	public static final String JSON_REMOVE_USER_INTERESTS =  "a-delusertags";
	public static final String JSON_USER_ADD_EXISTING_TAG = "a-addusertags";
	public static final String JSON_USER_ADD_NEW_TAG = "a-newusertags";
	/**
	 * Used unchanged as the relative path in loadInterest; the search text travels separately
	 * under JSON_TAG_NAME.
	 */
	public static final String JSON_SEARCH_INTEREST_TAG = "a-getusertags/tagsearch/";
	public static final String JSON_TAG_NAME = "tagname";
	public static final String JSON_TAG_NAMES = "tag_names";
	public static final String JSON_TAG = "tags";

	/* User API Settings methods Ended */

	public static final String GEO_UNSUBSCRIBE_PREMUIUM_FROM_CC = "a-plcard";
	/**
	 * The GEO_CHAT_ACTION_* and GEO_CHAT_* values are sent under PARAM_GEO_ACTION to
	 * URL_GEO_CHAT_API; the geo chat methods share that one endpoint and differ only in this value
	 * and their extra keys.
	 */
	public static final String GEO_CHAT_ACTION_BLOCK_USER = "user_blame";
	public static final String GEO_CHAT_INVITE = "user_invite";
	public static final String GEO_CHAT_ACTION_REQUEST_FREE_KARMA = "user_improve";
	/**
	 * These four keys make up the body of sendServerNotify and sendBotServerNotify, which both
	 * post to APP_NOTIFY.
	 */
	public static final String NOTIFY_TYPE = "notify";
	public static final String NOTIFY_VALUE = "val";
	public static final String NOTIFY_BOT_TYPE = "bot_type";
	public static final String NOTIFY_BOT_LOGIN = "bot_login";
	public static final String FIREBASE_TOKEN_NOTIFY_TYPE = "fb_token";
	public static final String APP_ACTIVITY_NOTIFY_TYPE = "appactivity";
	/**
	 * The one notify type with a side effect: its value is saved by Settings.setLastNotifyType and
	 * later added as JSON_PSR by both payment request methods.
	 */
	public static final String PAYSOURCE_NOTIFY_TYPE = "paysource";
	public static final String APP_NOTIFY = "a-setnotify";
	public static final String JSON_EVENT_STATISTICS = "events";
	public static final String JSON_EVENTS_TYPE = "type";
	public static final String JSON_EVENTS_EVENT_ID = "id";
	public static final String GEO_CHAT_ACTION_DATING_USER = "user_dating";
	/**
	 * Complaint category number and comment for complain; the comment key is only sent when the
	 * text is non-blank after trimming.
	 */
	public static final String JSON_CO = "co";
	public static final String JSON_COMM = "comm";
	public static final String GEO_CHAT_ACTION_SET_AVATAR = "user_ava";
	public static final String GEO_CHAT_ACTION_LEAVE_CHAT = "chat_leave";
	/**
	 * requestPaymentWithCreditCard sends exactly one of this flag and JSON_USE_RECURRENT_PAYMENT,
	 * each with value "1".
	 */
	public static final String JSON_ONLY_BILL = "only_bill";
	public static final String GEO_CHAT_ACTION_MARK_ALL_READED = "chat_seen";
	public static final String JSON_USE_RECURRENT_PAYMENT = "userec";
	public static final String JSON_MSG = "msg";
	public static final String JSON_NUM = "num";
	public static final String JSON_OFFSET = "offset";
	public static final String JSON_LIMIT = "limit";
	/**
	 * markAllMessagesAsReaded uses srd for the partner login, sendMessage uses snd for the
	 * recipient, and mid is only added when the message id is positive.
	 */
	public static final String JSON_SRD = "srd";
	public static final String JSON_SND = "snd";
	public static final String JSON_MID = "mid";
	public static final String JSON_TIME = "time";
	/**
	 * Page number: loadPeopleNearMe always sends 0, while loadSympathy and
	 * getVideoStreamingChannelList pass the caller's page.
	 */
	public static final String JSON_P = "p";
	public static final String JSON_SEX_PREF = "looksex";
	public static final String JSON_PURPOSE = "purp";
	public static final String JSON_DEVICE_ID = "device_id";
	/**
	 * The captcha image and token keys always go out together; sendMessage adds them only when the
	 * token is non-empty, createNewUser whenever the token is non-null.
	 */
	public static final String JSON_CAPTCHA_IMAGE = "cappic";
	public static final String JSON_CAPTCHA_TOKEN = "capserv";
	public static final String JSON_NICKNAME = "name";
	public static final String JSON_NEW_FACE = "newface";
	public static final String JSON_ONLINE = "online";
	public static final String JSON_ERROR = "error";
	public static final String JSON_COUNTRY = "country";
	public static final String JSON_REGION = "region";
	public static final String JSON_CITY = "city";
	public static final String JSON_DETAIL = "detail";
	public static final String JSON_DATA = "data";
	public static final String GEO_CHAT_ACTION_SEND_MESSAGE = "msg_new";
	public static final String GEO_CHAT_ACTION_GET_MESSAGES = "msg_get";
	public static final String GEO_CHAT_ACTION_GET_CHAT_LIST = "chat_list";
	public static final String GEO_CHAT_ACTION_EDIT_CHAT = "chat_edit";
	public static final String GEO_CHAT_ACTION_CREATE_CHAT = "chat_create";
	/**
	 * Key that selects the operation on URL_GEO_CHAT_API; every geo chat method sets it first.
	 */
	public static final String PARAM_GEO_ACTION = "act";
	public static final String GEO_CHAT_ACTION_GET_USER_PROFILE = "user_profile";
	public static final String GEO_CHAT_ACTION_SET_MODERATOR = "moder_set";
	public static final String GEO_CHAT_REGISTER_AFTER_INVITE = "chat_subscr";
	public static final String JSON_ATTACH_IMAGE_ID = "image";
	public static final String JSON_ATTACH_STICKER_ID = "stick";
	
	/**
	 * Same text as JSON_GEO_CHAT_ID_SEND_TO; the invite methods use this constant and
	 * sendGeoChatMessage uses the other.
	 */
	public static final String JSON_INVITE_GEO_CHAT_INVITE_TO_ID = "chat_id_to";
	public static final String JSON_INVITE_GEO_CHAT_INVITED_USER_ID = "user_id";
	public static final String JSON_INVITE_GC_INVITED_USER_LOGIN = "login";
	/**
	 * Same text as JSON_GEO_CHAT_ID, which the other geo chat methods use for the chat the action
	 * applies to.
	 */
	public static final String JSON_INVITE_GEO_CHAT_CURRENT_CHAT_ID = "chat_id";
	
	public static final String JSON_GEO_CHAT_CREATE_TITLE = "title";
	public static final String JSON_GEO_CHAT_CREATE_IS_PRIVATE = "private";
	/**
	 * createGeoChat sends the caller's color index plus one, so index 0 goes out as 1.
	 */
	public static final String JSON_GEO_CHAT_CREATE_COLOR_ID = "color_id";
	public static final String JSON_GEO_CHAT_CREATE_COVER_ID = "cover_id";
	/**
	 * Only sent when no custom cover id is given, so a cover id above zero always takes precedence
	 * over this background id.
	 */
	public static final String JSON_GEO_CHAT_CREATE_SYSTEM_COVER_ID = "background_id";
	public static final String JSON_FRIENDS_GEO_CHAT_ID = "chatid";
	public static final String JSON_GEO_CHAT_TYPE = "type";
	public static final String JSON_GEO_CHAT_ID_SEND_TO = "chat_id_to";
	public static final String JSON_GEO_MESSAGE = "msg";
	public static final String JSON_GEO_CHAT_X = "x";
	public static final String JSON_GEO_CHAT_Y = "y";
	public static final String JSON_GEO_CHAT_ID = "chat_id";
	public static final String JSON_GEO_CHAT_OFFSET = "offset";
	public static final String JSON_GEO_CHAT_LIMIT = "limit";
	public static final String JSON_GEO_USER_ID = "user_id";
	public static final String JSON_GEO_MODERATOR_PERMISSION = "permission";
	public static final String JSON_GEO_AVA_ID = "ava_id";
	/**
	 * Optional: registerInGeoChatAfterInvite adds it only when the checksum string is non-null and
	 * non-empty.
	 */
	public static final String JSON_GEO_CHAT_CS = "csum";
	public static final String JSON_KARMA_UNIT = "unit";
	
	/**
	 * newPassword puts the same password into both passnew1 and passnew2.
	 */
	public static final String JSON_PASSWORD2 = "passnew2";
	public static final String JSON_PASSWORD1 = "passnew1";
	/**
	 * JSON_PHONE, JSON_PHONE_NUMBER and JSON_FRIENDS_OWN_PHONE all hold the same key text.
	 */
	public static final String JSON_PHONE = "phone";
	public static final String JSON_PHONE_NUMBER = "phone";

	public static final String JSON_CODE = "code";
	public static final String JSON_PASSWORD = "password";
	public static final String JSON_LOGIN = "login";
	public static final String JSON_TOKEN = "token";
	public static final String JSON_ERR_NO = "errno";
	public static final String JSON_CROSS = "cross";
	/**
	 * Selectors on URL_MAPI: gcl with a contact list type, gui with a login, gmh with the login
	 * whose message history is wanted.
	 */
	public static final String JSON_GCL = "gcl";
	public static final String JSON_GUI = "gui";
	public static final String JSON_GMH = "gmh";
	public static final String JSON_GMAP = "gmap";
	public static final String JSON_BAGE = "bage";
	public static final String JSON_TAGE = "tage";
	public static final String JSON_SPOL = "spol";
	/**
	 * JSON_POL and JSON_SEX are the same key; createGeoChat uses the former, the profile and
	 * search requests the latter.
	 */
	public static final String JSON_POL = "pol";
	public static final String JSON_FOTO = "foto";
	public static final String JSON_ELITE = "elite";
	
	public static final String JSON_MORE = "more";
	public static final String JSON_USER_STATUS = "status";

	public static final String JSON_INFO = "info";
	public static final String JSON_SEX = "pol";
	public static final String JSON_PIN = "pin";
	
	/**
	 * authUser sends it with value "1" only when isQIP is true.
	 */
	public static final String JSON_QIP = "qip";
	public static final String JSON_CAMPAIGN = "campaign";
	/**
	 * Filled from a parsed Date: year as getYear() + 1900, month as getMonth() + 1 (1-based) and
	 * day of month from getDate().
	 */
	public static final String JSON_BIRTH_YEAR = "byear";
	public static final String JSON_BIRTH_MONTH = "bmonth";
	public static final String JSON_BIRTH_DAY = "bday";
	public static int PAYMENT_SYSTEM_ALL = 1;
	public static int PAYMENT_SYSTEM_GP_AND_MK = 2;
	public static int PAYMENT_SYSTEM_MK_AND_CC = 3;
	
	public static final String JSON_GIFT_TYPE = "type";
	public static final String JSON_GIFT_GROUP_ID = "group_id";
	public static final String JSON_GIFT_PRIVATE = "private";
	public static final String JSON_GIFT_COMMENT = "comment";
	public static final String JSON_GIFT_ID = "id";
	
	public static final String JSON_AFFILIATE_ID = "affiliate_id";
	public static final String JSON_AFFILIATE_TRACK = "affiliate_track";
	/**
	 * createNewUser always sends this with LPApplication.getInstance().GAID, whatever that field
	 * holds at the time.
	 */
	public static final String JSON_GAID = "gaid";
	
	public static final String JSON_RESTRICTED_GEO_CHAT_ID = "id";

	public static final String JSON_STICKER_SET_ID = "id";
	public static final String JSON_STICKER_SET_COST = "sticker_cost";
	public static final String JSON_STREAM_GIFT_ID = "id";
	public static final String JSON_STREAM_GIFT_COST = "donate_cost";

	public static final String JSON_STREAMING_CHANEL_ID = "translation";
	public static final String JSON_STREAMING_CHANEL_TYPE = "type";
	public static final String JSON_STREAMING_AGORA_UID = "agora_uid";
	public static final String JSON_STREAMING_USER_STAT_DONATORS = "sumlist";
	public static final String JSON_STREAMING_USER_STAT_VIEWERS = "subscribelist";
	public static final String JSON_STREAMING_TOP_STREAMERS_RICH = "topsum";
	public static final String JSON_STREAMING_TOP_STREAMERS_POPULAR = "toplike";
	public static final String JSON_STREAMING_TOP_STREAMERS_GENEROUS = "topsubscribe";
	public static final String JSON_STREAMING_FAVORITE_ADD = "add";
	public static final String JSON_STREAMING_FAVORITE_DELETE = "del";
	public static final String JSON_STREAMING_CO_STREAMING_SELECT = "select";
	public static final String JSON_STREAMING_CO_STREAMING_UNSELECT = "unselect";
	public static final String JSON_STREAMING_CO_STREAMING_ADD = "add";
	public static final String JSON_STREAMING_CO_STREAMING_UPDATE = "update";
	public static final String JSON_STREAMING_CO_STREAMING_DELETE = "del";
	public static final String JSON_STREAMING_LIKE_COUNT = "like";
	public static final String JSON_STREAMING_AUDIO = "audio";
	public static final String JSON_STREAM_LABEL = "label";
	public static final String JSON_GO_TRENDS_IMAGE_ID = "image";
	public static final String JSON_GO_TRENDS_NOTICE = "notice";
	public static final String JSON_STREAM_FAVORITE = "ownlist";

	/**
	 * Carries a CRC32 checksum written as an unsigned decimal (0 to 4294967295) of request fields
	 * joined to a fixed suffix; newPassword, sendMessage, deleteAccount, authUser and
	 * createNewUser each compute it from different fields.
	 */
	public static final String JSON_IPHONE = "iphone";
	public static final String JSON_GALLERY = "gallery";
	
	public static final String JSON_REQUEST_PAYMENT_AMOUNT = "amount";
	public static final String JSON_APPSFLYER_ID = "appsfid";
	public static final String JSON_CURRENCY = "currency";
	public static final String JSON_PRICE = "price";
	public static final String JSON_GOOGLE_SKU_ID = "product";
	public static final String JSON_GOOGLE_PURCHASE_TOKEN = "token";
	public static final String JSON_GALLERY_ITEM_COUNT = "item";
	public static final String JSON_SERVICE = "service";
	public static final String JSON_STAT_TRACK = "track";
	public static final String JSON_PSR = "psr";
	public static final String JSON_UNSUBSCRIBE_PREMIUM_ACTION_TYPE = "eliteunsubscribe";
	public static final String JSON_UNSUBSCRIBE_PREMIUM_SERVICE_TYPE = "srv";
	
	/**
	 * sendAPIToken sends these six keys; sig is the md5 of the other values plus a secret string
	 * resource.
	 */
	public static final String JSON_API_TOKEN_APP_VERSION = "ver";
	public static final String JSON_API_TOKEN_OS = "os";
	public static final String JSON_API_TOKEN_API_VERSION = "api";
	public static final String JSON_API_TOKEN_TIME = "time";
	public static final String JSON_API_TOKEN_SCHEME = "scheme";
	public static final String JSON_API_TOKEN_SIGNATURE = "sig";
	/**
	 * The same key also carries a random long that httpRequestWrapper appends to every request
	 * that goes through it.
	 */
	public static final String JSON_API_TOKEN = "api_token";
	
	public static final String JSON_APPROVE = "approve";
	public static final String JSON_DELETED = "deleted";
	
	public static final String LOCATION_FILTER_TYPE = "type";
	public static final String LOCATION_SUGGESTION = "name";
	
	public static final String JSON_FRIENDS_OWN_PHONE = "phone";
	public static final String JSON_FRIENDS_PHONE_DATA = "list";
	public static final String JSON_VOTE_RATING = "rating";
	public static final String JSON_VOTE_COMMENT = "comment";
	
	public static final String JSON_LIKES = "likes";
	public static final String JSON_LIKES_PHOTO_NUM = "num";
	
	public static final String JSON_DIR = "dir";
	public static final String JSON_INVISIBLE = "enable";
	
	private static final String TAG = AccountService.class.getSimpleName();
	
	/**
	 * Supplies the random api_token value, drawn fresh for each wrapped request.
	 */
	private Random randomNumber = new Random();
/**
 * url-s for requests to server
 */
	public static final String URL_VIDEO_STREAMING_START = "a-translationinit";
	/**
	 * Video streaming endpoints; the status and like endpoints are chosen in
	 * getVideoStreamingStatus by whether isLiked is positive.
	 */
	public static final String URL_VIDEO_STREAMING_STOP = "a-translationclose";
	public static final String URL_VIDEO_STREAMING_HIDE_VIDEO = "a-translationaudio";
	public static final String URL_VIDEO_STREAMING_GET_STATUS = "a-translationstatus";
	public static final String URL_VIDEO_STREAMING_SEARCH = "a-searchtrn";
	public static final String URL_VIDEO_STREAMING_STATUS_UPDATE = "a-translationupdate";
	public static final String URL_VIDEO_STREAMING_SUBSCRIBE = "a-translationsubscribe";
	public static final String URL_VIDEO_STREAMING_UNSUBSCRIBE = "a-translationunsubscribe";
	public static final String URL_VIDEO_STREAMING_USER_STATS = "a-translationcurrlist";
	public static final String URL_VIDEO_STREAMING_TOP_STREAMERS = "a-translationtoplist";
	public static final String URL_VIDEO_STREAMING_GET_STATUS_LIKE = "a-translationlike";
	public static final String URL_VIDEO_STREAMING_FAVORITES = "a-showfavorites";
	public static final String URL_VIDEO_STREAMING_CO_STREAM_SLAVE = "a-translationpartner";
	public static final String URL_VIDEO_STREAMING_CO_STREAM_MASTER = "a-translationowner";
	/**
	 * URL_VIDEO_CALL handles call, answer, close, update and grade through the act key;
	 * URL_VIDEO_CALL_MANAGE only toggles whether calls are received.
	 */
	public static final String URL_VIDEO_CALL = "a-videocall";
	public static final String URL_VIDEO_CALL_MANAGE = "a-calloffer";
	
	public static final String JSON_VIDEO_CALL_LOGIN = "login";
	private static final String URL_SEND_GO_TREND_PHOTO = "a-upnotify";
	
	
	/**
	 * The request and answer values are both "call", so requestVideoCall and answerVideoCall send
	 * the same act value and differ only in the login passed.
	 */
	public static final String JSON_VIDEO_PARAM_REQUEST_CALL = "call";
	public static final String JSON_VIDEO_PARAM_ANSWER_CALL = "call";
	public static final String JSON_VIDEO_PARAM_CALLER_END_CALL = "close";
	public static final String JSON_VIDEO_PARAM_ANSWERED_END_CALL = "close";
	public static final String JSON_VIDEO_PARAM_UPDATE_CALL= "update";
	public static final String JSON_VIDEO_PARAM_RATE_CALL= "grade";
	public static final String JSON_VIDEO_CALL_ACTION = "act";
	public static final String JSON_VIDEO_CALL_DURATION = "time";
	public static final String JSON_VIDEO_CALL_RATING = "rating";
	public static final String JSON_VIDEO_CALL_RATE_ID = "arch_id";
	public static final String JSON_VIDEO_CALL_CALL_OFFER_ADD = "add";
	public static final String JSON_VIDEO_CALL_CALL_OFFER_DEL = "del";
	public static final String JSON_VIDEO_CALL_RECIEVE_CALL_ENABLED = "agree";
	public static final String JSON_VIDEO_CALL_RECIEVE_CALL_DISABLED = "taboo";
	
	/**
	 * Relative paths that httpRequestWrapper appends to LPApplication.BASE_SERVER_API_URL
	 * unchanged; the only ones extended in this class are URL_MAP_POS (formatted) and
	 * URL_EDIT_BLOCK (block name and query appended).
	 */
	private static final String URL_SEARCH = "a-search?";
	private static final String URL_MOUNT_PROF = "a-mountprof?";
	private static final String URL_MAPI = "a-mapi/?";
	private static final String URL_NEW_PASS = "a-editpass/?";
	private static final String URL_AUTH_USER = "a-logon?";
	private static final String URL_API_TOKEN_AUTH = "a-appauth?";
	private static final String URL_GET_LOCATION_LIST = "a-geo?";
	private static final String URL_GALLERY = "a-swgallery";
	private static final String URL_GALLERY_NEW = "a-gallery";
	private static final String URL_COMPLAIN = "a-comp?";
	private static final String URL_STATISTICS = "a-statistics?";
	private static final String URL_LIKES = "a-likes?";
	private static final String URL_INVISIBLE = "a-invisible?";
	private static final String URL_SEND_FRIENDS_PHONES_LIST = "a-phinvite?";
	private static final String URL_SEND_SMS = "a-live_sms?";
	private static final String URL_SEND_SEND_PHONES_LIST = "a-phbsend?";
	private static final String URL_SEND_IMPORT_PHONES_LIST = "a-phbimport?";
	private static final String URL_DOM2_PROMO = "a-dom2promo?";
	private static final String URL_REMIND = "a-reminder/?";
	private static final String URL_REGISTER = "a-register?";
	private static final String URL_REGISTER_APNS = "a-iphonereg?";
	private static final String URL_INIT_USER = "a-myprofile"; // profile data of the current user
	private static final String URL_APP_VOTE = "a-review?";
	/**
	 * Filled by String.format with longs, e.g. x 37617 and y 55755 give
	 * "a-mappos/x-37617/y-55755".
	 */
	private static final String URL_MAP_POS = "a-mappos/x-%d/y-%d";
	private static final String URL_LOOK = "a-look?";
	private static final String URL_LOAD_USER_ALL_ALBUM = "a-myfoto"; //  Get all the photo from all the user albums
	private static final String URL_DELETE_PHOTO_FROM_ALBUM = "a-delfoto_s?";
	private static final String URL_LOAD_USER_ALBUM = "a-myfoto?";
	private static final String URL_HIDE_PHOTO = "a-hidefoto?";
	private static final String URL_LOAD_USER_MAIN_ALBUM = "a-myalbum"; // Loads the main album
	/**
	 * Callers append a block name and "?", e.g. "main" gives "a-edit/prof-main?"; editBlock and
	 * editSettingsBlock also append their own query text.
	 */
	private static final String URL_EDIT_BLOCK = "a-edit/prof-";
	private static final String URL_SWITCH_ENABLE_BLOCK = "a-myprofile/disable-value/prof-";
	/**
	 * Several album and profile constants share one path ("a-photo?" or "a-showalbum?"); the
	 * request they make differs only in the parameters.
	 */
	private static final String URL_LOAD_OTHERUSER_ALBUM = "a-photo?";
	private static final String URL_LOAD_OTHERUSER_ALL_ALBUM = "a-photo?";
	private static final String URL_LOAD_OTHERUSER_MAIN_ALBUM = "a-showalbum?";
	private static final String URL_LOAD_OTHER_USER_ALBUM = "a-photo?";
	private static final String URL_OTHER_USER_MAIN_ALBUM = "a-showalbum?";
	/**
	 * The two payment paths differ only in this constant; the parameter building is in the two
	 * requestPayment methods.
	 */
	private static final String URL_REQUEST_PHONE_PAYMENT = "a-payment/paysys-micropay?";
	private static final String URL_MAPI_PAYMENT = "a-mapi_payment?";
	private static final String URL_DELETE_ACCOUNT = "a-accdelreq?";
	private static final String URL_OTHER_USER_PROFILE = "a-page?";
	private static final String URL_REQUEST_CREDIT_CARD_PAYMENT = "a-payment/paysys-oplatacom?";
	private static final String URL_SET_AVATAR = "a-mainfoto?";
	private static final String URL_SET_SET_THUMBNAIL = "a-tumb?";
	private static final String URL_EDIT_STATUS = "a-status?";
	private static final String URL_ADD_PHOTO_TO_ALBUM = "a-addfoto_s?";
	private static final String URL_ADD_PHOTO_TO_MAIN_ALBUM = "a-addfoto";
	private static final String URL_DELETE_PHOTO_FROM_MAIN_ALBUM = "a-delfoto?";
	private static final String URL_CONST_DICTIONARY = "a-mapi_const?";
	private static final String URL_REQUEST_FREE_PREMIUM = "a-bonuselite?";
	private static final String URL_LOGOUT = "a-logout/";
	/**
	 * initProfile's endpoint; it has no trailing "?".
	 */
	private static final String URL_PROFILE = "a-mapi_init";
	private static final String URL_EVENTS = "a-events?";
	private static final String URL_MAPI_SERVICE = "a-mapi_service?";
	private static final String URL_GIFT_LIST = "a-giftcat?";
	private static final String URL_GEO_CHAT_API = "a-gchat?";
	private static final String URL_GEO_CHAT_AUTH_USER = "a-logonchat?";
	/**
	 * Object used for synchronization on write to {@link SharedPreferences} when
	 * accessed by different {@link AsyncTask}
	 */
	public static Object statWriteLock = new Object();

	/**
	 * Cached current user. getUser replaces it with the newest stored row or a blank User("");
	 * initUser, editMainBlock, editBlock and editSettingsBlock read this field directly instead of
	 * calling getUser, so it must already be set for them.
	 */
	public User mUser;
	/**
	 * Created on first getHttpUtil call; addPhotoUserAlbum reads this field directly rather than
	 * through getHttpUtil.
	 */
	private HttpUtil mHttp;

	/**
	 * Created together with mHttp in getHttpUtil, so it stays null until the first request has
	 * gone out.
	 */
	private InternetStatus mInternetStatus;
	/**
	 * Set while initUser waits for the profile request; a second initUser that sees it set skips
	 * the request and returns the placeholder LPResponse(0, "", "").
	 */
	private AtomicBoolean getUserInProgress = new AtomicBoolean(false);
	
	/**
	 * Static guard for connectionGone: once true, later connection losses return at once. Nothing
	 * in this class resets it to false.
	 */
	public static boolean noInternetStubAlreadyShown=false;

    /**
     * Filled by the inject call in the constructor; createNewUser and sendAPIToken store the
     * server's sid token through it.
     */
    @Inject
    public RegistrationRepository registrationRepository;
	/**
	 * Injection runs during construction so registrationRepository is ready before any request
	 * method can store a token.
	 */
	public AccountService() {
		super();
		LPApplication.getInstance().getAppComponent().inject(this);
	}
/**
 * Returns the shared {@link HttpUtil}, creating it on first use together with the listener
 * that handles re-authorization, lost connection, server maintenance and server warnings
 * @return httpUtil
 */
	public synchronized HttpUtil getHttpUtil() {
		// Only the first call builds the client and mInternetStatus; the method is synchronized so
		// two threads cannot each create one.
		if (mHttp == null) {
			mHttp = new HttpUtil(new HttpUtil.HttpStateListener() {
				@Override
				public synchronized boolean reAuth() {
					Log.d(TAG, "about to call reAuth()");
					LPResponse response = LPApplication.getInstance().getAccountService().authUser(Settings.getLastUserLogin(), Settings.getLastUserPassword(), false, false, false, true);
					if (!response.ok) {
						// Clears the saved credentials on a blocked or auth-required error, so a
						// later reAuth hits authUser's empty-login check and sends no request.
						if (response.errno == LPResponse.MAPI_AUTH_BLOCKED || response.errno == LPResponse.AUTH_REQUIRED) {
							Settings.setLastUserLogin("");
							Settings.setLastUserPassword("");
						}
						if (LPApplication.getInstance().getUserHomeActivity() != null) {
							LPApplication.getInstance().getUserHomeActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An AsyncTask may only execute once, so the logout task is
									// started only when it exists and is neither running nor
									// finished.
									if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().logoutTask != null &&
											UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.RUNNING && UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.FINISHED) {
										UserHomeActivity.getInstance().logoutTask.executeInThreadPool();
									}
								}
							});
						} else {
							// Without a home activity nothing can run the logout task, so the app
							// shows an error toast and exits.
							quitApp();
						}
						return true;
					}
					return false;
				}

				@Override
				public boolean sendAPIToken() {
					Log.d(TAG, "about to call getAPIToken()");
					// Refreshes the API token through sendAPIToken, which also stores the returned
					// sid; HttpUtil only receives whether it succeeded.
					LPResponse response = LPApplication.getInstance().getAccountService().sendAPIToken();
					return response.ok;
				}
				
				@Override
				public synchronized void connectionGone() {
					Log.d(TAG, "about to call connectionGone()");
					// The flag is set before the activity check, so even when the check returns
					// early the stub will not be considered again.
					if (noInternetStubAlreadyShown) {
						return;
					}
					noInternetStubAlreadyShown = true; 
					try {
						ActivityManager am = (ActivityManager) LPApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
						// Asks for the single top task to avoid stacking a second
						// NoConnectionActivity. Any failure here, such as an empty task list
						// making get(0) throw, is swallowed and the activity is started anyway.
						List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
						Log.d("topActivity", "CURRENT Activity ::"
								+ taskInfo.get(0).topActivity.getClassName() + " NoConnectionActivity.class.getSimpleName():" + NoConnectionActivity.class.getCanonicalName());		
						if(NoConnectionActivity.class.getCanonicalName().equals(taskInfo.get(0).topActivity.getClassName())){
							return;
						}		
					} catch (Exception e) {
					}

					Intent intent = new Intent(LPApplication.getInstance(), NoConnectionActivity.class);
					// The activity is started from the application context rather than an
					// activity, which requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LPApplication.getInstance().startActivity(intent);
				}
				
				@Override
				public void worksOnServerStub() {
					Log.d(TAG, "about to call worksOnServerStub()");
					// Pending calls are cancelled first so their responses do not arrive after the
					// app has switched to the maintenance screen.
					cancelAllHttpRequests();
					// The status check makes the switch happen once: later calls still cancel
					// requests but do not start WorksOnServerStub again.
					if (LPApplication.getInstance().getApplicationStatus() != LPApplication.APP_STATUS_STUB) {
						LPApplication.getInstance().setApplicationStatus(LPApplication.APP_STATUS_STUB);
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(LPApplication.getInstance(), WorksOnServerStub.class);
								// CLEAR_TASK removes the existing activity stack so the user
								// cannot navigate back into screens that need the server.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								LPApplication.getInstance().startActivity(intent);
							}
						});
					}
				}
				
				@Override
				public void quitApp() {
					LPApplication.getInstance().showToast(LPApplication.getInstance().getResources().getString(R.string.err_internet_failed) + " " + LPApplication.getInstance().getResources().getString(R.string.err_please_restart_app), Toast.LENGTH_LONG);
					Handler handler = new Handler(Looper.getMainLooper());
					// The 3000 ms delay leaves the long toast visible before the home activity is
					// finished or, without one, the process exits with System.exit(0).
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (LPApplication.getInstance().getUserHomeActivity() != null) {
								LPApplication.getInstance().getUserHomeActivity().finish();
							} else {
								System.exit(0);
							}
						}
					}, 3000);
				}

				@Override
				public void devServerError() {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							LPApplication.getInstance().showToast("Developer server server does not respond, so reset base URL to default", Toast.LENGTH_LONG);
							if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().logoutTask != null &&
									UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.RUNNING && UserHomeActivity.getInstance().logoutTask.getStatus() != AsyncTask.Status.FINISHED) {
								UserHomeActivity.getInstance().logoutTask.executeInThreadPool();
							}
						}
					});
				}

				@Override
				public void showServerWarning(final String warningString) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							LPApplication.getInstance().showToast(warningString, Toast.LENGTH_LONG);
						}
					});
				}
			});
			mInternetStatus = new InternetStatus(LPApplication.getInstance());
		}
		return mHttp;
	}
	/**
	 * Method used to cancel all pending requests 
	 */

	public void cancelAllHttpRequests() {
		// Cancels every queued and running call on the shared client's dispatcher, not only those
		// started through this class.
		LPApplication.getHttpClient().dispatcher().cancelAll();
	}
	/**
	 * Wrapper method that allows to make an http request to the server through the {@link HttpUtil} class
	 * Method accepts the relative URL address, the request parameters and the silent flag
	 * @param url - address where to send request
	 * @param nameValuePairs - list of parameters for this request
	 * @param silent - silent flag passed to {@link HttpUtil}
	 * @return object of {@link LPResponse} class; if the request is successfully server response is stored in strServerResponse field of that class
	 */
	
	public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> nameValuePairs, boolean silent) {
		// Shortcut with no default error string (resource id 0) and an empty request method.
		return httpRequestWrapper(url, nameValuePairs, 0, silent);
	}
	
	public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> nameValuePairs, int defaultErrorStringResId, boolean silent) {
		return httpRequestWrapper(url, nameValuePairs, defaultErrorStringResId, silent, "");
	}
	
	/**
	 * Adds the api_token entry to the caller's list, so reusing one list for two calls leaves two
	 * api_token entries in it; a null list is replaced by a new one. The method string ("", "lo",
	 * "ra", "get") is passed to HttpUtil unchanged.
	 */
	public LPResponse httpRequestWrapper(String url, ArrayList<NameValuePair> nameValuePairs, int defaultErrorStringResId, boolean silent, String method) {
		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<>();
		}
		nameValuePairs.add(new BasicNameValuePair(JSON_API_TOKEN, String.valueOf(randomNumber.nextLong())));

		return getHttpUtil().httpRequestWrapper(LPApplication.BASE_SERVER_API_URL + url, nameValuePairs, 0, defaultErrorStringResId, silent, method);
	}
	/**
	 * This method sends a request to the given absolute url with the GET method, without adding the API token
	 * @param url
	 * @return {@link LPResponse}
	 */

	public LPResponse httpRequestWrapperFreeRequest(String url, ArrayList<NameValuePair> nameValuePairs, boolean silent) {
		// Unlike the other wrappers, the URL is not prefixed with the base API URL and no
		// api_token is appended; it always uses the "get" method and no default error string.
		return getHttpUtil().httpRequestWrapper(url, nameValuePairs, 0, 0,  silent, "get");
	}
/**
 * This method sends a password reminder request for the given login. Method returns object of {@link LPResponse} class
 * @param login - login of user
 * @return {@link LPResponse}
 */
	public LPResponse remindPassword(String login) {
		// The reminder request uses err_remind as its default error text.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, login));
		return httpRequestWrapper(URL_REMIND, nameValuePairs, R.string.err_remind, false);
	}
/**
 * This method is used to send the rating and the review of the app
 * @param rating
 * @param comment
 * @return  {@link LPResponse}
 */
	public LPResponse voteApp(int rating, String comment) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_VOTE_RATING, String.valueOf(rating)));
		nameValuePairs.add(new BasicNameValuePair(JSON_VOTE_COMMENT, comment));
		// Reuses err_remind as the default error text, as remindPassword does.
		return httpRequestWrapper(URL_APP_VOTE, nameValuePairs, R.string.err_remind, false);
	}
	/**
	 * This method sends the login together with the code received for password recovery to the logon request
	 * @param login
	 * @param code
	 * @return  {@link LPResponse} contain status of operation
	 */

	public LPResponse remindPassword(String login, String code) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, login));
		nameValuePairs.add(new BasicNameValuePair(JSON_CODE, code));
		// Posts the login and recovery code to the logon path, so a valid code acts as a login; no
		// default error string is given.
		return httpRequestWrapper(URL_AUTH_USER, nameValuePairs, false);
	}
	/**
	 * The method sets a new password for user
	 * @param login
	 * @param password
	 * @param captchaToken
	 * @return  {@link LPResponse} contain operation status 
	 */
	public LPResponse newPassword(String login, String password, String captchaToken) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_PASSWORD1, password));
		nameValuePairs.add(new BasicNameValuePair(JSON_PASSWORD2, password));
		// The checksum covers only the login and the fixed suffix, not the new password.
		CRC32 crc32 = new CRC32();
		crc32.update((login + ".reg-mediaphone").getBytes());
		nameValuePairs.add(new BasicNameValuePair(JSON_IPHONE, String.valueOf(crc32.getValue())));
		return httpRequestWrapper(URL_NEW_PASS, nameValuePairs, false);
	}
	/**
	 * This method requests information about the current user
	 *  @return  {@link LPResponse}
	 */

	public LPResponse getUserInfo() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_INFO, "1"));
		// Reuses the register endpoint; the info=1 flag makes it a read of the user's data rather
		// than a new registration.
		return httpRequestWrapper(URL_REGISTER, nameValuePairs, false);
	}
	/**
	 * This method is used to set 'Like' for user
	 * @param login
	 * @param likes
	 * @param num
	 * @return  {@link LPResponse} contain operation status 
	 */

	public LPResponse setLike(String login, int likes, int num) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, login));
		nameValuePairs.add(new BasicNameValuePair(JSON_LIKES, String.valueOf(likes)));
		nameValuePairs.add(new BasicNameValuePair(JSON_LIKES_PHOTO_NUM, String.valueOf(num)));
		return httpRequestWrapper(URL_LIKES, nameValuePairs, false);
	}
/**
 * This method is used to set user invisibility from other users
 * @param enable
 * @return {@link LPResponse} contain operation status 
 */
	public LPResponse setInvisible(boolean enable) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The boolean goes out as 1 or 0, not as "true" or "false".
		nameValuePairs.add(new BasicNameValuePair(JSON_INVISIBLE, String.valueOf(enable ? 1 : 0)));
		return httpRequestWrapper(URL_INVISIBLE, nameValuePairs, false);
	}
	
/**
 * This method is used to submit a complaint 
 * @param login
 * @param co
 * @param comm
 * @return {@link LPResponse} contain operation status 
 */
	public LPResponse complain(String login, int co, String comm) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, login));
		nameValuePairs.add(new BasicNameValuePair(JSON_CO, String.valueOf(co)));
		// A null, empty or whitespace-only comment is left out entirely rather than sent empty.
		if (comm != null && comm.trim().length() > 0) {
			nameValuePairs.add(new BasicNameValuePair(JSON_COMM, comm));
		}
		return httpRequestWrapper(URL_COMPLAIN, nameValuePairs, false);
	}

	/**
	 * This method is used to send user friends phone list to server
	 * @param list
	 * @return {@link LPResponse} contain operation status 
	 */
	public LPResponse sendFriendsPhonesList(String list) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_FRIENDS_PHONE_DATA, list));
		return httpRequestWrapper(URL_SEND_FRIENDS_PHONES_LIST, nameValuePairs, false);
	}
	/**
	 * Sends the given directory under the given parameter key to the mapi request
	 * @param dir
	 * @param key
	 * @return {@link LPResponse} contain operation status 
	 */
	public LPResponse moveToDir(String dir, String key) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The key is chosen by the caller, so the same method serves any URL_MAPI parameter that
		// takes a directory value.
		nameValuePairs.add(new BasicNameValuePair(key, dir));
		return httpRequestWrapper(URL_MAPI, nameValuePairs, false);
	}

	/**
	 * The caller's list may already carry a service entry; it is replaced rather than duplicated,
	 * so one list can be reused for several service types, although each call still adds another
	 * api_token. A null list is replaced by a new one.
	 */
	public LPResponse getServicesTypes(String serviceType, ArrayList<NameValuePair> nameValuePairs) {
		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		if (!LPApplication.getInstance().getValueFromNVP(nameValuePairs, JSON_SERVICE).isEmpty()) {
			LPApplication.getInstance().replaceValueFromNVP(nameValuePairs, JSON_SERVICE, serviceType);
		} else {
			nameValuePairs.add(new BasicNameValuePair(JSON_SERVICE, serviceType));
		}
		return httpRequestWrapper(URL_MAPI_PAYMENT, nameValuePairs, R.string.err_remind, false);
	}

	public LPResponse requestPaymentWithPhoneNumber(String phoneNumber, String amount, String serviceType, String track) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_PHONE_NUMBER, phoneNumber));
		nameValuePairs.add(new BasicNameValuePair(JSON_REQUEST_PAYMENT_AMOUNT, amount));
		// Service and track are only sent when non-empty; the psr value comes from the last
		// paysource notify stored by sendServerNotify or sendBotServerNotify.
		if (serviceType != null && !serviceType.isEmpty()) {
			if (!LPApplication.getInstance().getValueFromNVP(nameValuePairs, JSON_SERVICE).isEmpty()) {
				LPApplication.getInstance().replaceValueFromNVP(nameValuePairs, JSON_SERVICE, serviceType);
			} else {
				nameValuePairs.add(new BasicNameValuePair(JSON_SERVICE, serviceType));
			}
		}
		if (track != null && !track.isEmpty()) {
			nameValuePairs.add(new BasicNameValuePair(JSON_STAT_TRACK, track));
		}
		String pushCampaign = Settings.getLastNotifyType();
		if (pushCampaign != null && !pushCampaign.isEmpty()) {
			nameValuePairs.add(new BasicNameValuePair(JSON_PSR, pushCampaign));
		}
		LPResponse response = httpRequestWrapper(URL_REQUEST_PHONE_PAYMENT, nameValuePairs, R.string.err_market_error, false);
		return response;
	}

	/**
	 * Builds the same optional service, psr and track parameters as the phone payment, then adds
	 * either the recurrent flag or the one-time bill flag.
	 */
	public LPResponse requestPaymentWithCreditCard(String amount, String serviceType, String track, boolean isRecurrentPayment) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_REQUEST_PAYMENT_AMOUNT, amount));
		if (serviceType != null && !serviceType.isEmpty()) {
			if (!LPApplication.getInstance().getValueFromNVP(nameValuePairs, JSON_SERVICE).isEmpty()) {
				LPApplication.getInstance().replaceValueFromNVP(nameValuePairs, JSON_SERVICE, serviceType);
			} else {
				nameValuePairs.add(new BasicNameValuePair(JSON_SERVICE, serviceType));
			}
		}
		String pushCampaign = Settings.getLastNotifyType();
		if (pushCampaign != null && !pushCampaign.isEmpty()) {
			nameValuePairs.add(new BasicNameValuePair(JSON_PSR, pushCampaign));
		}
		if (track != null && !track.isEmpty()){
			nameValuePairs.add(new BasicNameValuePair(JSON_STAT_TRACK, track));
		}
		if (isRecurrentPayment) {
			nameValuePairs.add(new BasicNameValuePair(JSON_USE_RECURRENT_PAYMENT, "1"));
		} else {
			nameValuePairs.add(new BasicNameValuePair(JSON_ONLY_BILL, "1"));
		}
		Log.v("TEST", "PURCHASE params:" + nameValuePairs);
		LPResponse response = httpRequestWrapper(URL_REQUEST_CREDIT_CARD_PAYMENT, nameValuePairs, R.string.err_market_error, false);
		Log.v("TEST", "PURCHASE response:" + response.strServerResponse);
		return response;
	}
	/**
	 * The method returns a list of the gifts of the user
	 * @param login
	 * @param offset
	 * @param limit
	 * @return {@link LPResponse} contain operation status 
	 */
	public  LPResponse getUserGiftList(String login, int offset, int limit)
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, login));
		// Type 0 is always sent; offset and limit page through the list.
		nameValuePairs.add(new BasicNameValuePair(JSON_GIFT_TYPE, String.valueOf(0)));
		nameValuePairs.add(new BasicNameValuePair(JSON_OFFSET, String.valueOf(offset)));
		nameValuePairs.add(new BasicNameValuePair(JSON_LIMIT, String.valueOf(limit)));
		return httpRequestWrapper(URL_GIFT_LIST, nameValuePairs, false);	
	}
	
	public LPResponse sendPhoneForLive(String phone) {
		// A null code makes sendCodeForLive omit the pin, so this only submits the phone number.
		return sendCodeForLive(phone, null);
	}

	public LPResponse sendCodeForLive(String phone, String code) {
		// Normalizes the number before sending: "+89161234567" loses the plus and then its leading
		// 8 becomes 7, giving "79161234567". A number starting with 7 passes through unchanged.
		if (phone.startsWith("+")) {
			phone = phone.substring(1);
		}
		if (phone.startsWith("8")) {
			phone = phone.replaceFirst("8", "7");
		}

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_PHONE, phone));
		if (code != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_PIN, code));
		}
		LPResponse response = httpRequestWrapper(URL_SEND_SMS, nameValuePairs, false);
		// errno 0 or 4 marks the cached user as live; getUser may load the user from the database
		// or start a background refresh first.
		if (response.errno == 0 || response.errno == 4) {
			getUser().isLiveUser = true;
		}
		return response;
	}

	public LPResponse logoutUser() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The push token is sent only when the home activity exists and holds a non-empty token.
		if (UserHomeActivity.getInstance()!=null && UserHomeActivity.getInstance().pushRegistrationToken!=null && UserHomeActivity.getInstance().pushRegistrationToken.length()>0){
			nameValuePairs.add(new BasicNameValuePair(JSON_TOKEN, UserHomeActivity.getInstance().pushRegistrationToken));
		}
		// Sent silently with method "lo"; the cookies are cleared whatever the response, so the
		// local session ends even if the request fails.
		LPResponse lpResponse = httpRequestWrapper(URL_LOGOUT, nameValuePairs, 0, true, "lo");
		LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
		return lpResponse;
	}
/**
 * The method to update user location on server 
 * @param x  - longitude
 * @param y  - latitude
 * @return {@link LPResponse} contain operation status 
 */

	public LPResponse updateLocation(long x, long y) {
		Log.d(TAG, "about to update location on server to x " + x + ", y " + y);
		LPApplication.sendGoogleAnalyticsEvent("event", "application", "location", null);

		ArrayList<NameValuePair> nameValuePairs = null;
		// Coordinates travel in the path, not as parameters; the null list is replaced by the
		// wrapper so only api_token is attached.
		return httpRequestWrapper(String.format(URL_MAP_POS, x, y), nameValuePairs, false);
	}
/**
 * This method requests the profile of the current user and updates and saves the local user with it
 * @return {@link LPResponse} contain operation status 
 */
	public LPResponse initUser() {
		// Creates a blank user first so updateUserData has an object to fill even on the very
		// first login.
		if (mUser == null) {
			mUser = new User("");
		}
		LPResponse lpResponse = new LPResponse(0, "", "");
		if (!getUserInProgress.get()) {
			getUserInProgress.set(true);
			lpResponse = httpRequestWrapper(URL_INIT_USER, null, false);
			if (lpResponse.ok) {
				try {
					// On success the HTTP response is replaced by the LPResponse returned from
					// updateUserData, and the user is stored locally.
					lpResponse = mUser.updateUserData(new JSONObject(lpResponse.strServerResponse));
					mUser.saveUser();
				} catch (Exception e) {
					// Parsing or saving failed: the error, raw response, logout task status and
					// stack trace are sent as a Firebase event before a -1 response with
					// err_unknown is returned.
					Log.e(TAG, "", e);
					try {
						Bundle p = new Bundle();
						p.putString("error", e.toString());
						p.putString("response", lpResponse.strServerResponse);
						p.putString("logoutTask", UserHomeActivity.getInstance() != null ? String.valueOf(UserHomeActivity.getInstance().logoutTask.getStatus()) : null
						);
						p.putString("trace",LPApplication.getStackTraceAsString(e));
						LPApplication.sendFireBaseEvent("initUser 2", p);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The flag is cleared on this early return as well as at the end, so a failed
					// parse does not block later refreshes.
					getUserInProgress.set(false);
					return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_unknown), lpResponse.strServerResponse);
				}

			}
			getUserInProgress.set(false);
		}
		return lpResponse;
	}
/**
 * This method send request for user profile information
 * Method returns {@link LPResponse}
 * @return
 */
	public LPResponse initProfile() {
		// Returns the raw response without touching mUser; the caller does the parsing.
		return httpRequestWrapper(URL_PROFILE, null, false);
	}

/**
 * This method used to send private message to server
 * @param to - user login
 * @param message - {@link ChatMessage} object, that contain message text
 * @param captchaToken - token if captcha should be entered
 * @param captchaImage - data of captcha image
 * @return {@link LPResponse} contain operation status 
 */
	public LPResponse sendMessage(String to, ChatMessage message, String captchaToken, String captchaImage) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_SND, to));
		nameValuePairs.add(new BasicNameValuePair(JSON_MSG, message.message));
		// A positive mid is sent with the text; zero or negative ids are left out.
		if (message.mid > 0) {
			nameValuePairs.add(new BasicNameValuePair(JSON_MID, String.valueOf(message.mid)));
		}
		if (captchaToken != null && !captchaToken.isEmpty()) {
			nameValuePairs.add(new BasicNameValuePair(JSON_CAPTCHA_IMAGE, captchaImage));
			nameValuePairs.add(new BasicNameValuePair(JSON_CAPTCHA_TOKEN, captchaToken));
		}
		// Attachments are numbered from 1 in list order across both types: an image followed by a
		// sticker becomes image1 and stick2. Attachments of other types get no key and do not use
		// a number.
		if (message.attachList != null && message.attachList.size() > 0) {
			int attachNumber = 1;
			for (AbstractAttach attach : message.attachList) {
				if (attach instanceof ImageAttach) {
					nameValuePairs.add(new BasicNameValuePair(JSON_ATTACH_IMAGE_ID + attachNumber++, String.valueOf(((ImageAttach) attach).getUploadedPhotoId())));
				} else if (attach instanceof StickerAttach) {
					nameValuePairs.add(new BasicNameValuePair(JSON_ATTACH_STICKER_ID + attachNumber++, String.valueOf(((StickerAttach) attach).getStickerID())));
				}
			}
		}
		// For ad-supported messages a checksum of the message text and the fixed suffix is added
		// under JSON_IPHONE.
		if (message.adSupported) {
			CRC32 crc32 = new CRC32();
			crc32.update((message.message + ".reg-mediaphone").getBytes());
			nameValuePairs.add(new BasicNameValuePair(JSON_IPHONE, String.valueOf(crc32.getValue())));
		}
		return httpRequestWrapper(URL_MAPI, nameValuePairs, false);
	}
/**
 * This method marks all messages from the given user as read
 * @param login - user login
 * @return {@link LPResponse} contain operation status 
 */	
	
	public LPResponse markAllMessagesAsReaded(String login) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_SRD, login));
		return httpRequestWrapper(URL_MAPI, nameValuePairs, false);
	}
	/**
	 * This method uses to send request to server in order to get the message history with the given user.
	 * @param login - user login
	 * @param offset
	 * @param limit
	 * @return {@link LPResponse} contain operation status 
	 */
	public LPResponse loadMessages(String login, int offset, int limit) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_GMH, login));
		nameValuePairs.add(new BasicNameValuePair(JSON_OFFSET, String.valueOf(offset)));
		nameValuePairs.add(new BasicNameValuePair(JSON_LIMIT, String.valueOf(limit)));
		return httpRequestWrapper(URL_MAPI, nameValuePairs, false);
	}

	public LPResponse loadContacts(int type, int offset, int limit) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_GCL, String.valueOf(type)));
		nameValuePairs.add(new BasicNameValuePair(JSON_OFFSET, String.valueOf(offset)));
		nameValuePairs.add(new BasicNameValuePair(JSON_LIMIT, String.valueOf(limit)));
		// All contact and message listing calls share URL_MAPI and are told apart by which
		// selector key is present.
		return httpRequestWrapper(URL_MAPI, nameValuePairs, false);
	}

	public LPResponse loadContacts(String login) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_GUI, login));
		return httpRequestWrapper(URL_MAPI, nameValuePairs, false);
	}

	public LPResponse loadGallery() {
		return httpRequestWrapper(URL_GALLERY, null, false);
	}
	public LPResponse loadGalleryNew() {
		return httpRequestWrapper(URL_GALLERY_NEW, null, false);
	}

	public LPResponse loadPeopleNearMe(int ageFrom, int ageTo, int lookingFor, boolean onlyOnline) {
		// Fixed filters: page 0, map mode 1, no country, region or city (0), photo required (1),
		// new-face and elite filters off (0); the user's own sex is read through getUser().
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_P, String.valueOf(0)));
		nameValuePairs.add(new BasicNameValuePair(JSON_GMAP, String.valueOf(1)));
		nameValuePairs.add(new BasicNameValuePair(JSON_BAGE, String.valueOf(ageFrom)));
		nameValuePairs.add(new BasicNameValuePair(JSON_TAGE, String.valueOf(ageTo)));
		nameValuePairs.add(new BasicNameValuePair(JSON_SPOL, String.valueOf(lookingFor)));
		nameValuePairs.add(new BasicNameValuePair(JSON_SEX, String.valueOf(getUser().sexId)));
		nameValuePairs.add(new BasicNameValuePair(JSON_ONLINE, onlyOnline ? "1" : "0"));
		nameValuePairs.add(new BasicNameValuePair(JSON_COUNTRY, String.valueOf(0)));
		nameValuePairs.add(new BasicNameValuePair(JSON_REGION, String.valueOf(0)));
		nameValuePairs.add(new BasicNameValuePair(JSON_CITY, String.valueOf(0)));
		nameValuePairs.add(new BasicNameValuePair(JSON_FOTO, String.valueOf(1)));
		nameValuePairs.add(new BasicNameValuePair(JSON_NEW_FACE, String.valueOf(0)));
		nameValuePairs.add(new BasicNameValuePair(JSON_ELITE, String.valueOf(0)));
		return httpRequestWrapper(URL_SEARCH, nameValuePairs, false);
	}

	/**
	 * The caller's list is sent as is and gains an api_token entry.
	 */
	public LPResponse loadPeopleOther(ArrayList<NameValuePair> nameValuePairs) {
		return httpRequestWrapper(URL_SEARCH, nameValuePairs, false);
	}

	public LPResponse loadSympathy(int lastSeen, int p) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_TIME, String.valueOf(lastSeen)));
		nameValuePairs.add(new BasicNameValuePair(JSON_P, String.valueOf(p)));
		return httpRequestWrapper(URL_LOOK, nameValuePairs, false);
	}

	public LPResponse loadLocation(int type, String name) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(LOCATION_FILTER_TYPE, String.valueOf(type)));
		nameValuePairs.add(new BasicNameValuePair(LOCATION_SUGGESTION, name));
		return httpRequestWrapper(URL_GET_LOCATION_LIST, nameValuePairs, false);
	}
	
	public LPResponse loadDom2promo() {
		// Passes an empty list, so only api_token goes out.
		return httpRequestWrapper(URL_DOM2_PROMO, new ArrayList<NameValuePair>(), false);
	}
	
	/**
	 * This method uses to send request to server which status should be set
	 * @param status
	 * @return {@link LPResponse} contain operation status 
	 */
	public LPResponse updateStatus(String status) {
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_STATUS, status));
			LPResponse lpResponse = httpRequestWrapper(URL_EDIT_STATUS, nameValuePairs, false);
			// The local status changes only after the server accepts it; a rejected request
			// returns -1 with the server's error text.
			if (lpResponse.ok) {
				getUser().setStatus(status);
				return lpResponse;
			} else {
				return new LPResponse(-1, lpResponse.strErr.toString(), null);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return new LPResponse(-1, null, null);
	}
/**
 * This method used to send a request for removal of the account of the user
 * @return {@link LPResponse} contain operation status 
 */
	public LPResponse deleteAccount() {
		CRC32 crc32 = new CRC32();
		// The checksum is built from the current user's login, so getUser() must return a user
		// here.
		crc32.update((getUser().login + ".reg-mediaphone").getBytes());
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_IPHONE, String.valueOf(crc32.getValue())));
		return httpRequestWrapper(URL_DELETE_ACCOUNT, nameValuePairs, false);
	}
/**
 * Method used for user authorization 
 * Parameter skipAuthorization skips the request to the server
 * @param login
 * @param password
 * @param skipAuthorization
 * @param isQIP
 * @param mountProf
 * @param useApiToken
 * @return {@link LPResponse} contain operation status 
 */
	public LPResponse authUser(String login, String password, boolean skipAuthorization, boolean isQIP, boolean mountProf, boolean useApiToken) {
		// An empty login or password returns a default LPResponse at once with no request; reAuth
		// depends on this after it clears the saved credentials.
		if (login.length() == 0 || password.length() == 0) {
			return new LPResponse();
		}

		LPResponse lpResponse = new LPResponse(-1, null, null);

		JSONObject jsonObject = null;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, login));
		nameValuePairs.add(new BasicNameValuePair(JSON_PASSWORD, password));
        if (isQIP) {
        	nameValuePairs.add(new BasicNameValuePair(JSON_QIP, "1"));
        }
		// The logon path gets a checksum of login, password and the fixed suffix; the
		// mount-profile path gets none.
		if (!mountProf) {
            CRC32 crc32 = new CRC32();
            crc32.update((login + "." + password + ".reg-mediaphone").getBytes());
            nameValuePairs.add(new BasicNameValuePair(JSON_IPHONE, String.valueOf(crc32.getValue())));
		}
		try {

			// With skipAuthorization no request is made and errno 0 is assumed, so the code goes
			// straight to initUser; jsonObject stays null, which is fine because only errno 1
			// reads it.
			if (skipAuthorization) {
				lpResponse = new LPResponse(0, null, "skipping authorization");
			} else {
                if (LPApplication.android_id_md5 != null) {
                    nameValuePairs.add(new BasicNameValuePair(JSON_DEVICE_ID, LPApplication.android_id_md5));
                }
				if (mountProf) {
					lpResponse = httpRequestWrapper(URL_MOUNT_PROF, nameValuePairs, R.string.err_internet_failed, false);
				} else {
					lpResponse = httpRequestWrapper(URL_AUTH_USER, nameValuePairs, R.string.err_internet_failed, false, useApiToken ? "ra" : "");
				}
				// A lost connection gets its own message and skips JSON parsing.
				if (lpResponse.errno == LPResponse.CONNECTION_GONE) {
					return new LPResponse(lpResponse.errno, LPApplication.getInstance().getString(R.string.err_connection_gone), lpResponse.strServerResponse);
				}

				// A body that is not JSON throws here and ends in the catch, which returns the
				// final err_internet_failed response with the original errno.
				jsonObject = new JSONObject(lpResponse.strServerResponse);
			}

			switch (lpResponse.errno) {
				case 0:
					// Successful login: the profile is loaded synchronously, location sharing is
					// enabled for users who are not stars, and the location is pushed when sharing
					// is on; a failed push is only logged.
					initUser();
					if (!mUser.isStar) {
						Settings.setSendUserLocationPermissionIsEnabled(true);
					}
					try {
						if (Settings.getSendUserLocationPermissionIsEnabled()) {
							LPApplication.getInstance().getGeoLocation().updateLocationOnServer();
						}
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
					break;
				case 1:
					// Wrong credentials: with strErr "Wrong password", attempt 2 and max_fail 5
					// the message becomes "Wrong password 2 from 5". Without a positive max_fail
					// the generic bad-login string is used.
					int wrongAttemptNumber = jsonObject.optInt("attempt");
					int maxAttemptCount = jsonObject.optInt("max_fail");
					HashMap<String, String> map = new HashMap<String, String>();
					if (lpResponse.strErr != null && maxAttemptCount > 0){
						return new LPResponse(lpResponse.errno, String.format("%s %d from %d", lpResponse.strErr, wrongAttemptNumber, maxAttemptCount), lpResponse.strServerResponse);
					} else {
						return new LPResponse(lpResponse.errno, LPApplication.getInstance().getString(R.string.err_bad_login), lpResponse.strServerResponse);
					}

			}

			// A response carrying a server error is returned unchanged; every other path reaches
			// the last line, which keeps errno and the server text but sets err_internet_failed as
			// the message.
			if (lpResponse.strErr != null) {
				return lpResponse;
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return new LPResponse(lpResponse.errno, LPApplication.getInstance().getString(R.string.err_internet_failed), lpResponse.strServerResponse);
	}
/**
 * Returns the current user, loading it from the database or requesting it from the server when it is missing
 * @return {@link User}
 */	
	public synchronized User getUser() {
		// Reloads when nothing is cached or the cached user has not had its ORM data initialized;
		// the newest row by _id wins.
		if (mUser == null || !mUser.isORMInitializated) {
			User user = new Select().from(User.class).orderBy("_id DESC").executeSingle();
			Log.v("TEST", "getUser:" + (mUser != null ? mUser.getId() : user != null ? " from DB:" + user.getId() : " not in DB"));
			if (user != null) {
				mUser = user;
				mUser.initORMData();
				mUser.isORMInitializated = true;
			} else if (LPApplication.getInstance().getApplicationStatus() > LPApplication.APP_STATUS_UNKNOWN) {
				mUser = new User("");

				new LPAsyncTask(LPApplication.getInstance()) {
					@Override
					protected void onPreExecute() {
						showDialog = false;
						super.onPreExecute();
					}

					@Override
					protected Object doInBackground(Object... arg0) {
						return AccountService.this.initUser();

					}
				}.executeInThreadPool();
			}
			Log.v("TEST", "mUser:" + mUser);
		}
		return mUser;
	}
	/**
	 * Method used to sends the data rubric ' Main ' in the server.
	 * In the case of successfully completing the request, the server response stored in the field {@link LPResponse#strServerResponse}
	 * @return {@link LPResponse}
	 */
	public LPResponse editMainBlock(){
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(JSON_NICKNAME, mUser.name));
			nameValuePairs.add(new BasicNameValuePair("nick", mUser.nick));
			nameValuePairs.add(new BasicNameValuePair(JSON_SEX, String.valueOf(mUser.sexId)));
			nameValuePairs.add(new BasicNameValuePair("orient", String.valueOf(mUser.orientId)));
			nameValuePairs.add(new BasicNameValuePair(JSON_COUNTRY, String.valueOf(mUser.countryId)));
			nameValuePairs.add(new BasicNameValuePair(JSON_REGION, String.valueOf(mUser.regionId)));
			nameValuePairs.add(new BasicNameValuePair(JSON_CITY, String.valueOf(mUser.cityId)));
			// birth is parsed with DateParser.SDF_BIRTHDAY; for 5 March 1990 the request gets bday
			// 5, bmonth 3 (getMonth 2 + 1) and byear 1990 (getYear 90 + 1900).
			Date bday = DateParser.stringToDate(mUser.birth, DateParser.SDF_BIRTHDAY);
			if (bday != null) {
				nameValuePairs.add(new BasicNameValuePair(JSON_BIRTH_DAY, String.valueOf(bday.getDate())));
				nameValuePairs.add(new BasicNameValuePair(JSON_BIRTH_MONTH, String.valueOf(bday.getMonth() + 1)));
				nameValuePairs.add(new BasicNameValuePair(JSON_BIRTH_YEAR, String.valueOf(bday.getYear() + 1900)));
				return httpRequestWrapper(URL_EDIT_BLOCK + "main" + "?", nameValuePairs, false);
			} else {
				// An unparsable birthday returns -2 with err_birthday_incorrect and sends nothing.
				return new LPResponse(-2, LPApplication.getInstance().getString(R.string.err_birthday_incorrect), "editMainBlock. birthday == null");
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");
		}
	}
	/**
	 *  Method used to send the data changed in the rubric to the server
	 *  In the case of a successful completion of the request, the server response stored in the field {@link LPResponse#strServerResponse}
	 * @param userBlock - block which data should be sent
	 * @return {@link LPResponse}
	 */
	
	public LPResponse editBlock(UserBlock userBlock) {
		try {
			// The block's field list comes from ProfileManager by block name; if no block is
			// registered under that name the call throws and ends in the generic -1 response.
			ProfileBlock profileBlock = ProfileManager.getBlocks().get(userBlock.name);
			// Parameters are written into the URL query rather than the parameter list, in the
			// order of the block's elements, each value produced by convertValueToUrl from mUser
			// and the edited attribute.
			StringBuilder sb = new StringBuilder(URL_EDIT_BLOCK + userBlock.name + "?");
			boolean firstParam = true;
			List<ProfileAttrAbstract> list = new ArrayList(profileBlock.getElements().values());

			for (ProfileAttrAbstract profileAttribute : list) {
				if (!firstParam) {
					sb.append("&");
				}
				UserBlockAttr userBlockAttr = userBlock.getAttribut(profileAttribute.name);
				// The slang element is never written into the query.
				if (!profileAttribute.name.equals("slang")) {
					sb.append(profileAttribute.name);
					sb.append("=");
					sb.append(profileAttribute.convertValueToUrl(mUser, userBlockAttr));
				}
				firstParam = false;
			}
			LPResponse lpResponse = httpRequestWrapper(sb.toString(), null, false);
			if (lpResponse.ok) {
				// On success the edited block replaces the cached block of the same name in mUser.
				mUser.getBlocksMap().put(userBlock.name, userBlock);
			}
			return lpResponse;
		} catch (Exception e) {
			e.printStackTrace();
			return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");
		}
	}
	/**
	 * Method used to send the data rubric ' Settings ' to the server
	 * Method sends only the timer value, all different checkboxes transmitted in a different bit fields
	 * @return {@link LPResponse}
	 */
	public LPResponse editSettingsBlock() {
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// negative times wrap around to the previous day (seconds in a day)
			if (mUser.pushReceiveStartTime < 0) {
				// Example: -3600 becomes 82800. The normalized values are written back into mUser,
				// not just into the request.
				mUser.pushReceiveStartTime += 86400;
			}
			if (mUser.pushReceiveEndTime < 0) {
				mUser.pushReceiveEndTime += 86400;
			}
			nameValuePairs.add(new BasicNameValuePair("keeponline", String.valueOf(mUser.keepOnlineInHours)));
			nameValuePairs.add(new BasicNameValuePair("pushbegin", String.valueOf(mUser.pushReceiveStartTime)));
			nameValuePairs.add(new BasicNameValuePair("pushend", String.valueOf(mUser.pushReceiveEndTime)));
			// Each getBitField string ends with "&", so the four fields join into one query and
			// the timer values follow as ordinary parameters.
			return httpRequestWrapper(URL_EDIT_BLOCK + "settings" + "?" +
					getBitField("pushnotify", mUser.pushNotifyFlags, 7) +
					getBitField("pushsound", mUser.pushSoundFlags, 7) +
					getBitField("emailnotify", mUser.emailNotifyFlags, 5) +
					getBitField("emailscribe", mUser.emailSubscribeFlags, 2)

				, nameValuePairs, false);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");
		}
	}
/**
 * Method used to send the data on the block that answers the survey
 * @param idCampaign
 * @param answerCampaign
 * @return {@link LPResponse}
 */

	public LPResponse saveCampaignAnswer(int idCampaign, int answerCampaign) {
		try {
			// Only the answer is sent, under JSON_CAMPAIGN, to the "view" block.
			StringBuilder sb = new StringBuilder(URL_EDIT_BLOCK + "view" + "?");
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(JSON_CAMPAIGN, String.valueOf(answerCampaign)));
			return httpRequestWrapper(sb.toString(), nameValuePairs, false);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");
		}
	}
	/**
	 * This method build bitfield presentation of various flags
	 * @param paramName - name of checkbox
	 * @param checkboxFlags - flags of checkbox
	 * @param maxCount - number of checkboxes 
	 * @return string that represents bitfield
	 */

	public String getBitField(String paramName, int checkboxFlags, int maxCount) {
		StringBuilder sb = new StringBuilder(128);
		// The bare paramName=on entry is always present, even when no flag is set. Bit i adds
		// paramName(i+1)=on: flags 5 (binary 101) with maxCount 7 and name pushsound give
		// "pushsound=on&pushsound1=on&pushsound3=on&". Bits at or above maxCount are ignored, and
		// the result always ends with "&".
		sb.append(paramName + "=on");
		for (int i = 0; i < maxCount; i++) {
			int val = (1 << i);
			if ((val & checkboxFlags) != 0) {
				sb.append("&");
				sb.append(paramName);
				sb.append(i + 1);
				sb.append("=on");
			}
		}
		sb.append("&");
		return sb.toString();
	}
/**
 * This method returns information about the other user, including the personal data specified in the profile
 * @param otherUser
 * @return {@link LPResponse}
 */
	public LPResponse loadOtherUserProfile(OtherUser otherUser) {
		// A null user returns -1 with err_internet_failed without a request.
		if (otherUser == null) {
			return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "loadOtherUserProfile. user == null");
		}
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, otherUser.login));
		try {
			LPResponse lpResponse = httpRequestWrapper(URL_OTHER_USER_PROFILE, nameValuePairs, false);
			if (lpResponse.ok) {
				// The parsed response is applied to the passed object in place; the caller keeps
				// the same reference.
				otherUser.updateUserData(lpResponse.jsResponse);
			}
			return lpResponse;
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");
		}
	}
/**
 * This method used to register a new account
 * @param login
 * @param password
 * @param name
 * @param birth
 * @param sex
 * @param lookingFor
 * @param country
 * @param region
 * @param city
 * @param agreeWithRules
 * @param purpose
 * @param longitude
 * @param latitude
 * @param captchaToken
 * @param captchaImage
 * @param email
 * @return {@link LPResponse} contain operation status 
 */

	public LPResponse createNewUser(String login, String password, String name, String birth, String sex, String lookingFor, Country country, Region region, City city, boolean agreeWithRules, String purpose, double longitude, double latitude, String captchaToken, String captchaImage, String email) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (login != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, login));
		}
		if (password != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_PASSWORD, password));
		}
		// Email and captcha fields are optional; when captchaToken is non-null the image is sent
		// too, even if it is null.
		if (email != null) {
			nameValuePairs.add(new BasicNameValuePair("email", email));
		}
		if (captchaToken != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_CAPTCHA_IMAGE, captchaImage));
			nameValuePairs.add(new BasicNameValuePair(JSON_CAPTCHA_TOKEN, captchaToken));
		}
		nameValuePairs.add(new BasicNameValuePair(JSON_NICKNAME, name));
		nameValuePairs.add(new BasicNameValuePair(JSON_SEX, sex));
		Date bday = null;
		try {
			// The birth string must be dd/MM/yyyy in the default locale; a parse failure is logged
			// and the method returns -2 without sending.
			bday = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(birth);
		} catch (ParseException e) {
			Log.e(TAG, "", e);
		}
		if (bday != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_BIRTH_DAY, String.valueOf(bday.getDate())));
			nameValuePairs.add(new BasicNameValuePair(JSON_BIRTH_MONTH, String.valueOf(bday.getMonth() + 1)));
			nameValuePairs.add(new BasicNameValuePair(JSON_BIRTH_YEAR, String.valueOf(bday.getYear() + 1900)));
		} else {
			return new LPResponse(-2, LPApplication.getInstance().getString(R.string.err_birthday_incorrect), "createNewUser. birthday == null");
		}
		nameValuePairs.add(new BasicNameValuePair(JSON_SEX_PREF, lookingFor));
		nameValuePairs.add(new BasicNameValuePair(JSON_PURPOSE, purpose));
		if (country != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_COUNTRY, String.valueOf(country.id)));
		}
		if (region != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_REGION, String.valueOf(region.id)));
		}
		if (city != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_CITY, String.valueOf(city.id)));
		}
		nameValuePairs.add(new BasicNameValuePair("conditions", "1"));
		// A static AFFILIATE_ID wins; otherwise a non-empty affiliate_id resource is cached into
		// AFFILIATE_ID and sent, so later registrations reuse it.
		if (AFFILIATE_ID != null) {
			nameValuePairs.add(new BasicNameValuePair(AccountService.JSON_AFFILIATE_ID, AFFILIATE_ID));
		} else {
			if (LPApplication.getInstance().getResources().getString(R.string.affiliate_id,"").length()>0){
				try {
					AFFILIATE_ID = LPApplication.getInstance().getResources().getString(R.string.affiliate_id);
					nameValuePairs.add(new BasicNameValuePair(AccountService.JSON_AFFILIATE_ID, AFFILIATE_ID));
				} catch (Exception e) {
				}
			}
		}
		if (AFFILIATE_TRACK != null) {
			nameValuePairs.add(new BasicNameValuePair(AccountService.JSON_AFFILIATE_TRACK, AFFILIATE_TRACK));
		}
		nameValuePairs.add(new BasicNameValuePair(AccountService.JSON_GAID, LPApplication.getInstance().GAID));
        if (LPApplication.android_id_md5 != null) {
			nameValuePairs.add(new BasicNameValuePair(JSON_DEVICE_ID, LPApplication.android_id_md5));
		}

		// The checksum is added only when both login and password are present.
		if (login!=null && password!=null){
			CRC32 crc32 = new CRC32();
			crc32.update((login + "." + password + ".reg-mediaphone").getBytes());
			nameValuePairs.add(new BasicNameValuePair(JSON_IPHONE, String.valueOf(crc32.getValue())));
		}
		
		// Coordinates are sent only when both are non-zero, so a position with either value
		// exactly 0 is left out.
		if (longitude != 0 && latitude != 0) {
			nameValuePairs.add(new BasicNameValuePair("lon", String.valueOf(longitude)));
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
		}

		LPResponse response = httpRequestWrapper(URL_REGISTER, nameValuePairs, false);
		if (response.ok) {
			try {
				// The sid from the response becomes the stored token; a missing sid is reported to
				// Crashlytics and registration still counts as successful.
				String token = response.jsResponse.getString("sid");
				RequestExtKt.setToken(registrationRepository, token);
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			// The server response is swapped for a default LPResponse, so callers see no response
			// body on success.
			response = new LPResponse();
		}
		return response;
	}
	public LPResponse loadUserMainAlbum() {
		// Sent through the application's AccountService, while the album is applied to this
		// instance's getUser().
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(URL_LOAD_USER_MAIN_ALBUM, null, false);
		if (lpResponse.ok) {
			getUser().initMainAlbum(lpResponse.jsResponse);
		}
		return lpResponse;
	}

	public LPResponse loadUserAllAlbum() {
		// Loads every album of the current user and hands the JSON to initAllAlbums on success.
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(URL_LOAD_USER_ALL_ALBUM, null, false);
		if (lpResponse.ok) {
			getUser().initAllAlbums(lpResponse.jsResponse);
		}
		return lpResponse;
	}

	/**
	 * otherUser must be non-null; its login selects whose albums are fetched, and its own album
	 * data is updated on success.
	 */
	public LPResponse loadAllAlbum(OtherUser otherUser) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, otherUser.login));
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(URL_LOAD_OTHERUSER_ALL_ALBUM, nameValuePairs, false);
		if (lpResponse.ok) {
			otherUser.initAllAlbums(lpResponse.jsResponse);
		}
		return lpResponse;
	}

	public String getAlbumPass(String password) {
		// CRC32 of the password joined to a fixed suffix, as an unsigned decimal string.
		CRC32 crc32 = new CRC32();
		crc32.update((password + "Ixp6kdzh").getBytes());
		return String.valueOf(crc32.getValue());
	}

	public LPResponse loadCurrentAlbum(OtherUser otherUser, Album album, String pass) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, otherUser.login));
		nameValuePairs.add(new BasicNameValuePair(JSON_NUM, String.valueOf(album.id)));
		// The password is sent under "ap" plus the album id, e.g. album 3 uses "ap3"; a null pass
		// sends no password key.
		if (pass != null) {
			CRC32 crc32 = new CRC32();
			crc32.update((pass + "Ixp6kdzh").getBytes());
			nameValuePairs.add(new BasicNameValuePair("ap" + album.id, pass));
		}
		LPResponse lpResponse = httpRequestWrapper(URL_LOAD_OTHER_USER_ALBUM, nameValuePairs, false);
		if (lpResponse.ok) {
			// On success the caller gets the LPResponse from initCurrentAlbum instead of the raw
			// HTTP response.
			return otherUser.initCurrentAlbum(album, lpResponse.jsResponse);
		}
		return lpResponse;
	}

	public LPResponse addPhotoUserAlbum(Album album, File file, String photoName) {
		String url = LPApplication.BASE_SERVER_API_URL + (album.isMain ? URL_ADD_PHOTO_TO_MAIN_ALBUM : URL_ADD_PHOTO_TO_ALBUM);
		LPResponse lpResponse = new LPResponse(-1, LPApplication.getInstance().getString(R.string.err_internet_failed), "");
		try {
			// multipart mode: 1 for the main album, 2 for other albums
			lpResponse = mHttp.sendMultiPart(url, album.isMain ?
					new Object[]{"name", photoName, "file", file}
					:
					new Object[]{album.isSystem ? "sys" : JSON_NUM, album.id, "name", photoName, "file", file}, album.isMain ? 1 :
					2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lpResponse;
	}
	/**
	 * The method to delete photo from album
	 * @param album - album from which foto should be deleted
	 * @param photo - photo which should be deleted
	 * @return
	 */
	public LPResponse deletePhotoFromAlbum(Album album, Photo photo) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		// The main album deletes by photo id alone; other albums need the album number and the
		// photo under "nf".
		if (album.isMain) {
			nameValuePairs.add(new BasicNameValuePair(JSON_FOTO, String.valueOf(photo.id)));
		} else {
			nameValuePairs.add(new BasicNameValuePair(JSON_NUM, String.valueOf(album.id)));
			nameValuePairs.add(new BasicNameValuePair("nf", String.valueOf(photo.id)));
		}
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(album.isMain ? URL_DELETE_PHOTO_FROM_MAIN_ALBUM : URL_DELETE_PHOTO_FROM_ALBUM, nameValuePairs, R.string.err_cant_delete_photo, false);
		if (lpResponse.ok) {
			// After a successful delete the photo is removed locally too; if it was the avatar,
			// the avatar moves to the album's first remaining photo, or to id 0 and an empty URL
			// when the album is now empty.
			album.deletePhotoById(photo.id);
			if (getUser().avatarPhotoId == photo.id) {
				if (album.photos.size() > 0) {
					getUser().avatarPhotoId = album.photos.get(0).id;
					getUser().avatarURL = album.photos.get(0).mUrl;
				} else {
					getUser().avatarPhotoId = 0;
					getUser().avatarURL = "";
				}

			}


		}

		return lpResponse;
	}

	public LPResponse setThumbnail(Album album, Photo photo) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair(JSON_NUM, String.valueOf(album.id)));
		nameValuePairs.add(new BasicNameValuePair("nf", String.valueOf(photo.id)));
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(URL_SET_SET_THUMBNAIL, nameValuePairs, R.string.err_cant_set_thumbnail, false);
		if (lpResponse.ok) {
			// The album cover is updated locally only after the server accepts it.
			album.cover_id = photo.id;
			album.cover = photo.mUrl;
		}
		return lpResponse;
	}
/**
 * This method is used to set user avatar
 * @param photo - {@link Photo Class} object
 * @return {@link LPResponse}
 */
	public LPResponse setAvatar(Photo photo) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair(JSON_FOTO, String.valueOf(photo.id)));
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(URL_SET_AVATAR, nameValuePairs, R.string.err_cant_set_avatar, false);
		if (lpResponse.ok) {
			// Only the avatar id is updated locally; avatarURL is left as it was.
			getUser().avatarPhotoId = photo.id;
		}
		return lpResponse;
	}
/**
 * This method is used to hide profile photos from other users
 * @param photo
 * @param hidePhoto
 * @return {@link LPResponse}
 */
	public LPResponse hidePhoto(Photo photo, boolean hidePhoto) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair(JSON_FOTO, String.valueOf(photo.id)));
		nameValuePairs.add(new BasicNameValuePair("hide", String.valueOf(hidePhoto ? 1 : 0)));
		// The default error string depends on the direction, hide or unhide.
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(URL_HIDE_PHOTO, nameValuePairs, hidePhoto ? R.string.err_cant_hide_photo : R.string.err_cant_unhide_photo, false);
		if (lpResponse.ok) {
			// 2 - hidden, 0 - shown
			photo.state = hidePhoto ? 2 : 0;
		}
		return lpResponse;
	}

	/**
	 * Loads the constant dictionary in the background without a dialog and keeps retrying every 5
	 * s while the request fails, the device is online and the app is not in maintenance mode.
	 */
	public void getConstantDictionaryAsync() {

		new LPAsyncTask(LPApplication.getInstance()) {
			@Override
			protected void onPreExecute() {
				showDialog = false;
				super.onPreExecute();
			}

			@Override
			protected LPResponse doInBackground(Object... values) {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
				LPResponse lpResponse = httpRequestWrapper(URL_CONST_DICTIONARY, nameValuePairs, false);
				try {
					if (lpResponse.ok) {
						String content = lpResponse.strServerResponse;
						// The JSON is parsed before anything is saved, so a malformed body throws
						// before Settings.putConstDictionary and the stored copy stays as it was.
						// Gift, sticker and cover data are rebuilt from the new dictionary.
						LPApplication.constantDictionary = new JSONObject(content);
						LPApplication.getInstance().getGiftData();
						LPApplication.getInstance().getStickerData();
						LPApplication.getInstance().getCoverData();
						Settings.putConstDictionary(content);
						Log.v("TEST", "Updating constant dictionary from server is completed");
					}
				} catch (Exception e) {
					// Parse failures are reported as a Firebase event with the raw answer; the
					// response is still returned as ok, so no retry follows.
					try {
						Bundle bundle = new Bundle();
						bundle.putString("error", String.valueOf(e.toString()));
						bundle.putString("server answer", lpResponse.strServerResponse);
						LPApplication.sendFireBaseEvent("getConstantDictionaryAsync ERROR", bundle);
					} catch (Exception e1) {
					}
					e.printStackTrace();
				}
				return lpResponse;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				// mInternetStatus is set here because the request in doInBackground went through
				// getHttpUtil.
				if (!mInternetStatus.isOnline() || LPApplication.getInstance().getApplicationStatus() == LPApplication.APP_STATUS_STUB) {
					return;
				}
				if (!((LPResponse) o).ok) {
					// Handler() binds to the looper of the thread running onPostExecute; the retry
					// starts a fresh task rather than reusing this one.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getConstantDictionaryAsync();
						}
					}, 5000);
				}
			}
		}.executeInThreadPool((Object[]) null);
	}

	/**
	 * Appends one statistics record to the JSON array stored under push_statistics_queue, on a
	 * background thread.
	 */
	public void addPremiumStatistic(final ArrayList<NameValuePair> params) {
		final SharedPreferences premiumStat = LPApplication.getInstance().getSharedPreferences("push_statistics_queue", 0);
		Log.i("TEST", "about to add push statistics " + this);
		LPAsyncTask asyncTask = new LPAsyncTask(null) {
			@Override
			protected Object doInBackground(Object... params1) {

				// The read-modify-write runs under statWriteLock so two tasks cannot both read the
				// old array and drop each other's record; this only holds if every writer of this
				// key takes the same lock.
				synchronized (statWriteLock) {
					String statFromPref = premiumStat.getString("push_statistics_queue", "");
					JSONArray jsArrayOut = new JSONArray();
					// If the stored text is not valid JSON the error is printed and a new empty
					// array is used, so the earlier entries are overwritten on commit.
					if (statFromPref.length() > 0) {
						try {
							jsArrayOut = new JSONArray(statFromPref);
							Log.v("TEST", "STAT IN:" + statFromPref.toString() + " " + this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						JSONObject jsonObject = new JSONObject();
						// Renames keys on the way in: origin is stored as entry and value as prod.
						// Optional keys are added only when non-empty, e.g. event buy, origin
						// push, value month gives {"event":"buy","entry":"push","prod":"month"};
						// getValueFromNVP must return a non-null string for missing keys.
						jsonObject.put("event", LPApplication.getInstance().getValueFromNVP(params, "event"));
						jsonObject.put("entry", LPApplication.getInstance().getValueFromNVP(params, "origin"));
						String login = LPApplication.getInstance().getValueFromNVP(params, "login");
						String fake = LPApplication.getInstance().getValueFromNVP(params, "fake");
						String prodType = LPApplication.getInstance().getValueFromNVP(params, "value");
						String subsType = LPApplication.getInstance().getValueFromNVP(params, "type");
						String subsTrack = LPApplication.getInstance().getValueFromNVP(params, JSON_STAT_TRACK);
						if (!subsTrack.isEmpty()) {
							jsonObject.put("subs_track", subsTrack);
						}
						if (!subsType.isEmpty()) {
							jsonObject.put("type", subsType);
						}
						if (!prodType.isEmpty()){
							jsonObject.put("prod", prodType);
						}
						if (!login.isEmpty()) {
							jsonObject.put("login", login);
						}
						if (!fake.isEmpty()) {
							jsonObject.put("fake", fake);
						}
						jsArrayOut.put(jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// commit() writes synchronously while the lock is still held, so the next task
					// reads the updated array.
					premiumStat.edit().putString("push_statistics_queue", jsArrayOut.toString()).commit();
					Log.v("TEST", "STAT OUT:" + jsArrayOut.toString() + " " + this);
					return null;
				}
			}
		};
		asyncTask.executeInThreadPool();
	}

	public boolean isOnline (boolean showStub) {
		// A null InternetStatus counts as offline; showStub only decides whether a short toast is
		// shown.
		if (mInternetStatus == null || !mInternetStatus.isOnline()) {
			if (showStub) {
				LPApplication.getInstance().showToast(LPApplication.getInstance().getString(R.string.err_connection_gone), Toast.LENGTH_SHORT);
			}
			return false;
		} else {
			return true;
		}
	}

	public InternetStatus getInternetStatus () {
		// Null until getHttpUtil has run once.
		return mInternetStatus;
	}

	public LPResponse loadGeoChatList(int type) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_GET_CHAT_LIST));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_TYPE, String.valueOf(type)));
		// The last known position is sent only when one exists; otherwise the list is requested
		// without coordinates.
		if (LPApplication.getInstance().getGeoLocation().hasLastLocation()) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_X, String.valueOf(LPApplication.getInstance().getGeoLocation().getLastX())));
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_Y, String.valueOf(LPApplication.getInstance().getGeoLocation().getLastY())));
		}

		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}
	
	public LPResponse createGeoChat(String title, int colorId, int pol, int bage, int tage, int cover_id, boolean isPrivate, int background_id) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_CREATE_CHAT));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_TITLE, title));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_COLOR_ID, String.valueOf(colorId + 1)));
		// A positive cover_id is sent; background_id is used only when cover_id is exactly 0, so a
		// negative cover_id sends neither.
		if (cover_id > 0) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_COVER_ID, String.valueOf(cover_id)));
		}

		if (cover_id == 0 && background_id > 0) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_SYSTEM_COVER_ID, String.valueOf(background_id)));
		}
		if (isPrivate) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_IS_PRIVATE, "1"));
		}
		// Sex filter only when positive; the age range only when both bounds are positive.
		if (pol > 0) {
			nvp.add(new BasicNameValuePair(JSON_POL, String.valueOf(pol)));
		}

		if (bage > 0 && tage > 0) {
			nvp.add(new BasicNameValuePair(JSON_BAGE, String.valueOf(bage)));
			nvp.add(new BasicNameValuePair(JSON_TAGE, String.valueOf((tage))));
		}
		if (LPApplication.getInstance().getGeoLocation().hasLastLocation()) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_X, String.valueOf(LPApplication.getInstance().getGeoLocation().getLastX())));
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_Y, String.valueOf(LPApplication.getInstance().getGeoLocation().getLastY())));
		}

		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}
	
	public LPResponse editGeoChat(long chatId, String title, int cover_id, int background_id) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// Title is always sent; the same cover-over-background rule as createGeoChat applies.
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_EDIT_CHAT));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_TITLE, title));
		if (cover_id > 0) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_COVER_ID, String.valueOf(cover_id)));
		}

		if (cover_id == 0 && background_id > 0) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CREATE_SYSTEM_COVER_ID, String.valueOf(background_id)));
		}

		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse loadGeoChatMessages(long chatId, int offset, int limit) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_GET_MESSAGES));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		// offset and limit page through the chat's messages.
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_OFFSET, String.valueOf(offset)));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_LIMIT, String.valueOf(limit)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse markAllGeoChatMessagesAsReaded(long chatId) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_MARK_ALL_READED));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse sendGeoChatMessage(long chatId, GeoChatMessage geoChatMessage, long chatIdSendTo) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_SEND_MESSAGE));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(JSON_GEO_MESSAGE, geoChatMessage.msg));
		// The target chat id is sent even when it is 0; attachments are numbered as in
		// sendMessage, e.g. image1 then stick2.
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID_SEND_TO, String.valueOf(chatIdSendTo)));
		if (geoChatMessage.attachList != null && geoChatMessage.attachList.size() > 0) {
			int attachNumber = 1;
			for (AbstractAttach abstractAttach : geoChatMessage.attachList) {
				if (abstractAttach instanceof ImageAttach) {
					nvp.add(new BasicNameValuePair(JSON_ATTACH_IMAGE_ID + attachNumber++, String.valueOf(((ImageAttach)abstractAttach).getUploadedPhotoId())));
				} else if (abstractAttach instanceof StickerAttach) {
					nvp.add(new BasicNameValuePair(JSON_ATTACH_STICKER_ID + attachNumber++, String.valueOf(((StickerAttach)abstractAttach).getStickerID())));
				}
			}
		}
		LPResponse response =  httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse geoChatBlockUser(long chatId, long blockedUserId) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_BLOCK_USER));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(JSON_GEO_USER_ID, String.valueOf(blockedUserId)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse geoChatModerator(long chatId, long moderatorId, boolean permission) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_SET_MODERATOR));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(JSON_GEO_USER_ID, String.valueOf(moderatorId)));
		// The boolean goes out as 1 to grant and 0 to revoke.
		nvp.add(new BasicNameValuePair(JSON_GEO_MODERATOR_PERMISSION, String.valueOf(permission ? 1 : 0)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse geoChatDatingUser(long chatId, long datingUserId) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_DATING_USER));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(JSON_GEO_USER_ID, String.valueOf(datingUserId)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}
	
	public LPResponse geoChatSetAvatar(long chatId, int ava_id) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_SET_AVATAR));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(JSON_GEO_AVA_ID, String.valueOf(ava_id)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse geoChatLeaveChat(long chatId) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_LEAVE_CHAT));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		// Both analytics events are sent before the request, so they are recorded even when
		// leaving fails.
		LPApplication.sendGoogleAnalyticsEvent("event", "application", "geochat leave", null);
		LPApplication.sendFireBaseEvent("\u0421hats_action_Leave_chat", null);
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse geoChatInviteChatFromGeoChat(long chatId, long userId, long chatIdTo) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// Invites from a geo chat name the source chat and user id; invites from messages name
		// only the target chat and the login.
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_INVITE));
		nvp.add(new BasicNameValuePair(JSON_INVITE_GEO_CHAT_CURRENT_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(JSON_INVITE_GEO_CHAT_INVITED_USER_ID, String.valueOf(userId)));
		nvp.add(new BasicNameValuePair(JSON_INVITE_GEO_CHAT_INVITE_TO_ID, String.valueOf(chatIdTo)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse geoChatInviteChatFromMessages(long chatIdTo, String login) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_INVITE));
		nvp.add(new BasicNameValuePair(JSON_INVITE_GEO_CHAT_INVITE_TO_ID, String.valueOf(chatIdTo)));
		nvp.add(new BasicNameValuePair(JSON_INVITE_GC_INVITED_USER_LOGIN, login));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse registerInGeoChatAfterInvite(long chatId, String cs) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_REGISTER_AFTER_INVITE));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		// The checksum is sent only when given and non-empty.
		if (cs != null && !cs.isEmpty()) {
			nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_CS, cs));
		}
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public void getInvolvedGeoChatsNumber (final OnGetInvolvedGeoChatsNumberListener listener) {
		LPAsyncTask asyncTask = new LPAsyncTask(null) {
			@Override
			protected Object doInBackground(Object... params) {
				// Type 1 is requested and only the size of its "chats" array is used, with 0 when
				// the array is missing.
				return LPApplication.getInstance().getAccountService().loadGeoChatList(1);
			}
			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				LPResponse response = (LPResponse)o;
				// The listener is called only on success; a failed request never calls it.
				if (response.ok) {
					JSONObject object = response.jsResponse;
					JSONArray array = object.optJSONArray("chats");
					int number = array != null ? array.length() : 0;
					Log.e(TAG, "getInvolvedGeoChatsNumber: " + number);
					listener.onComplete(number);
				}
			}
		};
		asyncTask.executeInThreadPool();
	}

	public LPResponse unsubscribePremium(String type) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// Always sends the action flag 1 with the service type chosen by the caller.
		nvp.add(new BasicNameValuePair(JSON_UNSUBSCRIBE_PREMIUM_ACTION_TYPE, "1"));
		nvp.add(new BasicNameValuePair(JSON_UNSUBSCRIBE_PREMIUM_SERVICE_TYPE, type));
		LPResponse response = httpRequestWrapper(GEO_UNSUBSCRIBE_PREMUIUM_FROM_CC, nvp, false);
		return response;
	}

	public LPResponse onEventAction(String type, long eventId) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_EVENTS_TYPE, type));
		nvp.add(new BasicNameValuePair(JSON_EVENTS_EVENT_ID, String.valueOf(eventId)));
		LPResponse response = httpRequestWrapper(URL_EVENTS, nvp, false);
		return response;
	}

	public LPResponse sendStatistics(String stat) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_EVENT_STATISTICS, stat));
		LPResponse response = httpRequestWrapper(URL_STATISTICS, nvp, false);
		return response;
	}

	public LPResponse requestFreePremium() {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// Sends only api_token, with err_unknown as the default error text.
		LPResponse response = httpRequestWrapper(URL_REQUEST_FREE_PREMIUM, nvp, R.string.err_unknown, false);
		return response;
	}

	public LPResponse getOtherUserProfile(long chatId, long userId) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_GET_USER_PROFILE));
		nvp.add(new BasicNameValuePair(JSON_GEO_CHAT_ID, String.valueOf(chatId)));
		nvp.add(new BasicNameValuePair(JSON_GEO_USER_ID, String.valueOf(userId)));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	public LPResponse phonesListImport(String friendsList, String phone, long idChat) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		if (friendsList != null && !friendsList.isEmpty()) {
			nvp.add(new BasicNameValuePair(JSON_FRIENDS_PHONE_DATA, friendsList));
		}
		if (phone != null && !phone.isEmpty()) {
			nvp.add(new BasicNameValuePair(JSON_PHONE, phone));
		}
		nvp.add(new BasicNameValuePair(JSON_FRIENDS_GEO_CHAT_ID, String.valueOf(idChat)));
		// Sent silently; the phone list and own phone are optional, the chat id is always sent.
		LPResponse response = httpRequestWrapper(URL_SEND_IMPORT_PHONES_LIST, nvp, true);
		return response;
	}

	public LPResponse phonesListSend(String list, long idChat) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_FRIENDS_GEO_CHAT_ID, String.valueOf(idChat)));
		nvp.add(new BasicNameValuePair(JSON_FRIENDS_PHONE_DATA, list));
		// Also silent; unlike phonesListImport both values are always sent.
		LPResponse response = httpRequestWrapper(URL_SEND_SEND_PHONES_LIST, nvp, true);
		return response;
	}

	public LPResponse requestFreeKarma() {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(PARAM_GEO_ACTION, GEO_CHAT_ACTION_REQUEST_FREE_KARMA));
		LPResponse response = httpRequestWrapper(URL_GEO_CHAT_API, nvp, false);
		return response;
	}

	/**
	 * Runs the request on a new Thread and returns LPResponse(0, null, null) at once, so the
	 * result says nothing about the request.
	 */
	public LPResponse sendServerNotify(final String type, final String val) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> nvp = new ArrayList<>();
				nvp.add(new BasicNameValuePair(NOTIFY_TYPE, type));
				nvp.add(new BasicNameValuePair(NOTIFY_VALUE, val));
				// The paysource value is saved before the request is sent, so the payment methods
				// use it as psr even if the notify fails.
				if (PAYSOURCE_NOTIFY_TYPE.equals(type)) {
					Settings.setLastNotifyType(val);
				}
				httpRequestWrapper(APP_NOTIFY, nvp, false);
			}
		});
		t.start();
		LPResponse response = new LPResponse(0, null, null);
		return response;
	}

	/**
	 * Same as sendServerNotify, with the bot login and activity type added in front.
	 */
	public LPResponse sendBotServerNotify(final String type, final String val, final String botLogin, final String botActivityType) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> nvp = new ArrayList<>();
				nvp.add(new BasicNameValuePair(NOTIFY_BOT_LOGIN, botLogin));
				nvp.add(new BasicNameValuePair(NOTIFY_BOT_TYPE, botActivityType));
				nvp.add(new BasicNameValuePair(NOTIFY_TYPE, type));
				nvp.add(new BasicNameValuePair(NOTIFY_VALUE, val));
				if (PAYSOURCE_NOTIFY_TYPE.equals(type)) {
					Settings.setLastNotifyType(val);
				}
				httpRequestWrapper(APP_NOTIFY, nvp, false);
			}
		});
		t.start();
		LPResponse response = new LPResponse(0, null, null);
		return response;
	}

	public LPResponse sendAPIToken() {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		String os = LPApplication.getInstance().getString(R.string.API_OS);
		String api = LPApplication.getInstance().getString(R.string.API_VERSION);
		// time is Unix seconds. sig is the md5 of api, os, scheme, time and ver joined in that
		// order with the secret resource appended, so changing that order changes every signature.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String scheme = LPApplication.getInstance().getString(R.string.API_SCHEME);
		String ver = "0.3.8";
		String sig = LPApplication.md5(api + os + scheme + time + ver + LPApplication.getInstance().getString(R.string.API_TOKEN_SECRET));
		nvp.add(new BasicNameValuePair(JSON_API_TOKEN_APP_VERSION, ver));
		nvp.add(new BasicNameValuePair(JSON_API_TOKEN_OS, os));
		nvp.add(new BasicNameValuePair(JSON_API_TOKEN_API_VERSION, api));
		nvp.add(new BasicNameValuePair(JSON_API_TOKEN_TIME, time));
		nvp.add(new BasicNameValuePair(JSON_API_TOKEN_SCHEME, scheme));
		nvp.add(new BasicNameValuePair(JSON_API_TOKEN_SIGNATURE, sig));
		// Uses the "ra" method like authUser with useApiToken; on success the returned sid is
		// stored through registrationRepository, and a missing sid is only reported to
		// Crashlytics.
		LPResponse response = httpRequestWrapper(URL_API_TOKEN_AUTH, nvp, 0, false, "ra");
		if (response.ok) {
			try {
				String token = response.jsResponse.getString("sid");
                RequestExtKt.setToken(registrationRepository, token);
			} catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		return response;
	}
/**
 * This method is used to send request to the server to get information about other user.
 * The user is taken from the database when stored there and then updated with the server data
 * @param otherUserLogin
 * @return {@link OtherUser}
 */
	public OtherUser loadOtherUser(String otherUserLogin) {
		OtherUser user = new OtherUser();
		// A stored row for the login is reused after initORMData; otherwise a new OtherUser is
		// filled.
		OtherUser dbUser = new Select().from(OtherUser.class).where("login = ?", otherUserLogin).executeSingle();
		if (dbUser != null) {
			dbUser.initORMData();
			user = dbUser;
		}
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(JSON_LOGIN, otherUserLogin));
		try {
			// The user is returned even when the request fails or throws, holding whatever the
			// database row or the new object had; the updated data is not saved here.
			LPResponse lpResponse = httpRequestWrapper(URL_OTHER_USER_PROFILE, nameValuePairs, false);
			if (lpResponse.ok) {
				user.updateUserData(lpResponse.jsResponse);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		return user;
	}

	public LPResponse getVideoStreamingChannelList(int typeId, int pageId, int spol) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// A negative type leaves out the type filter and a sex filter of 0 or less is not sent;
		// the page is always sent.
		if (typeId >= 0) {
			nvp.add(new BasicNameValuePair(JSON_STREAMING_CHANEL_TYPE, String.valueOf(typeId)));
		}
		if (spol > 0) {
			nvp.add(new BasicNameValuePair(JSON_SPOL, String.valueOf(spol)));
		}
		nvp.add(new BasicNameValuePair(JSON_P, String.valueOf(pageId)));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_SEARCH, nvp, false);
		return response;
	}

	public LPResponse startVideoStreaming(String label) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_STREAM_LABEL, label));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_START, nvp, false);
		return response;
	}

	public LPResponse stopVideoStreaming() {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_STOP, nvp, false);
		return response;
	}

	public LPResponse updateVideoStreamingStatus(int agoraUid, String status) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_STREAMING_AGORA_UID, String.valueOf(agoraUid)));
		// The status text travels under the same label key that startVideoStreaming uses.
		nvp.add(new BasicNameValuePair(JSON_STREAM_LABEL, status));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_STATUS_UPDATE, nvp, false);
		return response;
	}

	public LPResponse subscribeVideoStreamingChannel(String translation) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_STREAMING_CHANEL_ID, translation));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_SUBSCRIBE, nvp, false);
		return response;
	}

	public LPResponse unSubscribeVideoStreamingChannel(String translation) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_STREAMING_CHANEL_ID, translation));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_UNSUBSCRIBE, nvp, false);
		return response;
	}

	public LPResponse getVideoStreamingStatus(String translation, int isLiked) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_STREAMING_CHANEL_ID, String.valueOf(translation)));
		nvp.add(new BasicNameValuePair(JSON_STREAMING_LIKE_COUNT, String.valueOf(isLiked)));
		// isLiked is sent either way; a positive value also switches to the like endpoint.
		LPResponse response = httpRequestWrapper(isLiked > 0 ? URL_VIDEO_STREAMING_GET_STATUS_LIKE : URL_VIDEO_STREAMING_GET_STATUS, nvp, false);
		return response;
	}

	public LPResponse hideVideo(boolean isHideVideo) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// true (video hidden) sends audio 1, false sends 0.
		nvp.add(new BasicNameValuePair(JSON_STREAMING_AUDIO, String.valueOf(isHideVideo ? 1 : 0)));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_HIDE_VIDEO, nvp, false);
		return response;
	}

	public LPResponse loadStreamUserStat(String statListType, String translation_id, int offset, int limit) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// The list type goes under act, e.g. JSON_STREAMING_USER_STAT_DONATORS or
		// JSON_STREAMING_USER_STAT_VIEWERS.
		nvp.add(new BasicNameValuePair("act", statListType));
		nvp.add(new BasicNameValuePair(JSON_STREAMING_CHANEL_ID, String.valueOf(translation_id)));
		nvp.add(new BasicNameValuePair(JSON_OFFSET, String.valueOf(offset)));
		nvp.add(new BasicNameValuePair(JSON_LIMIT, String.valueOf(limit)));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_USER_STATS, nvp, false);
		return response;
	}

	public LPResponse loadTopStreamersList(String act, int offset, int limit) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// act is one of the JSON_STREAMING_TOP_STREAMERS_* values, chosen by the caller.
		nvp.add(new BasicNameValuePair("act", act));
		nvp.add(new BasicNameValuePair(JSON_OFFSET, String.valueOf(offset)));
		nvp.add(new BasicNameValuePair(JSON_LIMIT, String.valueOf(limit)));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_TOP_STREAMERS, nvp, false);
		return response;
	}

	public LPResponse loadFavoriteStreamersList(int offset, int limit) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// The favorites list and the add or delete calls share one endpoint; only act
		// distinguishes them.
		nvp.add(new BasicNameValuePair("act", JSON_STREAM_FAVORITE));
		nvp.add(new BasicNameValuePair(JSON_OFFSET, String.valueOf(offset)));
		nvp.add(new BasicNameValuePair(JSON_LIMIT, String.valueOf(limit)));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_FAVORITES, nvp, false);
		return response;
	}

	public LPResponse manageStreamerFavorite(String login, String act) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// act is expected to be JSON_STREAMING_FAVORITE_ADD or JSON_STREAMING_FAVORITE_DELETE.
		nvp.add(new BasicNameValuePair("act", act));
		nvp.add(new BasicNameValuePair(JSON_LOGIN, login));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_FAVORITES, nvp, false);
		return response;
	}

	public LPResponse manageCoStreamMaster(String videoCallReceiver, String action) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("act", action));
		nvp.add(new BasicNameValuePair(JSON_LOGIN, videoCallReceiver));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_CO_STREAM_MASTER, nvp, false);
		return response;
	}

	public LPResponse manageCoStreamSlave(String action, String videoCallRequester, int uid) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("act", action));
		// The requester login is sent under the channel key together with the caller's numeric
		// uid.
		nvp.add(new BasicNameValuePair(JSON_STREAMING_CHANEL_ID, String.valueOf(videoCallRequester)));
		nvp.add(new BasicNameValuePair(JSON_STREAMING_AGORA_UID, String.valueOf(uid)));
		LPResponse response = httpRequestWrapper(URL_VIDEO_STREAMING_CO_STREAM_SLAVE, nvp, false);
		return response;
	}

	public LPResponse setGoTrendPhoto(int imageId, String status) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_GO_TRENDS_IMAGE_ID, String.valueOf(imageId)));
		nvp.add(new BasicNameValuePair(JSON_GO_TRENDS_NOTICE, status));
		LPResponse response = httpRequestWrapper(URL_SEND_GO_TREND_PHOTO, nvp, false);
		return response;
	}

	public LPResponse requestVideoCall(String videoCallReceiver) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// Asks to call the given login; the receiver answers through answerVideoCall with the same
		// act value.
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_ACTION, JSON_VIDEO_PARAM_REQUEST_CALL));
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_LOGIN, videoCallReceiver));
		LPResponse response = httpRequestWrapper(URL_VIDEO_CALL, nvp, false);
		return response;
	}

	public LPResponse answerVideoCall(String videoCallRequester) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_ACTION, JSON_VIDEO_PARAM_ANSWER_CALL));
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_LOGIN, videoCallRequester));
		LPResponse response = httpRequestWrapper(URL_VIDEO_CALL, nvp, false);
		return response;
	}

	public LPResponse endVideoCall(String otherUserLogin, boolean caller, int time) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_ACTION, caller ? JSON_VIDEO_PARAM_CALLER_END_CALL : JSON_VIDEO_PARAM_ANSWERED_END_CALL));
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_LOGIN, otherUserLogin));
		LPResponse response = httpRequestWrapper(URL_VIDEO_CALL, nvp, false);
		return response;
	}

	public LPResponse updateVideoCall(String otherUserLogin) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_ACTION, JSON_VIDEO_PARAM_UPDATE_CALL));
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_LOGIN, otherUserLogin));
		LPResponse response = httpRequestWrapper(URL_VIDEO_CALL, nvp, false);
		return response;
	}

	public LPResponse rateVideoCall(String login, String callId, int rating) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_ACTION, JSON_VIDEO_PARAM_RATE_CALL));
		// Rates one finished call, identified by callId, with the caller's rating value and the
		// other user's login.
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_RATE_ID, callId));
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_RATING, String.valueOf(rating)));
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_LOGIN, login));
		LPResponse response = httpRequestWrapper(URL_VIDEO_CALL, nvp, false);
		return response;
	}

	public LPResponse setVideoCallReceiveEnabled(boolean enabled) {
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// Sends agree to accept calls and taboo to refuse them.
		nvp.add(new BasicNameValuePair(JSON_VIDEO_CALL_ACTION, enabled ? JSON_VIDEO_CALL_RECIEVE_CALL_ENABLED : JSON_VIDEO_CALL_RECIEVE_CALL_DISABLED));
		LPResponse response = httpRequestWrapper(URL_VIDEO_CALL_MANAGE, nvp, false);
		return response;
	}
    /**
	 * Method used to send a request to the server to search "interest" tags by name
	 * @param name
	 * @return
	 */
	public LPResponse loadInterest(String name){
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair(JSON_TAG_NAME, name));
		// The search text goes under tagname; the path itself already ends in a slash.
		LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(JSON_SEARCH_INTEREST_TAG, nvp, false);

		return lpResponse;
	}
  
   /**
	 * Method used to send a request to the server to get an "interest" tags for another user, or for the current user when null is passed
	 * Method accepts an object of {@link OtherUser} class that contains other user login
	 * @param otherUser
	 * @return
	 */
	public LPResponse loadUserInterests(OtherUser otherUser) {

		LPResponse lpResponse;
		// A null otherUser fetches the current user's tags by sending no login.
		if (otherUser!=null){

			ArrayList<NameValuePair> nvp = new ArrayList<>();
			nvp.add(new BasicNameValuePair(JSON_LOGIN, otherUser.login));
			lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(JSON_GET_USER_INTERESTS, nvp, false);
        } else {
			lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(JSON_GET_USER_INTERESTS, null, false);
		}
		if (lpResponse.ok) {
			// Results go into otherUser only when the home activity is showing an
			// OtherUserProfileFragment and otherUser is non-null; in every other case they are
			// written into the current user. The home activity must exist when the request
			// succeeds.
			if ((LPApplication.getInstance().getUserHomeActivity().fragment instanceof OtherUserProfileFragment) && (otherUser!=null) ){
                otherUser.initUserInterests(lpResponse.jsResponse);
			} else {
				this.getUser().initUserInterests(lpResponse.jsResponse);
			}
		}
		return lpResponse;
	}
/**
 * This method used to remove 'interest' tag from profile 
 * @param tag2remove
 * @param tagId
 * @return
 */
	public LPResponse removeUserInterest(int tag2remove, int tagId){
	 	ArrayList<NameValuePair> nvp = new ArrayList<>();
        // Only tagId is sent, as a one-element array text such as "[42]".
        nvp.add(new BasicNameValuePair(JSON_USER_INTERESTS_TAGIDS,  String.valueOf("["+tagId+"]")));
	    LPResponse lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(JSON_REMOVE_USER_INTERESTS, nvp, false);
        return lpResponse;
	}
	/**
	 * This method used to add 'interest' tag to profile
	 * @param newInterest
	 * @return
	 */
	public LPResponse addUserInterest(Interest newInterest){
		LPResponse lpResponse;
		ArrayList<NameValuePair> nvp = new ArrayList<>();
		// A non-zero id attaches an existing tag; id 0 creates a new tag from its name with
		// category 11, sent as an array of one object, e.g. [{"name":"chess","category":11}].
		if (newInterest.id != 0){
			nvp.add(new BasicNameValuePair(JSON_USER_INTERESTS_TAGIDS,  String.valueOf("["+newInterest.id+"]")));
			lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(JSON_USER_ADD_EXISTING_TAG, nvp, false);
		} else {
			JSONObject jsoNew = new JSONObject();
			try {
				jsoNew.put(JSON_INTEREST_TAG_NAME, newInterest.name);
				jsoNew.put(JSON_INTEREST_TAG_CATEGORY, 11);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nvp.add(new BasicNameValuePair(JSON_USER_INTEREST_TAG,  "["+jsoNew.toString()+"]"));
			lpResponse = LPApplication.getInstance().getAccountService().httpRequestWrapper(JSON_USER_ADD_NEW_TAG, nvp, false);
		}

		return lpResponse;
	}
    
	/**
	 * Called from getInvolvedGeoChatsNumber's onPostExecute, only after a successful request.
	 */
	public interface OnGetInvolvedGeoChatsNumberListener {
		void onComplete(int number);
	};
}
