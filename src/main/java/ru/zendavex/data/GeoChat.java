/*
 * Holds one geo chat as an ActiveAndroid row of table geo_chat, keyed by _id, with chat_id as a
 * unique column. initGeoChat fills the fields from a JSON object and derives isOwn, isBanned and
 * the cover URL from other values. getChatColor turns color_id into a colour from chatColors.
 */
package ru.zendavex.data;

import android.text.Html;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;

@Table(id = "_id", name="geo_chat")
public class GeoChat extends Model {

    /**
     * These are the values of status, read from the JSON field origin; TRIVIAL is the fallback
     * when origin is missing.
     */
    public static final int GEO_CHAT_STATUS_ORIG_TRIVIAL=1;
    public static final int GEO_CHAT_STATUS_ORIG_NOTIFY=2;
    public static final int GEO_CHAT_STATUS_ORIG_FLOAT=3;
    public static final int GEO_CHAT_STATUS_ORIG_SIMILAR=4;
    public static final int GEO_CHAT_STATUS_ORIG_POPULAR=5;
    public static final int GEO_CHAT_STATUS_ORIG_SUGGESTED=6;
    public static final int GEO_CHAT_STATUS_ORIG_UP =7;

    /**
     * ARGB colours, each with a fully opaque alpha byte; getChatColor indexes this array with
     * color_id counted from 1.
     */
    public static final int chatColors[]={
            0xFFFF3B30,
            0xFFFF9500,
            0xFFF9C700,
            0XFF4CD964,
            0XFF34AADC,
            0xFF5856D6,
            0xFFFF2D55,
            0xFF8E8E93
    };

    @Column(name="ban")
    public int ban;


    @Column(name="title")
    public String title="";

        /**
         * Saving a row whose chat_id already exists replaces the stored row instead of failing.
         */
        @Column(name="chat_id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public long chat_id=0;
    @Column(name = "msgtotal")
    public int msgtotal=0;
    @Column(name = "participants")
    public int participants=0;
    @Column(name = "unread")
    public int unread=0;
    @Column(name="color_id")
    public int color_id=0;
    @Column(name = "coverUrl")
    public String coverUrl=null;
    @Column(name = "coverId")
    public int coverId=-1;
    @Column(name = "lastdate")
    public long lastdate=0;


    @Column(name="user_id")
    public long user_id=-1;

    @Column(name="userIconId")
    public int userIconId=-1;

    @Column(name="userIconColorId")
    public int userIconColorId=-1;

    @Column(name="subscr")
    public boolean subscr;
    @Column(name="distance")
    public int distance;

    //user related data

    @Column(name="owner_id")
    public long owner_id=0;

    @Column(name = "isOwn")
    public boolean isOwn=false;

    @Column(name = "isModerator")
    public boolean canModerate=false;

    @Column(name = "isBanned")
    public boolean isBanned=false;

    @Column(name = "topIsReached") //if chats are sorted by a top messages, this boolean indicates if the list downloading is over
    public boolean topIsReached=false;

    @Column(name = "avaurl")
    public String avaurl="";

    @Column(name = "status")
    public int status=GEO_CHAT_STATUS_ORIG_TRIVIAL;

    @Column(name = "canPstPictures")
    public boolean canPostPictures=true;

    @Column(name = "avaOnModeration")
    public boolean avaOnModeration=false;

    /**
     * Overwrites every persisted field except topIsReached from obj and fills missing keys with
     * defaults, except participants, which keeps its current value when the key is absent.
     */
    public void initGeoChat(JSONObject obj)
    {
        // Html.fromHtml decodes entities and strips tags; the later replace catches a leftover
        // literal &quot;.
        title=Html.fromHtml(obj.optString("title", "--")).toString().replace("&quot;","\"");
        chat_id=obj.optLong("chat_id",0);
        msgtotal=obj.optInt("msgtotal", 0);
        participants=obj.optInt("participants",participants);
        unread=obj.optInt("unread",0);
        color_id=obj.optInt("color_id",1);
        coverUrl=obj.optString("cover_url", null);
        coverId=obj.optInt("background_id",-1);
        // A missing lastdate falls back to the current time in milliseconds.
        lastdate=obj.optLong("lastdate", System.currentTimeMillis());
        distance=obj.optInt("dist",0);
        user_id=obj.optInt("user_id",-1);
        userIconId=obj.optInt("icon_id",-1);
        userIconColorId=obj.optInt("icolor_id",-1);
        subscr=obj.optInt("subscr",0)!=0;
        ban=obj.optInt("ban",0);
        owner_id =obj.optLong("owner_id", 0);
        // canModerate and canPostPictures need exactly 1, while subscr and avaOnModeration accept
        // any non-zero value.
        canModerate=obj.optInt("is_moder",0)==1;
        canPostPictures=obj.optInt("can_pic_post",0)==1;
        avaurl=obj.optString("avaurl","");
        avaOnModeration=obj.optInt("avaurl_moder",0)!=0;


        // Example: owner_id 42 and user_id 42 give isOwn true; with both keys missing, the
        // defaults 0 and -1 differ, so isOwn is false.
        isOwn= owner_id ==user_id;
        // Only a ban value of exactly 1 counts as banned, so ban 2 gives false.
        isBanned=ban==1;

        // An empty cover_url is turned into null, so only null marks a chat without a cover.
        if(coverUrl!=null && !coverUrl.isEmpty()) {
            coverUrl = LPApplication.replaceFromEnd(coverUrl, "@", "b_");
        }
        else
        {
            coverUrl=null;
        }
        status=obj.optInt("origin",GEO_CHAT_STATUS_ORIG_TRIVIAL);
    }

    public int getChatColor()
    {
        // color_id 1 to 8 picks chatColors[0] to chatColors[7]; for example, 3 gives the third
        // entry. A color_id of 0, a negative value, or 9 and above falls back to the first colour.
        if(color_id>0 && color_id-1<chatColors.length)
            return chatColors[color_id-1];
        else
            return chatColors[0];
    }
}
