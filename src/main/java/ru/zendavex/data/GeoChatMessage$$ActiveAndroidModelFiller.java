/*
 * Copies each @Column field of GeoChatMessage between the entity and SQLite in three directions.
 * loadFromCursor reads a query row into the fields, fillContentValues builds a ContentValues map,
 * and bindStatement binds a prepared statement whose parameter slots are looked up by column name.
 * Each method first passes the same model to superModelFiller when one is set, so inherited
 * columns are handled before this class's own. The column names used here must match the @Column
 * names on GeoChatMessage, so adding or renaming a column means editing all three methods
 * together.
 */
package ru.zendavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;
import com.activeandroid.sebbia.internal.ModelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GeoChatMessage$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    public void loadFromCursor(Model model, Cursor cursor) {

        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(model, cursor);
        }

        // Column names are copied into a list so each field finds its cursor index by name, which
        // makes the order of columns in the query irrelevant.
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        GeoChatMessage entity = (GeoChatMessage) model;

        entity.user_id_to = cursor.getLong(columnsOrdered.indexOf("user_id_to"));
        entity.user_id = cursor.getLong(columnsOrdered.indexOf("user_id"));
        // If GeoChat is registered as a serializable type, ModelHelper decodes the whole value
        // from the column; otherwise the column holds a row id and ModelHelper.getModel resolves
        // it to a GeoChat.
        if (ModelHelper.isSerializable(GeoChat.class)) {
            entity.parentGeoChat = (GeoChat) ModelHelper.getSerializable(cursor, GeoChat.class, columnsOrdered.indexOf("parentGeoChat"));
        } else {
            entity.parentGeoChat = (GeoChat) ModelHelper.getModel(cursor, GeoChat.class, columnsOrdered.indexOf("parentGeoChat"));
        }
        // Booleans are stored as integers and any nonzero value reads as true, so 1 gives true and
        // 0 gives false.
        entity.blamed = cursor.getInt(columnsOrdered.indexOf("blamed")) != 0;
        entity.attachData = cursor.getString(columnsOrdered.indexOf("attachData"));
        entity.sendInProgress = cursor.getInt(columnsOrdered.indexOf("sendInProgress")) != 0;
        entity.type = cursor.getInt(columnsOrdered.indexOf("type"));
        entity.isModerator = cursor.getInt(columnsOrdered.indexOf("isModerator")) != 0;
        entity.avaurl = cursor.getString(columnsOrdered.indexOf("avaurl"));
        entity.iconId = cursor.getInt(columnsOrdered.indexOf("iconId"));
        entity.streamerName = cursor.getString(columnsOrdered.indexOf("streamerName"));
        entity.timestamp = cursor.getLong(columnsOrdered.indexOf("timestamp"));
        entity.sent = cursor.getInt(columnsOrdered.indexOf("sent")) != 0;
        entity.lastSendingTryTime = cursor.getLong(columnsOrdered.indexOf("lastSendingTryTime"));
        entity.adEnabled = cursor.getInt(columnsOrdered.indexOf("adEnabled")) != 0;
        entity.msg = cursor.getString(columnsOrdered.indexOf("msg"));
        entity.userSubscribed = cursor.getInt(columnsOrdered.indexOf("userSubscribed")) != 0;
        entity.iconBackColorId = cursor.getInt(columnsOrdered.indexOf("iconBackColorId"));
        entity.muid = cursor.getLong(columnsOrdered.indexOf("muid"));
        entity.isPhotoComplained = cursor.getInt(columnsOrdered.indexOf("isPhotoComplained")) != 0;
    }

    @Override
    public void fillContentValues(Model model, ContentValues values) {

        if (superModelFiller != null) {
            superModelFiller.fillContentValues(model, values);
        }

        GeoChatMessage entity = (GeoChatMessage) model;

        values.put("user_id_to", entity.user_id_to);
        values.put("user_id", entity.user_id);
        // A null parent becomes SQL NULL; otherwise the value is either the serialized form or the
        // GeoChat row id from getId(), matching the two read paths in loadFromCursor.
        if (entity.parentGeoChat != null) {
            if (ModelHelper.isSerializable(GeoChat.class)) {
                ModelHelper.setSerializable(values, GeoChat.class, entity.parentGeoChat, "parentGeoChat");
            } else {
                values.put("parentGeoChat", entity.parentGeoChat.getId());
            }
        } else {
            // putNull writes an explicit NULL, so an update clears a previously stored reference;
            // a key missing from ContentValues would leave the old column value untouched.
            values.putNull("parentGeoChat");
        }
        values.put("blamed", entity.blamed);
        // String columns follow the same pattern: null becomes NULL, and toString on a String
        // returns the string itself.
        if (entity.attachData != null) {
            values.put("attachData", entity.attachData.toString());
        } else {
            values.putNull("attachData");
        }
        values.put("sendInProgress", entity.sendInProgress);
        values.put("type", entity.type);
        values.put("isModerator", entity.isModerator);
        if (entity.avaurl != null) {
            values.put("avaurl", entity.avaurl.toString());
        } else {
            values.putNull("avaurl");
        }
        values.put("iconId", entity.iconId);
        if (entity.streamerName != null) {
            values.put("streamerName", entity.streamerName.toString());
        } else {
            values.putNull("streamerName");
        }
        values.put("timestamp", entity.timestamp);
        values.put("sent", entity.sent);
        values.put("lastSendingTryTime", entity.lastSendingTryTime);
        values.put("adEnabled", entity.adEnabled);
        if (entity.msg != null) {
            values.put("msg", entity.msg.toString());
        } else {
            values.putNull("msg");
        }
        values.put("userSubscribed", entity.userSubscribed);
        values.put("iconBackColorId", entity.iconBackColorId);
        values.put("muid", entity.muid);
        values.put("isPhotoComplained", entity.isPhotoComplained);
    }

    @Override
    public void bindStatement(Model model, SQLiteStatement statement, Map<String, Integer> columns) {

        if (superModelFiller != null) {
            superModelFiller.bindStatement(model, statement, columns);
        }

        GeoChatMessage entity = (GeoChatMessage) model;

        // columns maps each column name to its bind index in the prepared statement, so the
        // binding order here does not have to follow the table layout.
        statement.bindLong(columns.get("user_id_to"), entity.user_id_to);
        statement.bindLong(columns.get("user_id"), entity.user_id);
        // Unlike fillContentValues, a null reference skips the bind call entirely, so no value is
        // bound for that slot by this method; the same holds for the nullable String columns
        // below.
        if (entity.parentGeoChat != null) {
            if (ModelHelper.isSerializable(GeoChat.class)) {
                ModelHelper.setSerializable(statement, columns, GeoChat.class, entity.parentGeoChat, "parentGeoChat");
            } else {
                statement.bindLong(columns.get("parentGeoChat"), entity.parentGeoChat.getId());
            }
        }
        // Booleans are bound as 1 or 0 longs, which loadFromCursor reads back with != 0.
        statement.bindLong(columns.get("blamed"), entity.blamed?1:0);
        if (entity.attachData != null) {
            statement.bindString(columns.get("attachData"), entity.attachData.toString());
        }
        statement.bindLong(columns.get("sendInProgress"), entity.sendInProgress?1:0);
        statement.bindLong(columns.get("type"), entity.type);
        statement.bindLong(columns.get("isModerator"), entity.isModerator?1:0);
        if (entity.avaurl != null) {
            statement.bindString(columns.get("avaurl"), entity.avaurl.toString());
        }
        statement.bindLong(columns.get("iconId"), entity.iconId);
        if (entity.streamerName != null) {
            statement.bindString(columns.get("streamerName"), entity.streamerName.toString());
        }
        statement.bindLong(columns.get("timestamp"), entity.timestamp);
        statement.bindLong(columns.get("sent"), entity.sent?1:0);
        statement.bindLong(columns.get("lastSendingTryTime"), entity.lastSendingTryTime);
        statement.bindLong(columns.get("adEnabled"), entity.adEnabled?1:0);
        if (entity.msg != null) {
            statement.bindString(columns.get("msg"), entity.msg.toString());
        }
        statement.bindLong(columns.get("userSubscribed"), entity.userSubscribed?1:0);
        statement.bindLong(columns.get("iconBackColorId"), entity.iconBackColorId);
        statement.bindLong(columns.get("muid"), entity.muid);
        statement.bindLong(columns.get("isPhotoComplained"), entity.isPhotoComplained?1:0);
    }
}
