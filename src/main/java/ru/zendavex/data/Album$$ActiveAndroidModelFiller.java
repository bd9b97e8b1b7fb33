/*
 * ActiveAndroid filler that copies Album fields between a database row and the entity.
 * loadFromCursor reads a cursor row into an Album, fillContentValues builds ContentValues from
 * one, and bindStatement binds its fields into a prepared SQLiteStatement. Each method first
 * delegates to superModelFiller when one is set, so inherited columns are handled before Album's
 * own. The field systemAlbumType is stored under the column "sys". Booleans are stored as
 * integers, and the two user links are stored either as serialized values or as the related row's
 * id.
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

import ru.zendavex.data.user.OtherUser;
import ru.zendavex.data.user.User;

public class Album$$ActiveAndroidModelFiller extends ModelFiller {
    @SuppressWarnings("unchecked")
    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }
        // Columns are located by name, so their order in the cursor does not matter; the list is
        // copied only to get indexOf.
        List<String> columnsList = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        Album typedEntity = (Album) entity;
        // ModelHelper.isSerializable decides how the link is read: as a serialized value or as a
        // reference to another model's row.
        if(ModelHelper.isSerializable(OtherUser.class)) {
            typedEntity.otherUser = (OtherUser) ModelHelper.getSerializable(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
        } else {
            typedEntity.otherUser = (OtherUser) ModelHelper.getModel(cursor, OtherUser.class, columnsList.indexOf("otherUser"));
        }
        typedEntity.id = cursor.getInt(columnsList.indexOf("id"));
        typedEntity.cover = cursor.getString(columnsList.indexOf("cover"));
        typedEntity.locked = cursor.getInt(columnsList.indexOf("locked"));
        typedEntity.cover_id = cursor.getInt(columnsList.indexOf("cover_id"));
        // Booleans are stored as integers; any nonzero value reads as true.
        typedEntity.isMain = (cursor.getInt(columnsList.indexOf("isMain")) != 0);
        typedEntity.type = cursor.getInt(columnsList.indexOf("type"));
        // The "sys" column fills systemAlbumType.
        typedEntity.systemAlbumType = cursor.getInt(columnsList.indexOf("sys"));
        if(ModelHelper.isSerializable(User.class)) {
            typedEntity.user = (User) ModelHelper.getSerializable(cursor, User.class, columnsList.indexOf("user"));
        } else {
            typedEntity.user = (User) ModelHelper.getModel(cursor, User.class, columnsList.indexOf("user"));
        }
        typedEntity.intim = cursor.getInt(columnsList.indexOf("intim"));
        typedEntity.name = cursor.getString(columnsList.indexOf("name"));
        typedEntity.isSystem = (cursor.getInt(columnsList.indexOf("isSystem")) != 0);
        typedEntity.passCRC = cursor.getString(columnsList.indexOf("passCRC"));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fillContentValues(Model entity, ContentValues values) {
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }
        Album typedEntity = (Album) entity;
        // A null link is written as an explicit NULL. Otherwise it is written either serialized or
        // as the related model's id, matching how loadFromCursor reads it back.
        if(typedEntity.otherUser != null) {
            if(ModelHelper.isSerializable(OtherUser.class)) {
                ModelHelper.setSerializable(values, OtherUser.class, typedEntity.otherUser, "otherUser");
            } else  {
                values.put("otherUser", typedEntity.otherUser.getId());
            }
        } else {
            values.putNull("otherUser");
        }
        values.put("id", typedEntity.id);
        // toString on a String returns the same value; null strings are written as explicit NULL.
        if (typedEntity.cover != null) {
            values.put("cover", typedEntity.cover.toString());
        } else {
            values.putNull("cover");
        }
        values.put("locked", typedEntity.locked);
        values.put("cover_id", typedEntity.cover_id);
        // ContentValues accepts a Boolean directly, giving the same integer column that
        // loadFromCursor reads with != 0.
        values.put("isMain", typedEntity.isMain);
        values.put("type", typedEntity.type);
        values.put("sys", typedEntity.systemAlbumType);
        if(typedEntity.user != null) {
            if(ModelHelper.isSerializable(User.class)) {
                ModelHelper.setSerializable(values, User.class, typedEntity.user, "user");
            } else  {
                values.put("user", typedEntity.user.getId());
            }
        } else {
            values.putNull("user");
        }
        values.put("intim", typedEntity.intim);
        if (typedEntity.name != null) {
            values.put("name", typedEntity.name.toString());
        } else {
            values.putNull("name");
        }
        values.put("isSystem", typedEntity.isSystem);
        if (typedEntity.passCRC != null) {
            values.put("passCRC", typedEntity.passCRC.toString());
        } else {
            values.putNull("passCRC");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindStatement(Model entity, SQLiteStatement stmt, Map<String, Integer> columnsMap) {
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, stmt, columnsMap);
        }
        Album typedEntity = (Album) entity;
        // Unlike fillContentValues, a null link here binds nothing for that column instead of
        // binding NULL.
        if(typedEntity.otherUser != null) {
            if(ModelHelper.isSerializable(OtherUser.class)) {
                ModelHelper.setSerializable(stmt, columnsMap, OtherUser.class, typedEntity.otherUser, "otherUser");
            } else  {
                stmt.bindLong(columnsMap.get("otherUser"), typedEntity.otherUser.getId());
            }
        }
        // columnsMap maps each column name to its parameter index. A name missing from it yields
        // null, and unboxing that throws NullPointerException.
        stmt.bindLong(columnsMap.get("id"), typedEntity.id);
        if (typedEntity.cover != null) {
            stmt.bindString(columnsMap.get("cover"), typedEntity.cover.toString());
        }
        stmt.bindLong(columnsMap.get("locked"), typedEntity.locked);
        stmt.bindLong(columnsMap.get("cover_id"), typedEntity.cover_id);
        // Booleans are bound as 1 or 0 by hand, because SQLiteStatement has no boolean binder.
        stmt.bindLong(columnsMap.get("isMain"), typedEntity.isMain ? 1 : 0);
        stmt.bindLong(columnsMap.get("type"), typedEntity.type);
        stmt.bindLong(columnsMap.get("sys"), typedEntity.systemAlbumType);
        if(typedEntity.user != null) {
            if(ModelHelper.isSerializable(User.class)) {
                ModelHelper.setSerializable(stmt, columnsMap, User.class, typedEntity.user, "user");
            } else  {
                stmt.bindLong(columnsMap.get("user"), typedEntity.user.getId());
            }
        }
        stmt.bindLong(columnsMap.get("intim"), typedEntity.intim);
        // Null strings are skipped rather than bound, the same as for the user links above.
        if (typedEntity.name != null) {
            stmt.bindString(columnsMap.get("name"), typedEntity.name.toString());
        }
        stmt.bindLong(columnsMap.get("isSystem"), typedEntity.isSystem ? 1 : 0);
        if (typedEntity.passCRC != null) {
            stmt.bindString(columnsMap.get("passCRC"), typedEntity.passCRC.toString());
        }
    }
}
