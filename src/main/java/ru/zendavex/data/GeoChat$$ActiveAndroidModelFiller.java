/*
 * Maps GeoChat fields to and from the geo_chat table for the ActiveAndroid layer. loadFromCursor
 * copies one cursor row into a GeoChat, fillContentValues builds a ContentValues for it, and
 * bindStatement binds the same fields into a prepared SQLiteStatement. Each method first delegates
 * to superModelFiller when one is set, so a parent model's columns are handled before GeoChat's
 * own. All three use the same column names, and booleans are written as 1 or 0 and read back as
 * true for any non-zero integer. Two columns are named differently from their fields:
 * canPstPictures holds canPostPictures and isModerator holds canModerate.
 */
package ru.zendavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GeoChat$$ActiveAndroidModelFiller extends ModelFiller {
    /**
     * Fills the entity from the cursor's current row, so the cursor must already be positioned on
     * a row.
     */
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }

        // Columns are found by name rather than by position, so the query may return them in any
        // order; indexOf yields the index that the cursor getters take.
        List<String> columnsOrderList = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));

        // The entity must be a GeoChat, or this cast throws ClassCastException.
        GeoChat e = (GeoChat) entity;
            e.participants = cursor.getInt(columnsOrderList.indexOf("participants"));
            // Booleans are stored as integers; any non-zero value reads as true, so a stored 2
            // also gives true.
            e.subscr = cursor.getInt(columnsOrderList.indexOf("subscr")) != 0;
            e.isOwn = cursor.getInt(columnsOrderList.indexOf("isOwn")) != 0;
            e.avaurl = cursor.getString(columnsOrderList.indexOf("avaurl"));
            e.status = cursor.getInt(columnsOrderList.indexOf("status"));
            e.msgtotal = cursor.getInt(columnsOrderList.indexOf("msgtotal"));
            e.ban = cursor.getInt(columnsOrderList.indexOf("ban"));
            // Column canPstPictures feeds the canPostPictures field; this spelling must stay the
            // same in fillContentValues and bindStatement.
            e.canPostPictures = cursor.getInt(columnsOrderList.indexOf("canPstPictures")) != 0;
            e.unread = cursor.getInt(columnsOrderList.indexOf("unread"));
            e.coverUrl = cursor.getString(columnsOrderList.indexOf("coverUrl"));
            // Column isModerator feeds the canModerate field.
            e.canModerate = cursor.getInt(columnsOrderList.indexOf("isModerator")) != 0;
            e.owner_id = cursor.getLong(columnsOrderList.indexOf("owner_id"));
            e.user_id = cursor.getLong(columnsOrderList.indexOf("user_id"));
            e.distance = cursor.getInt(columnsOrderList.indexOf("distance"));
            e.topIsReached = cursor.getInt(columnsOrderList.indexOf("topIsReached")) != 0;
            e.avaOnModeration = cursor.getInt(columnsOrderList.indexOf("avaOnModeration")) != 0;
            e.title = cursor.getString(columnsOrderList.indexOf("title"));
            e.userIconId = cursor.getInt(columnsOrderList.indexOf("userIconId"));
            e.userIconColorId = cursor.getInt(columnsOrderList.indexOf("userIconColorId"));
            e.coverId = cursor.getInt(columnsOrderList.indexOf("coverId"));
            e.color_id = cursor.getInt(columnsOrderList.indexOf("color_id"));
            e.lastdate = cursor.getLong(columnsOrderList.indexOf("lastdate"));
            e.chat_id = cursor.getLong(columnsOrderList.indexOf("chat_id"));
            e.isBanned = cursor.getInt(columnsOrderList.indexOf("isBanned")) != 0;
    }

    /**
     * Writes every GeoChat column into values for an insert or update, after any columns added by
     * the parent filler.
     */
    public void fillContentValues(Model entity, ContentValues values) {
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }
        GeoChat e = (GeoChat) entity;
            values.put("participants", e.participants);
            values.put("subscr", e.subscr);
            values.put("isOwn", e.isOwn);
            // A null string is written as an explicit SQL NULL, so saving clears the stored value
            // instead of leaving the column out.
            if (e.avaurl != null) {
                values.put("avaurl", e.avaurl.toString());
            } else {
                values.putNull("avaurl");
            }
            values.put("status", e.status);
            values.put("msgtotal", e.msgtotal);
            values.put("ban", e.ban);
            values.put("canPstPictures", e.canPostPictures);
            values.put("unread", e.unread);
            if (e.coverUrl != null) {
                values.put("coverUrl", e.coverUrl.toString());
            } else {
                values.putNull("coverUrl");
            }
            values.put("isModerator", e.canModerate);
            values.put("owner_id", e.owner_id);
            values.put("user_id", e.user_id);
            values.put("distance", e.distance);
            values.put("topIsReached", e.topIsReached);
            values.put("avaOnModeration", e.avaOnModeration);
            if (e.title != null) {
                values.put("title", e.title.toString());
            } else {
                values.putNull("title");
            }
            values.put("userIconId", e.userIconId);
            values.put("userIconColorId", e.userIconColorId);
            values.put("coverId", e.coverId);
            values.put("color_id", e.color_id);
            values.put("lastdate", e.lastdate);
            values.put("chat_id", e.chat_id);
            values.put("isBanned", e.isBanned);
    }

    /**
     * columnsMap gives the bind position for each column name, and the statement is expected to
     * have a slot for each name used here.
     */
    public void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap) {
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, statement, columnsMap);
        }
        GeoChat e = (GeoChat) entity;
            statement.bindLong(columnsMap.get("participants"), e.participants);
            // Booleans are bound as 1 or 0, which loadFromCursor turns back into false or true.
            statement.bindLong(columnsMap.get("subscr"), e.subscr ? 1 : 0);
            statement.bindLong(columnsMap.get("isOwn"), e.isOwn ? 1 : 0);
            // When the string is null, no bind call is made for this slot here.
            if (e.avaurl != null) {
                statement.bindString(columnsMap.get("avaurl"), e.avaurl.toString());
            }
            statement.bindLong(columnsMap.get("status"), e.status);
            statement.bindLong(columnsMap.get("msgtotal"), e.msgtotal);
            statement.bindLong(columnsMap.get("ban"), e.ban);
            statement.bindLong(columnsMap.get("canPstPictures"), e.canPostPictures ? 1 : 0);
            statement.bindLong(columnsMap.get("unread"), e.unread);
            if (e.coverUrl != null) {
                statement.bindString(columnsMap.get("coverUrl"), e.coverUrl.toString());
            }
            statement.bindLong(columnsMap.get("isModerator"), e.canModerate ? 1 : 0);
            statement.bindLong(columnsMap.get("owner_id"), e.owner_id);
            statement.bindLong(columnsMap.get("user_id"), e.user_id);
            statement.bindLong(columnsMap.get("distance"), e.distance);
            statement.bindLong(columnsMap.get("topIsReached"), e.topIsReached ? 1 : 0);
            statement.bindLong(columnsMap.get("avaOnModeration"), e.avaOnModeration ? 1 : 0);
            if (e.title != null) {
                statement.bindString(columnsMap.get("title"), e.title.toString());
            }
            statement.bindLong(columnsMap.get("userIconId"), e.userIconId);
            statement.bindLong(columnsMap.get("userIconColorId"), e.userIconColorId);
            statement.bindLong(columnsMap.get("coverId"), e.coverId);
            statement.bindLong(columnsMap.get("color_id"), e.color_id);
            // lastdate and chat_id are longs and are bound at full width; the int fields widen to
            // long without change.
            statement.bindLong(columnsMap.get("lastdate"), e.lastdate);
            statement.bindLong(columnsMap.get("chat_id"), e.chat_id);
            statement.bindLong(columnsMap.get("isBanned"), e.isBanned ? 1 : 0);
    }
}
