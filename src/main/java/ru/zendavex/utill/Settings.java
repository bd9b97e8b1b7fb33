/*
 * Persists app-wide flags, timestamps, counters and small strings in one private SharedPreferences
 * file, each exposed through static getter and setter pairs keyed by a constant. Every accessor
 * opens the file through getPreference with the application singleton as context, so callers need
 * no Context of their own. Per-entity values (per user, campaign, chat, sticker set, push type or
 * page) build their key by joining an id and a constant with an underscore. Timestamp setters
 * store System.currentTimeMillis() instead of taking a value, and most writes use commit, which
 * blocks until the disk write finishes. Getters return a fixed default when nothing has been
 * stored yet.
 */
package ru.zendavex.utill;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;

public class Settings {

    /**
     * Keys declared public can also be read directly by other classes through getPreference; the
     * private ones are reachable only through the accessors below.
     */
    public static final String PREF_USER_PHONE_NUMBER = "phoneNumber";
    /**
     * Name of the SharedPreferences file; changing it makes every previously saved value invisible
     * to the app.
     */
    private static final String LPSETTINGS = "lpsettings";
    /**
     * The flag is looked up under this exact string, so with any other key string isFirstLaunch
     * reports true again even if an older key was already set to false.
     */
    private static final String PREF_FIRST_LAUNCH = "firstlaunch-2.4";
    private static final String PREF_LAST_USER_LOGIN = "last_user_login";
    private static final String PREF_LAST_USER_PASSWORD = "last_user_login_2";
    private static final String PREF_USER = "pref_user";
    private static final String PREF_CONSTANT_DICTIONARY = "const_dictionary";
    private static final String PREF_LAST_LATITUDE = "last_latitude";
    private static final String PREF_LAST_LONGITUDE = "last_longitude";
    private static final String PREF_LAST_BASE_URL = "last_base_url";
    public static final String PREF_PUSH_STACK_DATA = "push_stack_data";
    public static final String PREF_AFFILIATE_ID = "affiliate_id";
    private static final String PREF_PAGE_VIEW_COUNT = "pref_page_count";
    private static final String PREF_LAST_TRENDS_SHOW_TIME = "pref_last_trends_show_time";
    public static final String PREF_LAST_NOTIFY_TYPE = "pref_last_notify_type";
    public static final String PREF_VIEWED_STREAM_ID_LIST = "pref_viewed_stream_id_list";
    private static final String PREF_LOGGED_IN = "logged_in";
    private static final String PREF_SHOW_BROADCASTER_LOGIN = "show_broadcaster_login";
    private static final String PREF_LANGUAGE_SKILL = "language_skill";
    //App Vote
    private static final String PREF_APP_VOTE = "app_vote";
    /**
     * Codes stored under PREF_APP_VOTE by setVoteStatus; getVoteStatus falls back to
     * VOTE_STATUS_NOT_VOTED when nothing was saved.
     */
    public static int VOTE_STATUS_NOT_VOTED = 0;
    public static int VOTE_STATUS_ALREADY_VOTED = 1;
    public static int VOTE_STATUS_USER_DENIED = 2;
    private static final String PREF_VOTE_FIRST_LOGIN_TIME = "app_vote_first_login_time";
    private static final String PREF_AD_SHOW_FIRST_LOGIN_TIME = "app_ad_show__first_login_time";
    private static final String PREF_VOTE_GO_ACTIVE_COUNTER = "app_vote_go_active_counter";

    private static final String PREF_LAST_UP_ELITE_REMINDER_TIME = "app_last_up_and_elite_reminder_time";

    /**
     * Holds the same key string as PREF_LAST_UP_ELITE_REMINDER_TIME, so the upload-photo and
     * up/elite timestamp accessors read and write one shared stored value.
     */
    private static final String PREF_LAST_UPLOAD_PHOTO_REMINDER_TIME = "app_last_up_and_elite_reminder_time";
    private static final String PREF_STREAM_AGREEMENT = "stream_agreement";
    private static final String PREF_ANONYMOUS_CHAT_AGREEMENT = "anonymous_chat_agreement";
    private static final String PREF_EARN_PREMIUM_USED = "earn_premium_used";
    private static final String PREF_SEND_LOCATION_PERMISSION = "send_location_permission";

    //Campaign was asked
    private static final String PREF_CAMPAIGN_WAS_ASKED = "campaign_was_asked";
    private static final String PREF_CAMPAIGN_WAS_ASKED_ANSWER = "campaign_was_asked_answer";

    private static final String PREF_FREE_PREMIUM_OFFER = "free_premium_offer";
    private static final String PREF_FREE_PREMIUM_OFFER_START_TIME = "free_premium_offer_start_time";

    private static final String PREF_GEOCHAT_BOTTOM_MSG_ID = "geochat_bottom_msg_id";
    private static final String PREF_GEOCHAT_TOP_MSG_ID = "geochat_top_msg_id";
    private static final String PREF_GEOCHAT_SHOW_PROMO_IN_GC = "pref_geochat_show_promo_in_gc";
    private static final String PREF_GEOCHAT_SHOW_PROMO_IN_CHAT = "pref_geochat_show_promo_in_chat";

    private static final String PREF_STICKER_SET_SORT_POSITION = "pref_sticker_set_sort_position";
    private static final String PREF_CREATE_ACCOUNT_STEP_2_COMPLETED = "pref_create_account_step_2_completed";

    /**
     * Opens the private lpsettings file; Android caches SharedPreferences instances per name, so
     * calling this on every access returns the same object rather than re-reading the file.
     */
    public static final SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(LPSETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 until setVoteFirstLoginTime has run, so 0 means the time was never recorded.
     */
    public static long getVoteFirstLoginTime() {
        return getPreference(LPApplication.getInstance()).getLong(PREF_VOTE_FIRST_LOGIN_TIME, 0);
    }

    /**
     * Records the current wall-clock time in milliseconds; a later call overwrites it, so only the
     * latest time is kept.
     */
    public static void setVoteFirstLoginTime() {
        getPreference(LPApplication.getInstance())
                .edit()
                .putLong(PREF_VOTE_FIRST_LOGIN_TIME, System.currentTimeMillis())
                .commit();
    }

    /**
     * Returns an empty string, not null, when no login was saved.
     */
    public static String getLastUserLogin() {
        return getPreference(LPApplication.getInstance()).getString(PREF_LAST_USER_LOGIN, "");
    }

    public static void setLastUserLogin(String userId) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putString(PREF_LAST_USER_LOGIN, userId)
                .commit();
    }

    public static String getLastUserPassword() {
        return getPreference(LPApplication.getInstance()).getString(PREF_LAST_USER_PASSWORD, "");
    }

    public static void setLastUserPassword(String password) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putString(PREF_LAST_USER_PASSWORD, password)
                .commit();
    }

    public static long getAppLastUpShowPromoTime() {
        return getPreference(LPApplication.getInstance()).getLong(PREF_LAST_UP_ELITE_REMINDER_TIME, 0);
    }

    public static void setAppLastUpShowPromoTime() {
        getPreference(LPApplication.getInstance())
                .edit()
                .putLong(PREF_LAST_UP_ELITE_REMINDER_TIME, System.currentTimeMillis())
                .commit();
    }

    /**
     * Reads the shared key noted on PREF_LAST_UPLOAD_PHOTO_REMINDER_TIME, so a call to
     * setAppLastUpShowPromoTime also changes this result.
     */
    public static long getAppLastUploadPhotoShowPromoTime() {
        return getPreference(LPApplication.getInstance()).getLong(PREF_LAST_UPLOAD_PHOTO_REMINDER_TIME, 0);
    }

    public static void setAppLastUploadPhotoShowPromoTime() {
        getPreference(LPApplication.getInstance())
                .edit()
                .putLong(PREF_LAST_UPLOAD_PHOTO_REMINDER_TIME, System.currentTimeMillis())
                .commit();
    }

    /**
     * The key is the user id, an underscore and the constant, so id "42" gives
     * "42_stream_agreement" and each account on the device keeps its own answer; a null id
     * produces the key "null_stream_agreement".
     */
    public static void setStreamAgreement(boolean isConf, String myId) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putBoolean(myId + "_" + PREF_STREAM_AGREEMENT, isConf)
                .commit();
    }

    public static boolean getStreamAgreement(String myId) {
        return getPreference(LPApplication.getInstance()).getBoolean(myId + "_" + PREF_STREAM_AGREEMENT, false);
    }

    /**
     * Uses the same per-id key scheme as the stream agreement and returns false until a setter
     * stores true.
     */
    public static boolean getAnonymousChatAgreement(String id) {
        return getPreference(LPApplication.getInstance()).getBoolean(id + "_" + PREF_ANONYMOUS_CHAT_AGREEMENT, false);
    }

    public static void setAnonymousChatAgreement(boolean isConf, String id) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putBoolean(id + "_" + PREF_ANONYMOUS_CHAT_AGREEMENT, isConf)
                .commit();
    }

    public static void setEarnPremiumUsed(boolean earnPremiumUsed) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putBoolean(PREF_EARN_PREMIUM_USED, earnPremiumUsed)
                .commit();
    }

    /**
     * Включена ли отправка местоположения.
     * По умолчанию всегда включена.
     *
     * @return true - если включена.
     */
    public static boolean getSendUserLocationPermissionIsEnabled() {
        return getPreference(LPApplication.getInstance())
                .getBoolean(PREF_SEND_LOCATION_PERMISSION, true);
    }

    public static void setSendUserLocationPermissionIsEnabled(boolean enabled) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putBoolean(PREF_SEND_LOCATION_PERMISSION, enabled)
                .commit();
    }

    public static boolean getEarnPremiumUsed() {
        return getPreference(LPApplication.getInstance()).getBoolean(PREF_EARN_PREMIUM_USED, false);
    }

    /**
     * Reads the counter with a default of -1, increments it and writes it back, so the first call
     * ever stores and returns 0, the next returns 1, and so on.
     */
    public static int addAndGetVoteActiveCounter() {
        int counter = getPreference(LPApplication.getInstance()).getInt(PREF_VOTE_GO_ACTIVE_COUNTER, -1);
        getPreference(LPApplication.getInstance())
                .edit()
                .putInt(PREF_VOTE_GO_ACTIVE_COUNTER, ++counter)
                .commit();

        return counter;
    }

    /**
     * Overwrites the counter; storing -1 makes the next addAndGetVoteActiveCounter return 0, as on
     * a fresh install.
     */
    public static void setVoteActiveCounter(int counter) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putInt(PREF_VOTE_GO_ACTIVE_COUNTER, counter)
                .commit();
    }

    public static int getVoteStatus() {
        return getPreference(LPApplication.getInstance()).getInt(PREF_APP_VOTE, VOTE_STATUS_NOT_VOTED);
    }

    public static void setVoteStatus(int status) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putInt(PREF_APP_VOTE, status)
                .commit();
    }

    /**
     * Synchronized on the Settings class along with the other synchronized accessors, so it cannot
     * interleave with putConstDictionary; returns null if no dictionary was ever stored.
     */
    public static final synchronized String getConstDictionary() {
        SharedPreferences prefs = getPreference(LPApplication.getInstance());
        return prefs.getString(PREF_CONSTANT_DICTIONARY, null);
    }

    /**
     * Under SharedPreferences rules, putting a null string removes the entry, after which
     * getConstDictionary returns null again.
     */
    public static final synchronized void putConstDictionary(String dictionary) {
        getPreference(LPApplication.getInstance()).edit().putString(PREF_CONSTANT_DICTIONARY, dictionary).commit();
    }

    /**
     * Returns a boxed Boolean that stays true until discardFirstLaunch has written false.
     */
    public static final synchronized Boolean isFirstLaunch() {
        SharedPreferences prefs = getPreference(LPApplication.getInstance());
        return prefs.getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public static final synchronized void discardFirstLaunch() {
        getPreference(LPApplication.getInstance()).edit().putBoolean(PREF_FIRST_LAUNCH, false).commit();
    }

    /**
     * For campaign 7 this reads the key "7_campaign_was_asked"; the result is false when the flag
     * was never set.
     */
    public static boolean getCampaignWasAsked(int campaignId) {
        return getPreference(LPApplication.getInstance()).getBoolean(campaignId + "_" + PREF_CAMPAIGN_WAS_ASKED, false);
    }

    /**
     * Only ever writes true; no method in this class sets the flag back to false.
     */
    public static void setCampaignWasAsked(int campaignId) {
        getPreference(LPApplication.getInstance()).edit().putBoolean(campaignId + "_" + PREF_CAMPAIGN_WAS_ASKED, true).commit();
    }

    /**
     * Returns -1 for a campaign with no stored answer, so a stored answer of -1 reads the same as
     * no answer.
     */
    public static int getCampaignWasAskedAnswer(int campaignId) {
        return getPreference(LPApplication.getInstance()).getInt(campaignId + "_" + PREF_CAMPAIGN_WAS_ASKED_ANSWER, -1);
    }

    public static void setCampaignWasAskedAnswer(int campaignId, int answer) {
        getPreference(LPApplication.getInstance()).edit().putInt(campaignId + "_" + PREF_CAMPAIGN_WAS_ASKED_ANSWER, answer).commit();
    }

    /**
     * Returns 0 when the offer start was never recorded.
     */
    public static long getFreePremiumOfferStartTime() {
        return getPreference(LPApplication.getInstance()).getLong(PREF_FREE_PREMIUM_OFFER_START_TIME, 0);
    }

    public static void setFreePremiumOfferStartTime() {
        getPreference(LPApplication.getInstance())
                .edit()
                .putLong(PREF_FREE_PREMIUM_OFFER_START_TIME, System.currentTimeMillis())
                .commit();
    }

    /**
     * Uses a per-user key like the agreements and returns -1 when no offer value was saved for
     * that id.
     */
    public static int getFreePremiumOffer(String myId) {
        return getPreference(LPApplication.getInstance()).getInt(myId + "_" + PREF_FREE_PREMIUM_OFFER, -1);
    }

    public static void setFreePremiumOffer(String myId, int offer) {
        getPreference(LPApplication.getInstance()).edit().putInt(myId + "_" + PREF_FREE_PREMIUM_OFFER, offer).commit();
    }

    /**
     * The key joins the chat id and the constant, so chat 15 stores under
     * "15_geochat_bottom_msg_id"; top and bottom ids use separate keys and can be updated
     * independently.
     */
    public static void setGeoChatBottomId(long chatId, long msgId) {
        getPreference(LPApplication.getInstance()).edit().putLong(chatId + "_" + PREF_GEOCHAT_BOTTOM_MSG_ID, msgId).commit();
    }

    /**
     * Returns -1 when no bottom message is remembered for that chat.
     */
    public static long getGeoChatBottomId(long chatId) {
        return getPreference(LPApplication.getInstance()).getLong(chatId + "_" + PREF_GEOCHAT_BOTTOM_MSG_ID, -1);
    }

    public static void setGeoChatTopId(long chatId, long msgId) {
        getPreference(LPApplication.getInstance()).edit().putLong(chatId + "_" + PREF_GEOCHAT_TOP_MSG_ID, msgId).commit();
    }

    public static long getGeoChatTopId(long chatId) {
        return getPreference(LPApplication.getInstance()).getLong(chatId + "_" + PREF_GEOCHAT_TOP_MSG_ID, -1);
    }

    /**
     * A single device-wide flag, not tied to a user or chat; since only true is ever written, it
     * stays true once the promo has been marked shown.
     */
    public static boolean isGeoChatInvitePromoInGCWasShown() {
        return getPreference(LPApplication.getInstance()).getBoolean(PREF_GEOCHAT_SHOW_PROMO_IN_GC, false);
    }

    public static void setGeoChatInvitePromoInGCWasShown() {
        getPreference(LPApplication.getInstance()).edit().putBoolean(PREF_GEOCHAT_SHOW_PROMO_IN_GC, true).commit();
    }

    public static boolean isGeoChatInvitePromoInChatWasShown() {
        return getPreference(LPApplication.getInstance()).getBoolean(PREF_GEOCHAT_SHOW_PROMO_IN_CHAT, false);
    }

    public static void setGeoChatInvitePromoInChatWasShown() {
        getPreference(LPApplication.getInstance()).edit().putBoolean(PREF_GEOCHAT_SHOW_PROMO_IN_CHAT, true).commit();
    }

    /**
     * Сохранить позицию в списке наборов наклеек.
     *
     * @param stickerSetId       идентификатор набора наклеек.
     * @param stickerSortPosition сортировочная позиция в списке.
     */
    public static void setStickerSetSortPosition(int stickerSetId, long stickerSortPosition) {
        // The int id is turned into text for the key, so it matches the long-typed getter: id 5
        // uses "5_pref_sticker_set_sort_position" in both.
        getPreference(LPApplication.getInstance()).edit().putLong(stickerSetId + "_" + PREF_STICKER_SET_SORT_POSITION, stickerSortPosition).commit();
    }

    /**
     * Получить позицию в списке наборов наклеек.
     *
     * @param stickerSetId идентификатор набора наклеек.
     * @return сортировочная позиция в списке.
     */
    public static long getStickerSetSortPosition(long stickerSetId) {
        // Returns -1 when the set has no stored position.
        return getPreference(LPApplication.getInstance()).getLong(stickerSetId + "_" + PREF_STICKER_SET_SORT_POSITION, -1);
    }

    public static final synchronized void setLastLocation(Location location) {
        // A null location leaves the previously stored coordinates untouched.
        if (location == null) {
            return;
        }
        // Coordinates are narrowed to float, so near 55 degrees the smallest step is about
        // 0.000004 degrees (roughly 0.4 m); latitude and longitude are written in two separate
        // commits.
        getPreference(LPApplication.getInstance()).edit().putFloat(PREF_LAST_LATITUDE, (float) location.getLatitude()).commit();
        getPreference(LPApplication.getInstance()).edit().putFloat(PREF_LAST_LONGITUDE, (float) location.getLongitude()).commit();
    }

    public static final synchronized Location getLastLocation() {
        // Always returns a new Location with provider "last_loc"; with nothing stored both
        // coordinates are 0, so an unset value looks like a real point at 0,0.
        Location loc = new Location("last_loc");
        loc.setLatitude(getPreference(LPApplication.getInstance()).getFloat(PREF_LAST_LATITUDE, 0));
        loc.setLongitude(getPreference(LPApplication.getInstance()).getFloat(PREF_LAST_LONGITUDE, 0));
        return loc;
    }

    /**
     * Returns null when no base URL was saved.
     */
    public static String getLastBaseUrl() {
        return getPreference(LPApplication.getInstance()).getString(PREF_LAST_BASE_URL, null);
    }

    public static void setLastBaseUrl(String lastBaseUrl) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putString(PREF_LAST_BASE_URL, lastBaseUrl)
                .commit();
    }

    /**
     * The key is the push type id first, so type 3 stores under "3_push_stack_data".
     */
    public static void setPushStackDataCount(int typeId, int stackDataCount) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putInt(typeId + "_" + PREF_PUSH_STACK_DATA, stackDataCount)
                .commit();
    }

    /**
     * Defaults to 1 rather than 0 for a push type with no stored count.
     */
    public static int getPushStackDataCount(int typeId) {
        return getPreference(LPApplication.getInstance())
                .getInt(typeId + "_" + PREF_PUSH_STACK_DATA, 1);
    }

    /**
     * Returns null when no affiliate id was saved.
     */
    public static String getAffiliateId() {
        return getPreference(LPApplication.getInstance()).getString(PREF_AFFILIATE_ID, null);
    }

    public static void setAffiliateId(String affiliateId) {
        getPreference(LPApplication.getInstance()).edit().putString(PREF_AFFILIATE_ID, affiliateId).commit();
    }

    /**
     * Unlike the id-prefixed keys, the constant comes first here, so page "feed" reads
     * "pref_page_count_feed"; a page never counted reports 1.
     */
    public static int getPageViewCount(String pageName) {
        return getPreference(LPApplication.getInstance()).getInt(PREF_PAGE_VIEW_COUNT + "_" + pageName, 1);
    }

    public static void addPageViewCount(String pageName) {
        // Reads through getPageViewCount and writes one more, so because the default is 1, the
        // first call on a new page stores 2.
        getPreference(LPApplication.getInstance()).edit().putInt(PREF_PAGE_VIEW_COUNT + "_" + pageName, getPageViewCount(pageName) + 1).commit();
    }

    /**
     * Returns 0 when trends were never shown.
     */
    public static long getLastTrendsShowTime() {
        return getPreference(LPApplication.getInstance()).getLong(PREF_LAST_TRENDS_SHOW_TIME, 0);
    }

    public static void setLastTrendsShowTime() {
        getPreference(LPApplication.getInstance())
                .edit()
                .putLong(PREF_LAST_TRENDS_SHOW_TIME, System.currentTimeMillis())
                .commit();
    }

    public static void setLastNotifyType(String lastNotifyType) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putString(PREF_LAST_NOTIFY_TYPE, lastNotifyType)
                .commit();
    }

    /**
     * Returns an empty string, not null, when nothing was saved.
     */
    public static String getLastNotifyType() {
        return getPreference(LPApplication.getInstance()).getString(PREF_LAST_NOTIFY_TYPE, "");
    }

    /**
     * Serialises the map into one JSON object string, with ids as names and Long values as
     * numbers; each call replaces the whole stored list, so callers must pass the full map.
     */
    public static void setStreamsIdList(Map<String, Long> streamsIdList) {
        getPreference(LPApplication.getInstance())
                .edit()
                .putString(PREF_VIEWED_STREAM_ID_LIST, new JSONObject(streamsIdList).toString())
                .commit();
    }

    public static Map<String, Long> getStreamsIdList() {
        Map<String, Long> streamsList = new HashMap<>();
        try {
            // Falls back to the text of an empty JSON object when nothing is stored, which parses
            // to an empty map.
            String streamListJstring = getPreference(LPApplication.getInstance()).getString(PREF_VIEWED_STREAM_ID_LIST, new JSONObject().toString());
            JSONObject streamsListJ = new JSONObject(streamListJstring);
            Iterator<String> streamsListIterator = streamsListJ.keys();
            while (streamsListIterator.hasNext()) {
                String streamId = streamsListIterator.next();
                // пять минут в миллисекундах
                long endTime = streamsListJ.optLong(streamId, 300000L);
                streamsList.put(streamId, endTime);
            }
        } catch (Exception e) {
            // A parse failure is printed and swallowed; entries read before the failure stay in
            // the returned map, which is never null.
            e.printStackTrace();
        }
        return streamsList;
    }

    /**
     * Defaults to true, so a fresh install reports logged in until setLoggedIn(false) has been
     * stored.
     */
    public static final synchronized Boolean isLoggedIn() {
        SharedPreferences prefs = getPreference(LPApplication.getInstance());
        return prefs.getBoolean(PREF_LOGGED_IN, true);
    }

    public static final synchronized void setLoggedIn(boolean loggedIn) {
        getPreference(LPApplication.getInstance()).edit().putBoolean(PREF_LOGGED_IN, loggedIn).commit();
    }

    /**
     * Returns false until setShowBroadcasterLogin stores true.
     */
    public static final synchronized Boolean showBroadcasterLogin() {
        SharedPreferences prefs = getPreference(LPApplication.getInstance());
        return prefs.getBoolean(PREF_SHOW_BROADCASTER_LOGIN, false);
    }

    public static final synchronized void setShowBroadcasterLogin(boolean showBroadcasterLogin) {
        getPreference(LPApplication.getInstance()).edit().putBoolean(PREF_SHOW_BROADCASTER_LOGIN, showBroadcasterLogin).commit();
    }

    /**
     * Returns an empty string, not null, when nothing was saved.
     */
    public static String getLanguageSkillMap() {
        return getPreference(LPApplication.getInstance()).getString(PREF_LANGUAGE_SKILL, "");
    }

    public static void setLanguageSkillMap(String map) {
        // Uses apply instead of commit, unlike the other setters: the in-memory value updates at
        // once while the disk write happens in the background, so this call does not block.
        getPreference(LPApplication.getInstance()).edit().putString(PREF_LANGUAGE_SKILL, map).apply();
    }

    public static void setCreateAccountStep2Completed(boolean step2Completed) {
        getPreference(LPApplication.getInstance()).edit().putBoolean(PREF_CREATE_ACCOUNT_STEP_2_COMPLETED, step2Completed).commit();
    }

    public static boolean isCreateAccountStep2Completed() {
        return getPreference(LPApplication.getInstance()).getBoolean(PREF_CREATE_ACCOUNT_STEP_2_COMPLETED, false);
    }
}
