// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Column helpers the generated fillers call. A column of a Model type holds the referenced row id;
 * a column of any other Serializable type holds the object in Java serialized form (a BLOB).
 */
public final class ModelHelper {
    private ModelHelper() {
    }

    public static boolean isSerializable(Class<?> type) {
        return !Model.class.isAssignableFrom(type) && Serializable.class.isAssignableFrom(type);
    }

    public static Object getSerializable(Cursor cursor, Class<?> type, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(index)))) {
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot read a stored " + type.getName(), e);
        }
    }

    /** The referenced model: the cached object of that row, or the row loaded from its table. */
    public static Model getModel(Cursor cursor, Class<? extends Model> type, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        long id = cursor.getLong(index);
        Model cached = Database.getCached(Database.table(type), id);
        return cached != null ? cached : Model.load(type, id);
    }

    public static void setSerializable(ContentValues values, Class<?> type, Object value, String column) {
        if (value == null) {
            values.putNull(column);
        } else {
            values.put(column, serialize(type, value));
        }
    }

    public static void setSerializable(SQLiteStatement statement, Map<String, Integer> columns, Class<?> type,
                                       Object value, String column) {
        if (value == null) {
            statement.bindNull(columns.get(column));
        } else {
            statement.bindBlob(columns.get(column), serialize(type, value));
        }
    }

    private static byte[] serialize(Class<?> type, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(type.cast(value));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot store a " + type.getName(), e);
        }
        return bytes.toByteArray();
    }
}
