/*
 * Holds one row of the event table, linked to a User whose deletion cascades to its events, and
 * filled from JSON by init. It also carries the event type names, confirmation kinds and banner
 * size tables used with events.
 */
package ru.zendavex.data;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;

import java.io.Serializable;

import org.json.JSONObject;

import ru.zendavex.data.user.User;

@Table(name = "event", id = "_id")
public class Event extends Model implements Serializable {

    /**
     * The event's own id column, separate from the _id key the table uses for rows.
     */
    @Column(name = "id")
    public int id = 0;

    public static final String EVENT_TYPE_INFO_POPUP = "webpage";
    public static final String EVENT_TYPE_DEEP_LINK = "deeplink";
    public static final String EVENT_TYPE_BANNER = "banner";
    @Column(name = "type")
    public String type;

    public static final String EVENT_TYPE_GC_AVATAR_STATUS = "gcava";
    public static final String EVENT_TYPE_MODERATOR_ADD = "gcmoderadd";
    public static final String EVENT_TYPE_MODERATOR_DELETE = "gcmoderdel";
    public static final String EVENT_TYPE_INVITE = "gcinvite";
    public static final String EVENT_TYPE_DATING = "dating";
    public static final String EVENT_TYPE_GIFT = "gift";
    public static final String EVENT_TYPE_PAYMENT = "payment";
    @Column(name = "time")
    public long time;

    /**
     * Indexed for lookups by user; deleting the referenced user deletes its events through the
     * cascade.
     */
    @Column(name = "user", index = true, onDelete = Column.ForeignKeyAction.CASCADE)
    public User user;

    @Column(name = "attach")
    public String attach;

    /**
     * Time reads the "time" key and type reads the "name" key. A missing key keeps the current values, and the
     * attach object is read but not stored.
     */
    public void init(JSONObject jsonObject){
        // Unlike time and type, a missing id resets to 0 instead of keeping its value.
        id = jsonObject.optInt("id", 0);
        time = jsonObject.optLong("time", time);
        type = jsonObject.optString("name", type);

        jsonObject.optJSONObject("attach");
    }

    public static final String EVENT_CONFIRM_TYPE_ACCEPT = "accept";
    public static final String EVENT_CONFIRM_TYPE_CANCEL = "cancel";
    public static final String EVENT_CONFIRM_TYPE_DELETE = "delete";
    public static final String EVENT_CONFIRM_TYPE_JUST_INFO = "info";

    /**
     * The three banner arrays are parallel by index: index 1 pairs size 384 by 576 with width 384
     * and wildcard n. An entry added to one array needs matching entries in the other two.
     */
    public static final int[][] BASE_BANNER_SIZE_LIST = { // ширина х высота
            {290,435},
            {384,576},
            {650,650}
    };
    public static final int[] BASE_BANNER_WIDTH_LIST = {290,384,650}; // соответствует BASE_BANNER_SIZE_LIST

    public static final String[] BASE_BANNER_WILDCARD_LIST = {"s","n","p"}; // соответствует BASE_BANNER_SIZE_LIST
}
