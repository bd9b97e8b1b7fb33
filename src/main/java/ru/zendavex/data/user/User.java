/*
 * Holds a user's profile counters, settings, payment and subscription data as an ActiveAndroid row
 * in the "user" table, on top of the fields inherited from AbstractUser. updateUserData copies a
 * server JSON object into these fields while holding this object's lock. It then marks the listed
 * sticker sets as owned in the StickerSet table, merges incoming events into the stored events
 * string and passes the same JSON to the parent. Events are kept as one JSON array string, which
 * addEvents and removeTopEvent change only while holding LPApplication.eventLock. initORMData
 * refills the in-memory ownedStickerSetList from the database.
 */
package ru.zendavex.data.user;

import android.util.Log;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Select;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.sticker.StickerSet;

/**
 * _id is the id column. Every column name below must match the strings used in
 * User$$ActiveAndroidModelFiller.
 */
@Table(name = "user", id = "_id")
public class User extends AbstractUser{

    @Column(name = "balance")
    public long balance;

    @Column(name = "campaign")
    public long campaign;

    @Column(name = "cardMasked")
    public String cardMasked;

    @Column(name = "design_avatar")
    public long design_avatar;

    /**
     * Held in seconds since the epoch: getPremiumExpireDate multiplies it by 1000 to get
     * milliseconds.
     */
    @Column(name = "eliteExpireTime")
    public long eliteExpireTime;

    @Column(name = "emailNotifyFlags")
    public int emailNotifyFlags;

    @Column(name = "emailSubscribeFlags")
    public int emailSubscribeFlags;

    /**
     * A JSON array serialised as text; addEvents appends to it and removeTopEvent drops its first
     * entry.
     */
    @Column(name = "events")
    public String events;

    @Column(name = "freeKarmaState")
    public int freeKarmaState;

    @Column(name = "hasPhoneNumber")
    public boolean hasPhoneNumber;

    @Column(name = "iLikeCount")
    public int iLikeCount;

    @Column(name = "isLiveUser")
    public boolean isLiveUser;

    @Column(name = "keepOnlineInHours")
    public int keepOnlineInHours;

    @Column(name = "likedMeCount")
    public int likedMeCount;

    @Column(name = "lookPerMonthCount")
    public int lookPerMonthCount;

    @Column(name = "lookPerTodayCount")
    public int lookPerTodayCount;

    @Column(name = "lookPerWeekCount")
    public int lookPerWeekCount;

    @Column(name = "lookTotalCount")
    public int lookTotalCount;

    @Column(name = "matchesLikesCount")
    public int matchesLikesCount;

    @Column(name = "newGeoMessagesCount")
    public int newGeoMessagesCount;

    @Column(name = "newLikesCount")
    public int newLikesCount;

    @Column(name = "newMatchesLikesCount")
    public int newMatchesLikesCount;

    @Column(name = "newMessagesCount")
    public int newMessagesCount;

    @Column(name = "position_in_city")
    public long positionInCity;

    @Column(name = "positionOnSite")
    public long positionOnSite;

    @Column(name = "pushNotifyFlags")
    public int pushNotifyFlags;

    @Column(name = "pushReceiveEndTime")
    public int pushReceiveEndTime;

    @Column(name = "pushReceiveStartTime")
    public int pushReceiveStartTime;

    @Column(name = "pushSoundFlags")
    public int pushSoundFlags;

    /**
     * Stored inverted: updateUserData keeps 100 minus the rank the server sends.
     */
    @Column(name = "rank")
    public long rank;

    /**
     * These initial values hold only until updateUserData or a database load overwrites them.
     */
    @Column(name = "isInvisible")
    public boolean isInvisible = false;

    @Column(name = "mainBlockIsChanged")
    public boolean mainBlockIsChanged = false;

    @Column(name = "settingsBlockIsChanged")
    public boolean settingsBlockIsChanged = false;

    @Column(name = "isTrialSubscribeEnabled")
    public boolean isTrialSubscribeEnabled = true;

    @Column(name = "isAdEnabled") //Включена ли встроенная реклама в этом приложении?
    public boolean isAdEnabled = true;

    @Column(name = "splitAvailablePaymentSystems")
    public int splitAvailablePaymentSystems = AccountService.PAYMENT_SYSTEM_ALL;

    /**
     * An empty-string initial value does not survive a load of a NULL column, which gives null
     * instead.
     */
    @Column(name = "unsubscribeCardMask")
    public String unsubscribeCardMask = "";

    @Column(name = "unsubscribeStartDate")
    public long unsubscribeStartDate = 0;

    @Column(name = "unsubscribePeriod")
    public String unsubscribePeriod = "";

    @Column(name = "unsubscribeServiceType")
    public String unsubscribeServiceType = "";

    public List<StickerSet> ownedStickerSetList = new ArrayList<StickerSet>();

    @Column(name = "likesIsBlocked")
    public boolean likesIsBlocked = true;

    @Column(name = "avaOnModeration")
    public boolean avaOnModeration = false;

    @Column(name = "email")
    public String email = null;

    /**
     * Not a column, so it lives only in memory. updateUserData sets it from blocks.me.slang, and
     * it becomes null when blocks.me exists without that key.
     */
    public transient JSONObject sLang; //slang


    public User() {
        super();
    }

    /**
     * Sets only login; every other field keeps its declared initial value.
     */
    public  User(String login) {
        super();

        this.login = login;

    }

    /**
     * Synchronized on this User, like updateUserData, so a save cannot run in the middle of a JSON
     * update.
     */
    @Override
    public synchronized void saveUser() {
        this.save();
        //сначала сохраняем текущую запись
        super.saveUser();

    }

    @Override
    public synchronized LPResponse updateUserData(JSONObject jsUser) {
        Log.v("TEST", "jsUser:"+jsUser);

        // Re-enters the monitor that the synchronized method already holds, so this block adds no
        // further exclusion.
        synchronized (this) {
            // Missing keys fall back to the defaults given here: live, phone and likesblocked
            // default to true, while invisible, elite_trial and ad_enabled default to false. Any
            // non-zero number counts as true.
            isLiveUser = jsUser.optInt("live", 1) != 0;

            hasPhoneNumber = jsUser.optInt("phone", 1) != 0;

            isInvisible = jsUser.optInt("invisible", 0) != 0;

            isTrialSubscribeEnabled = jsUser.optInt("elite_trial", 0) != 0;
            isAdEnabled = jsUser.optInt("ad_enabled", 0) != 0;

            // optInt reads an int, which the assignment then widens to long.
            eliteExpireTime = jsUser.optInt("elite_t", 0);
            // Example: a server rank of 30 is stored as 70, and a missing rank gives 100.
            rank = 100 - jsUser.optInt("rank", 0);

            campaign = jsUser.optInt("campaign", 0);
            design_avatar = jsUser.optInt("design_avatar", 0);

            // -1 is the value kept when free_karma is absent.
            freeKarmaState = jsUser.optInt("free_karma", -1);

            avaOnModeration = jsUser.optInt("avaurl_moder", 0) != 0;

            // A missing email yields null here, not an empty string.
            email = jsUser.optString("email", null);

            likesIsBlocked = jsUser.optInt("likesblocked", 1) != 0;

            JSONObject obj = jsUser.optJSONObject("counts");
            // When counts is absent, the previous counter values are kept rather than reset to
            // zero. The same holds for settings, blocks and card_subscr below.
            if (obj != null) {
                newMessagesCount = obj.optInt("newmess", 0);
                newGeoMessagesCount = obj.optInt("chatmess", 0);
                lookTotalCount = obj.optInt("look_new", 0);
                lookPerTodayCount = obj.optInt("look_day", 0);
                lookPerWeekCount = obj.optInt("look_week", 0);
                lookPerMonthCount = obj.optInt("look_month", 0);
                newLikesCount = obj.optInt("like_new", 0);
                iLikeCount = obj.optInt("like_self", 0);
                likedMeCount = obj.optInt("like_me", 0);
                matchesLikesCount = obj.optInt("mutual", 0);
                newMatchesLikesCount = obj.optInt("mutual_new", 0);
                positionOnSite = obj.optInt("pstn_site", 0);
                positionInCity = obj.optInt("pstn_city", 0);
            }

            obj = jsUser.optJSONObject("settings");
            if (obj != null) {
                keepOnlineInHours = obj.optInt("keeponline", 0);
                pushReceiveStartTime = obj.optInt("pushbegin", 0);
                pushReceiveEndTime = obj.optInt("pushend", 0);
                pushNotifyFlags = obj.optInt("pushnotify", 0);
                pushSoundFlags = obj.optInt("pushsound", 0);
                emailNotifyFlags = obj.optInt("emailnotify", 0);
                emailSubscribeFlags = obj.optInt("emailscribe", 0);

                Log.v("TEST", "keepOnlineInHours:"+keepOnlineInHours+" pushReceiveStartTime:"+pushReceiveStartTime+" pushReceiveEndTime:"+pushReceiveEndTime+" pushNotifyFlags:"+pushNotifyFlags+" pushSoundFlags:"+pushSoundFlags+" emailNotifyFlags:"+emailNotifyFlags);
            }

            JSONObject jsBlocks = jsUser.optJSONObject("blocks");
            if (jsBlocks != null) {
                // balance arrives nested as blocks.balance.balance and is read as an int before
                // being widened to the long field.
                JSONObject objTemp = jsBlocks.optJSONObject("balance");
                if (objTemp != null) {
                    balance = objTemp.optInt("balance", 0);
                }
                objTemp = jsBlocks.optJSONObject("me");
                if (objTemp != null) {
                    sLang = objTemp.optJSONObject("slang");
                }

            }



            //Защищенный номер карты
            cardMasked = jsUser.optString("card_mask", "");

            // Unlike card_mask just above, which resets cardMasked to "" when missing, these four
            // fields keep their old values when card_subscr is absent.
            obj = jsUser.optJSONObject("card_subscr");
            if (obj != null) {
                unsubscribeCardMask = obj.optString("card_mask", "");
                unsubscribePeriod = obj.optString("period", "");
                unsubscribeServiceType = obj.optString("srv", "");
                unsubscribeStartDate = obj.optLong("date_create", 0);
            }

            JSONArray jsStickers = jsUser.optJSONArray("mysticks");
            if (jsStickers != null) {
                for (int i = 0; i < jsStickers.length(); i++) {
                    int stickerSetId = jsStickers.optInt(i);
                    // Each id in mysticks costs one lookup query against the StickerSet table.
                    StickerSet sticker = new Select().from(StickerSet.class).where("stickerSetId = ?", stickerSetId).executeSingle();
                    if (sticker == null) {
                        // New sets go after those already owned. With 3 owned sets, the first new
                        // one gets sortPosition 3, and because it is saved as owned before the
                        // next pass, a second new one gets 4.
                        sticker = new StickerSet(stickerSetId, "new", false, 80);
                        sticker.sortPosition = (int) new Select().from(StickerSet.class).where("isOwned = ?", true).count();
                        Log.v("TEST", "sortposition:"+sticker.sortPosition);
                    }

                    // Existing rows keep their sortPosition and are only marked owned; sets
                    // missing from mysticks are not unmarked here.
                    sticker.isOwned = true;
                    sticker.save();
                }
            }

            // A missing events array passes null, which addEvents returns without changing events.
            addEvents(jsUser.optJSONArray("events"));
        }


        // The parent runs after this type's fields are set, still under the method's lock, and its
        // response is returned unchanged.
        LPResponse response = super.updateUserData(jsUser);

        return response;
    }

    @Override
    public void initORMData() {
        // Parent setup runs first; the owned sticker list is then reloaded because it is not part
        // of the row.
        super.initORMData();

        ownedStickerSetList = new Select().from(StickerSet.class).where("isOwned = ?", true).execute();
    }

    /**
     * Merges incoming events into the stored string and returns the merged array. If nothing is
     * stored yet, the incoming array is stored exactly as it came. Otherwise an incoming event is
     * appended only if its id is positive and differs from every stored id. Example: stored
     * [{id:1}] and incoming [{id:1},{id:2},{id:0}] give [{id:1},{id:2}]. On an exception the stack
     * trace is printed, events is left unchanged and the incoming array is returned.
     */
    public JSONArray addEvents(JSONArray jsEventList) {
        JSONArray result = jsEventList;

        // Shared with removeTopEvent, so reading, merging and writing events happen as one step.
        synchronized (LPApplication.eventLock) {

            try {
                Log.v("TEST", "addEvents:"+jsEventList+" events:"+events);

                if (jsEventList == null) {
                    return result;
                }

                JSONArray jsCurrentEventList;
                if ((events == null) || events.isEmpty()) {
                    events = jsEventList.toString();

                    Log.v("TEST", "addEvents events :"+events);

                    return result;
                } else {
                    jsCurrentEventList = new JSONArray(events);
                }

                // A second parse of the stored text receives the additions, so jsCurrentEventList
                // stays as stored. As a result, two incoming events that share a new id are both
                // appended.
                JSONArray newEventList = new JSONArray(events);

                JSONObject jsCurrentEvent;
                JSONObject jsEvent;
                boolean addEvent;

                Log.v("TEST", "-------------------------------addEvents:currentEvents:"+jsCurrentEventList+" -------------------------------");
                for (int i = 0; i < jsEventList.length(); i++) {
                    jsEvent = jsEventList.getJSONObject(i);
                    int eventId = jsEvent.optInt("id");

                    addEvent = true;
                    for (int j = 0; j < jsCurrentEventList.length(); j++) {
                        jsCurrentEvent = jsCurrentEventList.getJSONObject(j);

                        // The positive-id test sits inside this loop, so it only runs when the
                        // stored list has at least one entry; with a stored "[]", every incoming
                        // event is appended.
                        if ((eventId == jsCurrentEvent.optInt("id")) || (eventId <= 0)) {
                            addEvent = false;
                            break;
                        }
                    }

                    if (addEvent) {
                        newEventList.put(jsEvent);
                    }
                    Log.v("TEST", "event:"+jsEvent.toString());
                }

                result = newEventList;
                Log.v("TEST", "addEvents:updatedEvents:"+newEventList);

                events = newEventList.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Drops the first stored event under the same lock as addEvents. Example: [a,b,c] becomes
     * [b,c], and [a] or [] becomes []. A null events stays null, and text that fails to parse is
     * replaced by an empty string.
     */
    public void removeTopEvent() {
        synchronized (LPApplication.eventLock) {
            try {
                if (this.events != null) {
                    JSONArray eventArray1 = new JSONArray(this.events);
                    JSONArray eventArray2 = new JSONArray();
                    if (eventArray1.length() >= 1) {
                        for (int i = 1; i < eventArray1.length(); i++) {
                            eventArray2.put(eventArray1.get(i)); // skip the first index 0.
                        }
                    }

                    this.events = eventArray2.toString();
                }
            } catch (Exception e) {
                this.events = "";
            }
        }
    }

    @Override
    public String toString() {
        return "login: "+ login;
    }

    /**
     * Returns the expiry as a short date in LPApplication.currentLocale. It returns an empty
     * string when isStar is false, the time is not positive, or formatting throws. Example: an
     * eliteExpireTime of 86400 becomes 86,400,000 ms, one day after the epoch.
     */
    public String getPremiumExpireDate() {
        if (isStar && eliteExpireTime > 0) {
            try {
                Calendar expireDate = Calendar.getInstance(LPApplication.currentLocale);
                expireDate.setTimeInMillis(eliteExpireTime * 1000L);
                String expireDateString = DateFormat.getDateInstance(DateFormat.SHORT, LPApplication.currentLocale).format(expireDate.getTime());

                return expireDateString;
            }  catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Both coordinates must be strictly positive; a zero or negative value on either axis counts
     * as no position.
     */
    public boolean hasGeoPos() {
        return ((map_x > 0) && (map_y > 0));
    }

    /**
     * Returns true whatever isLiveUser holds.
     */
    public boolean chatWithoutLiveIsAllow() {
        //всем можно общаться с неживыми
        return true;
    }

}
