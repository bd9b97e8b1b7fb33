/*
 * Models one chat message as a row of the chat_message table and fills it from server JSON or from
 * the database. initMessage and initLongPolMessage copy JSON fields into the columns and pass the
 * attach array to getAttach, which keeps it as text in attachData and parses it into attachList
 * through initAttach. Rows read back from the table carry only attachData, so initORM must be
 * called to rebuild attachList. getRelativeTime turns the time field, read as Unix seconds, into a
 * today, yesterday or dated label, reusing one Calendar held by each message.
 */
package ru.zendavex.data;

import android.content.Context;
import android.text.Html;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.sirenapp.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.attach.AbstractAttach;
import ru.zendavex.data.attach.GeoChatInviteAttach;
import ru.zendavex.data.attach.GiftAttach;
import ru.zendavex.data.attach.ImageAttach;
import ru.zendavex.data.attach.StickerAttach;
import ru.zendavex.data.attach.VideoCallAttach;
import ru.zendavex.data.user.OtherUser;

@Table(name = "chat_message", id = "_id")
public class ChatMessage extends Model {

    public static final int MESSAGE_READ_STATUS_READED = 0;
    public static final int MESSAGE_READ_STATUS_NOT_READED = 1;

    /**
     * Direction codes held in type; JSON loading defaults to incoming, and initLongPolMessage
     * always sets incoming.
     */
    public static final int MESSAGE_TYPE_IN = 0;
    public static final int MESSAGE_TYPE_OUT = 1;

    public static final int MESSAGE_TYPE_IN_WITH_RESTRICTION = 2;
    public static final int MESSAGE_TYPE_OUT_WITH_RESTRICTION = 3;

    /**
     * muid, mid, type and otherUser share the unique group otherUser_muid with REPLACE, so saving
     * a message whose four values match an existing row replaces that row instead of adding a
     * second one.
     */
    @Column(name = "muid", uniqueGroups = {"otherUser_muid"}, onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long muid = -1; // уникальный id сообщения

    @Column(name = "mid", uniqueGroups = {"otherUser_muid"}, onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long mid = -1; // id сообщения полученное от сервера

    @Column(name = "timestamp")
    public long timestamp = -1;

    @Column(name = "type", uniqueGroups = {"otherUser_muid"}, onUniqueConflicts = Column.ConflictAction.REPLACE)
    public int type = -1;
    @Column(name = "isRead", index = false)
    public int isRead = MESSAGE_READ_STATUS_NOT_READED;

    @Column(name = "time")
    public String time = "";
    @Column(name = "date")
    public String date = "";

    @Column(name = "message")
    public String message = "";

    /**
     * Scratch Calendar for getRelativeTime, which sets it first to the message time and then to
     * now, so each call overwrites it.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Parsed attachments; not a column, so it stays empty for rows loaded from the table until
     * initORM rebuilds it from attachData. Being copy-on-write, iteration works on a snapshot
     * while initAttach clears and refills the list.
     */
    public CopyOnWriteArrayList<AbstractAttach> attachList = new CopyOnWriteArrayList<>();
    /**
     * The attach JSON array as text, the only persisted form of the attachments.
     */
    @Column(name = "attachData")
    public String attachData;

    @Column(name = "otherUser", index = true, uniqueGroups = {"otherUser_muid"}, onUniqueConflicts = Column.ConflictAction.REPLACE, onDelete = Column.ForeignKeyAction.CASCADE)
    public OtherUser otherUser;

    @Column(name = "showRestrictions")
    public boolean showRestrictions = false;

    /**
     * Not a column; initMessage resets it to null.
     */
    public String restrictionsText = null;

    @Column(name = "sent")
    public boolean sent;
    @Column(name = "sendInProgress")
    public boolean sendInProgress;
    @Column(name = "lastSendingTryTime")
    public long lastSendingTryTime;

    @Column(name = "adSupported")
    public boolean adSupported = false;

    /**
     * Localized labels read from string resources each time a message is constructed, so
     * construction needs the application instance to exist; getRelativeTime uses them as prefixes.
     */
    private String today, yesterday;
    {
        today = LPApplication.getInstance().getString(R.string.str_today);
        yesterday = LPApplication.getInstance().getString(R.string.str_yesterday);
    }

    public ChatMessage()
    {
        super();
    }

    @SuppressWarnings("deprecation")
    public LPResponse initMessage(JSONObject jsonObject) throws JSONException {
        // Missing ids fall back to -1, matching the field defaults, while a missing type or status
        // falls back to incoming and not read.
        muid = jsonObject.optLong("muid", -1);
        mid = jsonObject.optLong("mid", -1);
        // The same time key is read twice: as a number into timestamp, which gets -1 when the
        // value is not numeric, and as text into time.
        timestamp = jsonObject.optLong("time", -1);
        type = jsonObject.optInt("type", MESSAGE_TYPE_IN);
        isRead = jsonObject.optInt("status", MESSAGE_READ_STATUS_NOT_READED);
        time = jsonObject.optString("time");
        date = jsonObject.optString("date");
        // Html.fromHtml decodes entities and drops tags, so message holds plain text.
        message = Html.fromHtml(jsonObject.optString("msg")).toString();
        restrictionsText = null;

        // When a date is present, the date with a two-digit year and the HH:mm time are joined
        // into one dd.MM.yyyy-HH:mm string: for date 05.03.21 and time 14:30, characters 6 to 8
        // give 21, adding 2000 gives 2021, and the result is 05.03.2021-14:30.
        if (date.length() > 1) {

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH:mm");
            try {
                String newDate = date.substring(0,6) + (Integer.parseInt(date.substring(6,8)) + 2000) + "-" + time;
                Calendar c = Calendar.getInstance();
                c.setTime(sdf.parse(newDate));
                // time is replaced by the parsed moment plus the zone offset at that moment, in
                // seconds, the numeric form getRelativeTime parses with Long.valueOf.
                int offset = c.getTimeZone().getOffset(c.getTimeInMillis());
                time = String.valueOf((c.getTimeInMillis() + offset) / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        getAttach(jsonObject);

        return new LPResponse();
    }

    /**
     * Fills a message from a long-poll event. mid is not read and keeps its current value, type is
     * always incoming, and the message counts as read only when iAmWorking is true. time stays as
     * the raw text with no date conversion.
     */
    public LPResponse initLongPolMessage(JSONObject jsonObject, boolean iAmWorking) throws JSONException {
        muid = jsonObject.optLong("muid", -1);

        type = MESSAGE_TYPE_IN;
        isRead = (iAmWorking) ? MESSAGE_READ_STATUS_READED : MESSAGE_READ_STATUS_NOT_READED;
        time = jsonObject.optString("time");
        date = jsonObject.optString("date");
        message = Html.fromHtml(jsonObject.optString("msg")).toString();

        timestamp = jsonObject.optLong("time", -1);

        getAttach(jsonObject);

        return new LPResponse();
    }

    /**
     * Only a non-empty attach array changes anything; a missing or empty one leaves attachData and
     * attachList as they were.
     */
    private void getAttach(JSONObject jsonObject) {
        // attach
        JSONArray attachDataJArray = null;

        // Обрабатываем вложения
        attachDataJArray = jsonObject.optJSONArray("attach");
        if (attachDataJArray != null) {
            if (attachDataJArray.length() > 0) {
                attachData = attachDataJArray.toString();
                initAttach(attachDataJArray);
            }
        }
    }

    /**
     * Rebuilds attachList from the stored attachData text for rows loaded from the table; any
     * exception is printed and swallowed.
     */
    public void initORM() {
        if (attachData != null && attachData.length() > 0) {
            try {
                JSONArray attachDataJArray = new JSONArray(attachData);
                initAttach(attachDataJArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears attachList first, so each call replaces the attachments instead of adding to them.
     * Elements that are not JSON objects, or whose type code matches no branch, are skipped, and
     * the rest keep their array order.
     */
    public void initAttach(JSONArray attachDataJArray) {

        attachList.clear();

        if (attachDataJArray != null && attachDataJArray.length() > 0) {

            ImageAttach imageAttach = null;
            StickerAttach stickerAttach = null;
            GiftAttach giftAttach = null;
            GeoChatInviteAttach geoChatInviteAttach = null;
            VideoCallAttach videoCallAttach = null;

            Object potentialAttach = null;

            for (int i = 0; i < attachDataJArray.length(); i++) {

                JSONObject attachDataJObject = attachDataJArray.optJSONObject(i);

                if (attachDataJObject != null) {

                    // Reset for each element so an attachment built for an earlier element is
                    // never added a second time.
                    potentialAttach = null;
                    String attachType = attachDataJObject.optString("type");

                    // типы вложений: 1 - подарок, 2 - фото, 3 - стикер, 4 - приглашение в геочат, 6 - видеозвонок
                    if (AbstractAttach.detectAttachType(attachType) == 2) {
                        String imgUrl = attachDataJObject.optString("url", "");
                        if (imgUrl.length() > 0) {

                            // A photoId key makes the id required: a photo whose photoId is 0 or
                            // below is dropped, while a photo with no photoId key is kept with the
                            // url alone.
                            if (attachDataJObject.has("photoId")) {
                                if (attachDataJObject.optInt("photoId", 0) > 0) {
                                    imageAttach = new ImageAttach(imgUrl, attachDataJObject.optInt("photoId"));
                                    potentialAttach = (AbstractAttach)imageAttach;
                                }
                            }
                            else {
                                imageAttach = new ImageAttach(imgUrl);
                                potentialAttach = (AbstractAttach)imageAttach;
                            }

                        }
                    }
                    else if (AbstractAttach.detectAttachType(attachType) == 1) {
                        int idGift = attachDataJObject.optInt("id_gift", -1);
                        String text = attachDataJObject.optString("text");
                        // A missing id_gift defaults to -1 and skips the gift; id 0 is accepted.
                        if (idGift >= 0) {
                            giftAttach = new GiftAttach(idGift, text);
                            potentialAttach = (AbstractAttach)giftAttach;
                        }
                    }
                    else if (AbstractAttach.detectAttachType(attachType) == 3) {
                        // A sticker needs the id key, and a non-numeric id becomes 0.
                        if (attachDataJObject.has("id")) {
                            int idSticker = attachDataJObject.optInt("id", 0);
                            stickerAttach = new StickerAttach(idSticker);
                            potentialAttach = (AbstractAttach)stickerAttach;
                        }
                    }
                    else if (AbstractAttach.detectAttachType(attachType) == 4) {

                        // Invites are added whatever their fields hold; missing values become 0 or
                        // empty strings.
                        long idAttach = attachDataJObject.optLong("id", 0);
                        long chatIdTo = attachDataJObject.optLong("chat_id_to", 0);
                        String avaurl = attachDataJObject.optString("avaurl", "");
                        String title = attachDataJObject.optString("title", "");
                        String csum = attachDataJObject.optString("csum", "");

                        geoChatInviteAttach = new GeoChatInviteAttach(idAttach, chatIdTo, avaurl, title, csum);
                        potentialAttach = (AbstractAttach)geoChatInviteAttach;

                    }
                    else if (AbstractAttach.detectAttachType(attachType) == 6) {
                        // A missing call time becomes 0.
                        int time = attachDataJObject.optInt("time", 0);
                        String subtype = attachDataJObject.optString("subtype");

                        if (subtype != null) {
                            videoCallAttach = new VideoCallAttach(subtype, time);
                            potentialAttach = (AbstractAttach)videoCallAttach;
                        }

                    }

                    if (potentialAttach != null) {
                        attachList.add((AbstractAttach)potentialAttach);
                    }
                }
            }
        }
    }

    /**
     * Needs time to hold Unix seconds as digits, since any other text makes Long.valueOf throw
     * NumberFormatException. All fields of the message time are read before the shared calendar is
     * moved to now.
     */
    public String getRelativeTime(Context context)
    {
        long timestamp = Long.valueOf(time)*1000;

        calendar.setTimeInMillis(timestamp);

        final int day = calendar.get(Calendar.DAY_OF_YEAR);
        final int year = calendar.get(Calendar.YEAR);

        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        // Calendar months count from 0, so 1 is added for display.
        final int month = calendar.get(Calendar.MONTH)+1;
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        final long currentTimestamp = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTimestamp);

        final int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        final int currentYear = calendar.get(Calendar.YEAR);

        // The same calendar day gives the today label. Otherwise anything under 24 hours old gets
        // the yesterday label: at 10:00 on 5 March a message from 22:15 on 4 March shows as
        // yesterday, 22:15, while one from 09:00 on 4 March, 25 hours old, falls through to 04.03,
        // 09:00. The year is added only for other years.
        if(currentYear == year && currentDay == day)
            return String.format("%s, %02d:%02d",today,hour,minute);
        else if(currentTimestamp - timestamp < 24*60*60*1000)
            return String.format("%s, %02d:%02d",yesterday,hour,minute);
        else if(currentYear == year)
            return String.format("%02d.%02d, %02d:%02d",dayOfMonth,month,hour,minute);

        return String.format("%02d.%02d.%d, %02d:%02d",dayOfMonth,month,year,hour,minute);
    }

}
