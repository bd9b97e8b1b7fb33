/*
 * Represents one geo-chat message that is stored as a row of geo_chat_message and filled from
 * server JSON. initMessage and initLongPolGeoChatMessage copy JSON fields into the columns and
 * both finish in getAttach, which keeps the raw attachment array in attachData and parses it into
 * attachList. After a row is loaded from the database, initORM rebuilds attachList from
 * attachData, because the list itself is not a column. The icon helpers turn a user id, or the
 * server-sent iconId and iconBackColorId, into an icon number and a palette color. isMyMessage and
 * isOwnerMessage compare the sender with the parent GeoChat.
 */
package ru.zendavex.data;

import android.text.Html;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.attach.GiftAttach;
import ru.zendavex.data.attach.ImageAttach;
import ru.zendavex.data.attach.StickerAttach;

@Table(name = "geo_chat_message", id = "_id")
public class GeoChatMessage extends Model{

	/**
	 * muid, type and parentGeoChat share the unique group geoChat_muid. The triple identifies a
	 * row, and saving another row with the same triple replaces the existing one instead of
	 * failing, so one muid can appear once as incoming and once as outgoing in a chat.
	 */
	@Column(name = "muid", uniqueGroups = {"geoChat_muid"}, onUniqueConflicts = Column.ConflictAction.REPLACE)
	public long muid = -1;

    /**
     * Holds MESSAGE_TYPE_IN or MESSAGE_TYPE_OUT, and the default of 0 means incoming.
     */
    @Column(name = "type", uniqueGroups = {"geoChat_muid"}, onUniqueConflicts = Column.ConflictAction.REPLACE)
	public int type = 0;

    public static final int MESSAGE_TYPE_IN = 0;
    public static final int MESSAGE_TYPE_OUT = 1;

	@Column(name = "user_id_to")
	public long user_id_to = -1;

	@Column(name = "msg")
	public String msg = "";

	@Column(name = "user_id")
	public long user_id = -1;

	@Column(name = "isModerator")
	public boolean isModerator = false;
	
	@Column(name = "isPhotoComplained")
	public boolean isPhotoComplained = false;

	@Column(name = "timestamp")
	public long timestamp = 0;

	@Column(name = "blamed")
	public boolean blamed;

	/**
	 * Raw JSON text of the attachment array; initORM parses it to rebuild attachList after a
	 * database load.
	 */
	@Column(name = "attachData")
	public String attachData;

	@Column(name = "avaurl")
	public String avaurl = "";

	/**
	 * Set to -1 by the JSON parsers when "icon_id" is absent, which makes getIconResourceId fall
	 * back to the user id.
	 */
	@Column(name = "iconId")
	public int iconId;

	@Column(name = "iconBackColorId")
	public int iconBackColorId;

	@Column(name = "streamerName")
	public String streamerName;

	@Column(name = "userSubscribed")
	public boolean userSubscribed;

	// --- sending message only state ---
	@Column(name = "sendInProgress")
	public boolean sendInProgress;

	@Column(name = "sent")
	public boolean sent;

	@Column(name = "lastSendingTryTime")
	public long lastSendingTryTime;

	@Column(name = "adEnabled")
	public boolean adEnabled;

	/**
	 * Indexed, and declared with CASCADE so deleting the parent chat row removes its messages.
	 */
	@Column(name = "parentGeoChat", index = true, onUniqueConflicts = Column.ConflictAction.REPLACE, onDelete = Column.ForeignKeyAction.CASCADE, uniqueGroups = {"geoChat_muid"})
	public GeoChat parentGeoChat;

	/**
	 * Not a column, so it stays empty after a database load until initORM runs.
	 * CopyOnWriteArrayList iterators work on a snapshot, so the clear-and-refill in initAttach
	 * does not disturb an iteration already in progress.
	 */
	public CopyOnWriteArrayList<AbstractAttach> attachList = new CopyOnWriteArrayList<AbstractAttach>();

	public boolean isStub = false;
    public int backColor = 0;

    public LPResponse initMessage(JSONObject jsobj, GeoChat parentGeoChat) throws JSONException {
        // The opt defaults keep parsing going on partial JSON: -1 marks an unknown id and a
        // missing "time" gives 0.
        this.muid = jsobj.optLong("muid", -1);
        this.user_id = jsobj.optLong("user_id", -1);
        this.user_id_to = jsobj.optLong("user_id_to", -1);
        this.msg = jsobj.optString("msg", "");
        this.timestamp = jsobj.optLong("time", 0);
        this.blamed = jsobj.optInt("blamed", 0) != 0;
        this.parentGeoChat = parentGeoChat;
        // "foto" overrides "avaurl" when both keys are present, and the value is an empty string
        // when neither is.
        this.avaurl = jsobj.optString("avaurl", "");
        this.avaurl = jsobj.optString("foto", this.avaurl);
        this.adEnabled = jsobj.optInt("adv", 0) != 0;
        // Decoded twice, so text that arrives entity-escaped twice (for example "&amp;lt;") ends
        // up as plain characters; the long-poll path decodes only once.
        this.msg = Html.fromHtml(Html.fromHtml(msg).toString()).toString();
        // "is_moder" must be exactly 1, while "subscr" and "adv" accept any nonzero value.
        this.isModerator = jsobj.optInt("is_moder", 0) == 1;
        this.userSubscribed = jsobj.optInt("subscr", 0) != 0;
        // The null default leaves the column NULL when the server sends no name.
        this.streamerName = jsobj.optString("name", null);
        this.iconId = jsobj.optInt("icon_id", -1);
        this.iconBackColorId = jsobj.optInt("icolor_id", -1);

        getAttach(jsobj);
        // Returns a default success response; missing or odd fields fall back to defaults rather
        // than producing an error result.
        return new LPResponse();
    }

    public LPResponse initLongPolGeoChatMessage(JSONObject jsobj, GeoChat parentGeoChat) throws JSONException {
        this.muid = jsobj.optLong("muid", -1);
        this.user_id = jsobj.optLong("user_id", -1);
        this.user_id_to = jsobj.optLong("user_id_to", -1);
        // Decoded only once here, unlike in initMessage.
        this.msg = Html.fromHtml(jsobj.optString("msg", "")).toString();
        this.timestamp = jsobj.optLong("time", 0);
        this.blamed = jsobj.optInt("blamed", 0) != 0;
        this.parentGeoChat = parentGeoChat;
        // A missing "avaurl" keeps the current value, and "foto" is not read on this path.
        this.avaurl = jsobj.optString("avaurl", this.avaurl);
        this.adEnabled = jsobj.optInt("adv", 0) != 0;
        this.isModerator = jsobj.optInt("is_moder", 0) == 1;
        this.userSubscribed = jsobj.optInt("subscr", 0) != 0;
        this.streamerName = jsobj.optString("name", null);
        this.iconId = jsobj.optInt("icon_id", -1);
        this.iconBackColorId = jsobj.optInt("icolor_id", -1);

        getAttach(jsobj);
        return new LPResponse();
    }

	/**
	 * A missing or empty "attach" array leaves both attachData and attachList as they were, so
	 * re-parsing a message without attachments keeps its earlier ones.
	 */
	private void getAttach(JSONObject jsobj){
		JSONArray attachjs = jsobj.optJSONArray("attach");
		if (attachjs != null) {
			if (attachjs.length() > 0) {
				attachData = attachjs.toString();
				initAttach(attachjs);
			}
		}
	}

	/**
	 * Call after loading from the database. Malformed attachData is printed and ignored, leaving
	 * attachList unchanged.
	 */
	public void initORM(){
		if (attachData != null) {
			if (attachData.length() > 0) {
				try{
                    initAttach(new JSONArray(attachData));
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from scratch. Entries that are not objects, have an unrecognised type or
	 * fail their checks are skipped, so the list can be shorter than the array.
	 */
	public void initAttach(JSONArray attachjs){
        attachList.clear();
        if (attachjs != null) {
            if (attachjs.length() > 0) {
                for (int y = 0; y < attachjs.length(); ++y) {
                    JSONObject attavha = attachjs.optJSONObject(y);
                    if (attavha != null) {
                        String type = attavha.optString("type");
                        AbstractAttach att = null;
                        // 1 - gift, 2 - image, 3 - sticker
                        if (AbstractAttach.detectAttachType(type) == 1) {
                            // A gift needs "id_gift" of 0 or more; a missing value defaults to -1,
                            // and such a gift is dropped.
                            int gift_id = attavha.optInt("id_gift", -1);
                            String text = attavha.optString("text");
                            if (gift_id >= 0) att = new GiftAttach(gift_id, text);
                        } else if (AbstractAttach.detectAttachType(type) == 2) {
                            String url = attavha.optString("url", "");
                            if (url.length() > 0) {
                                // When a "photoId" key is present it must be positive, or the
                                // image is dropped. Without the key, the image is built from the
                                // url alone.
                                if (attavha.has("photoId")){
                                    int photoId = attavha.optInt("photoId", 0);
                                    if (photoId > 0)
                                        att =  new ImageAttach(url, attavha.optInt("photoId"));
                                }else{
                                    att = new ImageAttach(url);
                                }
                            }
                        } else if (AbstractAttach.detectAttachType(type) == 3) {
                            // A sticker needs only the "id" key. Its value is not range-checked,
                            // and a non-numeric value becomes 0.
                            if (attavha.has("id")) {
                                int stickerId = attavha.optInt("id", 0);
                                att = new StickerAttach(stickerId);
                            }
                        }
                        if (att != null) attachList.add(att);
                    }
                }
            }
        }
	}

    private static final int chatAuthorColor = -13995849;

    private static final int[] messageColors = {
            -48716,
            -35978,
            -27392,
            -407808,
            -6596170,
            -826759,
            -2931170,
            -32720,
            -8962626,
            -16761743,
            -12747318,
            -10777931,
            -12732954,
            -8671532,
            -16738962,
            -11889565,
            -15024996,
            -9715637,
            -13350562,
            -7964555
    };
    private static final int TOTAL_ICON_COUNT = 90;

    /**
     * User 1 gets the author color. For other ids, each block of 90 consecutive ids shares one
     * palette entry: for userId 95, (94 / 90) = 1 and 1 % 20 = 1, giving messageColors[1]. Ids 2
     * to 90 map to index 0, and the 20-color palette repeats every 1800 ids.
     */
    public static int getIconColor(long userId) {
        if (userId == 1) return chatAuthorColor;
        return messageColors[(((int)userId - 1) / TOTAL_ICON_COUNT) % messageColors.length];
    }

    /**
     * User 1 gets 0; other ids cycle through 1 to 90. For userId 95, 94 % 90 + 1 = 5.
     */
    public static int getIconResourceId(long userId) {
        if (userId == 1) return 0;
        else return (((int)userId - 1) % TOTAL_ICON_COUNT) + 1;
    }


    public int getIconColor() {
        // iconBackColorId indexes the palette directly when it is between 0 and
        // messageColors.length - 1. The -1 default or any out-of-range value falls back to the
        // color derived from the user id.
        int result = user_id == 1 ? chatAuthorColor : iconBackColorId < 0  || iconBackColorId >= messageColors.length ? getIconColor(user_id) : messageColors[iconBackColorId];
        return result;
    }

    public int getIconResourceId() {
        // A nonnegative server iconId is returned minus one, so icon_id 5 gives 4. A negative
        // value, including the -1 used when the key is absent, falls back to
        // getIconResourceId(user_id).
        int result = user_id == 1 ? 0 : iconId < 0 ? getIconResourceId(user_id) : iconId - 1;
        return result;
    }

    public boolean isMyMessage() {
        // Returns false when no parent chat is set; isOwnerMessage below does the same.
        return parentGeoChat != null && parentGeoChat.user_id == user_id;
    }

    public boolean isOwnerMessage() {
        return parentGeoChat != null && parentGeoChat.owner_id == user_id;
    }

    public static int getRandomColor() {
        // The mask keeps the low 24 bits of the chosen palette entry and only the highest bit of
        // its top byte.
        return messageColors[LPApplication.rnd.nextInt(messageColors.length - 1)] & 0x80ffffff;
    }
}
