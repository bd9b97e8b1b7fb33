/*
 * Maps UserBlockAttr fields to and from the ActiveAndroid storage forms: a cursor row,
 * ContentValues, and a compiled insert statement. Each of the three methods first hands the entity
 * to the parent filler when one is set, then handles the three columns name, userBlock and mValue.
 * The userBlock reference is stored through ModelHelper's serializable conversion when UserBlock
 * counts as serializable, and as the referenced row's id otherwise.
 */
package ru.zendavex.data.user;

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

public class UserBlockAttr$$ActiveAndroidModelFiller extends ModelFiller {

    @Override
    @SuppressWarnings("unchecked")
    public void loadFromCursor(Model entity, Cursor cursor) {

        // A parent filler, when set, fills inherited columns before this class fills its own.
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }

        // Column positions are found by name, so this works whatever order the query returns the
        // columns in.
        final List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        final UserBlockAttr typedEntity = (UserBlockAttr) entity;

        typedEntity.name = cursor.getString(columnsOrdered.indexOf("name"));

        // The same serializable test is used when writing, so a value is read back in the form it
        // was stored in.
        if (ModelHelper.isSerializable(UserBlock.class)) {
            typedEntity.userBlock = (UserBlock) ModelHelper.getSerializable(cursor,
                                                                                UserBlock.class,
                                                                                columnsOrdered.indexOf("userBlock"));
        } else {
            // In the non-serializable case the column holds the referenced UserBlock's id, and
            // ModelHelper turns it back into a model.
            typedEntity.userBlock = (UserBlock) ModelHelper.getModel(cursor, UserBlock.class,
                                                                                columnsOrdered.indexOf("userBlock"));
        }

        typedEntity.mValue = cursor.getString(columnsOrdered.indexOf("mValue"));

    }

    @Override
    public void fillContentValues(Model entity, ContentValues values) {

        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }

        final UserBlockAttr typedEntity = (UserBlockAttr) entity;

        // Null fields are written as explicit NULLs, so an update clears the stored value rather
        // than leaving it unchanged.
        if (null != typedEntity.name) {
            values.put("name", typedEntity.name.toString());
        } else {
            values.putNull("name");
        }

        if (null != typedEntity.userBlock) {
            if (ModelHelper.isSerializable(UserBlock.class)) {
                ModelHelper.setSerializable(values, UserBlock.class, typedEntity.userBlock, "userBlock");
            } else {
                // Stores only the foreign key, the id of the referenced UserBlock, not its
                // contents.
                values.put("userBlock", typedEntity.userBlock.getId());
            }
        } else {
            values.putNull("userBlock");
        }

        if (null != typedEntity.mValue) {
            values.put("mValue", typedEntity.mValue.toString());
        } else {
            values.putNull("mValue");
        }

    }

    @Override
    public void bindStatement(Model entity, SQLiteStatement stmt,
                              Map<String, Integer> columnsMap) {

        // Parameter indexes come from columnsMap, keyed by column name.
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, stmt, columnsMap);
        }

        final UserBlockAttr typedEntity = (UserBlockAttr) entity;

        // Unlike fillContentValues, null fields are skipped here and no bind call is made for
        // their parameters.
        if (null != typedEntity.name) {
            stmt.bindString(columnsMap.get("name"), typedEntity.name.toString());
        }

        if (null != typedEntity.userBlock) {
            if (ModelHelper.isSerializable(UserBlock.class)) {
                ModelHelper.setSerializable(stmt, columnsMap, UserBlock.class, typedEntity.userBlock, "userBlock");
            } else {
                stmt.bindLong(columnsMap.get("userBlock"), typedEntity.userBlock.getId());
            }
        }

        if (null != typedEntity.mValue) {
            stmt.bindString(columnsMap.get("mValue"), typedEntity.mValue.toString());
        }

    }

}
