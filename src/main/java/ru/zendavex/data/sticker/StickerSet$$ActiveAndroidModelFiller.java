/*
 * Copies StickerSet columns between the entity and the database for ActiveAndroid. loadFromCursor
 * reads a row into the entity, fillContentValues builds ContentValues from it, and bindStatement
 * binds its fields to a prepared statement. Each method first delegates to a parent filler when
 * one is set, so inherited columns are handled before this class's own. The column name strings
 * used here match the @Column names declared on StickerSet.
 */
package ru.zendavex.data.sticker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StickerSet$$ActiveAndroidModelFiller extends ModelFiller {
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }
        // Columns are found by name rather than by position, so the query's column order does not
        // matter.
        List columnsOrdered = new ArrayList(Arrays.asList(cursor.getColumnNames()));
        ru.zendavex.data.sticker.StickerSet that = ((ru.zendavex.data.sticker.StickerSet)entity);
        that.stickerSetName = cursor.getString(columnsOrdered.indexOf("stickerSetName"));
        // Booleans are stored as integers, and any non-zero value reads as true.
        that.isOwned = cursor.getInt(columnsOrdered.indexOf("isOwned")) != 0;
        that.cost = cursor.getInt(columnsOrdered.indexOf("cost"));
        that.sortPosition = cursor.getInt(columnsOrdered.indexOf("sortPosition"));
        that.stickerSetId = cursor.getInt(columnsOrdered.indexOf("stickerSetId"));
        that.isNew = cursor.getInt(columnsOrdered.indexOf("isNew")) != 0;
        that.isVisibleOnPanel = cursor.getInt(columnsOrdered.indexOf("isVisibleOnPanel")) != 0;
    }

    public void fillContentValues(Model entity, ContentValues contentValues) {
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, contentValues);
        }
        ru.zendavex.data.sticker.StickerSet that = ((ru.zendavex.data.sticker.StickerSet)entity);
        // A null name is written as SQL NULL rather than left out.
        if (that.stickerSetName != null) {
            contentValues.put("stickerSetName", that.stickerSetName.toString());
        } else {
            contentValues.putNull("stickerSetName");
        }
        contentValues.put("isOwned", that.isOwned);
        contentValues.put("cost", that.cost);
        contentValues.put("sortPosition", that.sortPosition);
        contentValues.put("stickerSetId", that.stickerSetId);
        contentValues.put("isNew", that.isNew);
        contentValues.put("isVisibleOnPanel", that.isVisibleOnPanel);
    }

    public void bindStatement(Model entity, SQLiteStatement statment, Map<String, Integer> featureMap) {
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, statment, featureMap);
        }
        ru.zendavex.data.sticker.StickerSet that = ((ru.zendavex.data.sticker.StickerSet)entity);
        // Here a null name leaves its parameter unbound instead of binding null.
        if (that.stickerSetName != null) {
            statment.bindString(featureMap.get("stickerSetName"), that.stickerSetName.toString());
        }
        // featureMap supplies the statement parameter index for each column name; booleans bind as
        // 1 or 0.
        statment.bindLong(featureMap.get("isOwned"), ((long)(that.isOwned ? 1 : 0)));
        statment.bindLong(featureMap.get("cost"), ((long)that.cost));
        statment.bindLong(featureMap.get("sortPosition"), ((long)that.sortPosition));
        statment.bindLong(featureMap.get("stickerSetId"), ((long)that.stickerSetId));
        statment.bindLong(featureMap.get("isNew"), ((long)(that.isNew ? 1 : 0)));
        statment.bindLong(featureMap.get("isVisibleOnPanel"), ((long)(that.isVisibleOnPanel ? 1 : 0)));
    }
}
