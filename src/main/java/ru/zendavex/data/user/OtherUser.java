/*
 * Keeps a local profile of another user. ActiveAndroid maps the @Column fields to the other_user
 * table, while the fields without @Column (newmessage, blockMsg, blockCode, profilePreloaded,
 * sLang, liveStreamData) live only in memory. updateUserData lets the parent class parse the
 * server JSON first and fills this class's fields only when that succeeded; saveUser stores this
 * row and then runs the parent's saveUser. chatIsAllow, getUserOnlineStatusResId and
 * getPresenceText turn the stored like, block, client and presence values into a chat permission,
 * an icon resource and a coloured status line.
 */
package ru.zendavex.data.user;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.sirenapp.app.R;

import java.util.Date;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;

@Table(name = "other_user" , id = "_id")
public class OtherUser extends AbstractUser implements Comparable<OtherUser> {

    @Column(name = "isFavourite")
    public boolean isFavourite;

    @Column(name = "deleted")
    public int deleted;

    /**
     * Values for ownLike and usrLike; updateUserData copies the server's numbers as they come, so
     * other values are not filtered out.
     */
    public static final int LIKE_UNKNOW = 0;
    public static final int LIKE_YES = 1;
    public static final int LIKE_NO = 2;
    public static final int LIKE_MAYBE = 3;

    @Column(name = "ownLike")
    public int ownLike = LIKE_UNKNOW;

    @Column(name = "usrLike")
    public int usrLike = LIKE_UNKNOW;

    @Column(name = "lastMessage")
    public String lastMessage = "";

    @Column(name = "lastMessageTime")
    public long lastMessageTime = 0;

    /**
     * Not a column, so the database filler never reads or writes it; compareTo orders users by it.
     */
    public int newmessage = 0;

    @Column(name = "photoNum")
    public int photoNum = 0;

    /**
     * Filled only from server data and not stored; chatIsAllow reads blockCode.
     */
    public String blockMsg = null;
    public int blockCode = 0;

    @Column(name = "isBlocked")
    public boolean isBlocked;

    @Column(name = "inMessageCount")
    public int inMessageCount = 0;

    @Column(name = "outMessageCount")
    public int outMessageCount = 0;

    @Column(name = "lastMessageType")
    public int lastMessageType;

    @Column(name = "folderID")
    public int folderID = 0;

    @Column(name = "customStringAttribute")
    public String customStringAttribute = null;

    @Column(name = "isFakeUser")
    public boolean isFakeUser = false;

    /**
     * Written to fakeType when the server's winked flag is nonzero, taking precedence over the
     * fake value.
     */
    public static final int WINKED_USER_TYPE = -1000;

    @Column(name = "fakeType")
    public int fakeType = 0;

    @Column(name = "adSupported")
    public boolean adSupported = false;

    @Column(name = "track")
    public String track = null;

    @Column(name = "familiar")
    public int familiar = 0;

    @Column(name = "online")
    public boolean online;

    public boolean profilePreloaded = false;

    @Column(name = "isAnonymousUser")
    public boolean isAnonymousUser = false;

    /**
     * Transient, so Java serialization skips these JSON objects; updateUserData sets them from
     * blocks.me.slang and translation_desc.
     */
    public transient JSONObject sLang;
    public transient JSONObject liveStreamData;

    /**
     * A separate column from the isDeleted() method, which tests the int field deleted for 1;
     * updateUserData sets deleted, not this field.
     */
    @Column(name = "isDeleted")
    public boolean isDeleted;

    @Column(name = "isService")
    public boolean isService = false;

    @Column(name = "isVideoCallEnabled")
    public boolean isVideoCallEnabled = false;

    public boolean isDeleted() {
        return deleted == 1;
    }

    public boolean isLike() {
        return ownLike == LIKE_YES;
    }

    public boolean isFav() {
        return isFavourite;
    }

    public boolean isBlocked(){
        return isBlocked;
    }

    /**
     * With the MSG_RESTRICTION_IS_ACTIVE resource set to false every chat is allowed. Otherwise,
     * for example, ownLike 1, usrLike 2 and blockCode 3 give false, while the same likes with
     * blockCode 5 give true.
     */
    public boolean chatIsAllow() {
        LPApplication application = LPApplication.getInstance();
        if (!application.getResources().getBoolean(R.bool.MSG_RESTRICTION_IS_ACTIVE)) {
            return true;
        }
        //сообщения доступны, если вам и собеседнику поставили like
        if (ownLike == LIKE_YES && usrLike == LIKE_YES) {
            return true;
        }
        // otherwise allowed only for block codes 0 and 5
        return blockCode == 0 || blockCode == 5;
    }

    /**
     * Synchronized, so two threads cannot run the save of this row and the parent save at the same
     * time on one object.
     */
    @Override
    public synchronized void saveUser() {
        save();
        super.saveUser();
    }

    @Override
    public LPResponse updateUserData(JSONObject data) {

        // On a failed response this method returns at once, so every field set below keeps its
        // earlier value.
        LPResponse response = super.updateUserData(data);

        if (!response.ok)
            return response;

        distance = data.optLong("distance", -1);
        deleted = data.optInt("deleted", 0);
        // Online is inferred only from the absence of lastvisit; when the key is missing, the
        // lastvisit field keeps its previous value.
        online = !data.has("lastvisit");
        if (!online) {
            lastvisit = data.optLong("lastvisit", 0);
        }

        ownLike = data.optInt("own_like", 0);
        usrLike = data.optInt("usr_like", 0);

        newmessage = data.optInt("newmess", 0);

        photoNum = data.optInt("photo", 0);

        // The three last-message fields change only when "message" is present, so a response
        // without it keeps the stored preview.
        if (data.has("message")) {
            lastMessage = data.optJSONObject("message").optString("msg");
            lastMessageTime = data.optJSONObject("message").optLong("time", 0);
            lastMessageType = data.optJSONObject("message").optInt("type", 0);
        }

        inMessageCount = data.optInt("inmess", 0);
        outMessageCount = data.optInt("outmess", 0);
        folderID = data.optInt("fid", 0);

        // Block message and code are updated only when their keys are present, otherwise the
        // earlier values stay.
        if (data.has("block_msg"))
            blockMsg = data.optString("block_msg", null);

        if (data.has("block_code"))
            blockCode = data.optInt("block_code", 0);

        JSONObject blocks = data.optJSONObject("blocks");
        if (blocks != null) {
            JSONObject my_blocks = blocks.optJSONObject("me");
            if (my_blocks != null) {
                sLang = my_blocks.optJSONObject("slang");
            }
        }

        // Winked wins over fake: fake 3 with winked 0 gives fakeType 3, while winked 1 gives
        // WINKED_USER_TYPE whatever fake holds. When neither flag is set only isFakeUser is
        // cleared, and fakeType keeps its old value.
        if ( (data.has("fake") && data.optInt("fake", 0) != 0) || (data.has("winked") && data.optInt("winked", 0) != 0)) {
            isFakeUser = true;
            if (data.optInt("winked", 0) != 0)
                fakeType = WINKED_USER_TYPE;
            else
                fakeType = data.optInt("fake", 0);
        } else
            isFakeUser = false;

        // Unlike the flags below, these are always overwritten: a missing key gives null and 0.
        track = data.optString("subs_track", null);
        familiar = data.optInt("familiar", 0);

        // The current value is passed as the default, so a missing key keeps the flag, and only
        // exactly 1 sets it: anonim 2 gives false.
        isAnonymousUser = (data.optInt("anonim", isAnonymousUser ? 1 : 0) == 1);

        //Favorites
        streamFavorite = (data.optInt("favor", streamFavorite ? 1 : 0) == 1);

        //LiveStreamDesc
        liveStreamData = data.optJSONObject("translation_desc");

        isService = (data.optInt("service", isService ? 1 : 0) == 1);
        isVideoCallEnabled = (data.optInt("is_video_call", isVideoCallEnabled ? 1 : 0) == 1);

        return response;
    }

    /**
     * Orders users by unread message count, fewest first, through the difference of the two
     * counts.
     */
    @Override
    public int compareTo(OtherUser other) {
        return this.newmessage - other.newmessage;
    }

    /**
     * Picks the client icon from currentAppClientId. The white variants ignore online, and any
     * unknown client id falls back to client_web_offline; for example client 2, white false and
     * online false give client_android_offline.
     */
    public int getUserOnlineStatusResId(boolean white) {
        int client = this.currentAppClientId;
        int icon_res_id = 0;

        switch (client) {

            case 0: //WEB
                if (white)
                    icon_res_id = R.drawable.client_web_online_white;
                else {
                    if (online)
                        icon_res_id = R.drawable.client_web_online;
                    else
                        icon_res_id = R.drawable.client_web_offline;
                }
                break;
            case 1: //IOS CLIENT
            case 2: //Android Client
                if (white) {
                    if (client == 1)
                        icon_res_id = R.drawable.client_ios_online_white;
                    else
                        icon_res_id = R.drawable.client_android_online_white;

                } else {
                    if (online) {
                        if (client == 1)
                            icon_res_id = R.drawable.client_ios_online;
                        else
                            icon_res_id = R.drawable.client_android_online;
                    } else {
                        if (client == 1)
                            icon_res_id = R.drawable.client_ios_offline;
                        else
                            icon_res_id = R.drawable.client_android_offline;
                    }
                }
                break;
            default:
                icon_res_id = R.drawable.client_web_offline;
                break;
        }

        return icon_res_id;
    }

    /**
     * Deleted wins over online: an online user gets the online string in green, a deleted user the
     * deleted string in divider gray. Everyone else gets a last-visit line worded by sexId, where
     * 1 selects str_he_was.
     */
    public static Spanned getPresenceText(OtherUser otherUser) {

        Context context = LPApplication.getInstance();
        Resources resources = context.getResources();

        SpannedString default_text = new SpannedString(resources.getString(otherUser.isDeleted() ?
                R.string.str_otheruser_deleted :
                    otherUser.online ? R.string.str_otheruser_online : R.string.str_empty_string));

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        if (otherUser.online && !otherUser.isDeleted()) {
            spannable.append(default_text.toString());
            ForegroundColorSpan default_color_span = new ForegroundColorSpan(resources.getColor(R.color.green));
            spannable.setSpan(default_color_span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (otherUser.isDeleted()) {
            spannable.append(default_text.toString());
            ForegroundColorSpan default_color_span = new ForegroundColorSpan(resources.getColor(R.color.divider_gray));
            spannable.setSpan(default_color_span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {

            // lastvisit holds seconds and Date needs milliseconds, so 1000 becomes 1,000,000; the
            // L suffix keeps the product in long arithmetic.
            Date lastVisitDate = new Date(otherUser.lastvisit * 1000L);

            String date = DateFormat.getDateFormat(context).format(lastVisitDate);
            String time = DateFormat.getTimeFormat(context).format(lastVisitDate);
            String date_time = String.format(resources.getString(otherUser.sexId == 1 ? R.string.str_he_was : R.string.str_she_was), date, time);

            // In this branch default_text is the empty-string resource. The joined text goes
            // through Html.fromHtml so markup in the format string is rendered, and the method
            // returns here without using the builder.
            return new SpannedString(Html.fromHtml(default_text + " " + date_time));
        }


        return spannable;
    }
}
