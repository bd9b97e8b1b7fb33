// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.sebbia.internal.Database;
import com.activeandroid.sebbia.internal.TableInfo;
import com.activeandroid.sebbia.query.Select;

import java.util.List;

/**
 * A row of the table named by the subclass's @Table annotation. The row id is null until the
 * object is saved or loaded.
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the object, or updates its row if it has one. If that row is gone (deleted), it is
     * inserted again under a new id. Returns the row id, or -1 if the insert failed.
     */
    public Long save() {
        TableInfo table = Database.table(getClass());
        ContentValues values = new ContentValues();
        table.filler.fillContentValues(this, values);
        SQLiteDatabase db = Database.get();
        // When the update matches no row, this stub inserts a new one, unlike ActiveAndroid, which
        // only updates. After a failed insert the id is null here, where ActiveAndroid keeps -1.
        if (mId != null) {
            Database.log("UPDATE " + table.name + " " + values + " WHERE " + table.idName + " = " + mId);
            if (db.update(table.name, values, table.idName + " = ?", new String[]{mId.toString()}) > 0) {
                return mId;
            }
        }
        Database.log("INSERT INTO " + table.name + " " + values);
        long rowId = db.insert(table.name, null, values);
        mId = rowId == -1 ? null : rowId;
        Database.putCached(table, this);
        return rowId;
    }

    public void delete() {
        if (mId == null) {
            return;
        }
        TableInfo table = Database.table(getClass());
        Database.log("DELETE FROM " + table.name + " WHERE " + table.idName + " = " + mId);
        Database.get().delete(table.name, table.idName + " = ?", new String[]{mId.toString()});
        Database.removeCached(table, mId);
    }

    /** Fills this object from the cursor's current row (its id and all its columns). */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo table = Database.table(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(table.idName));
        table.filler.loadFromCursor(this, cursor);
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(Database.table(type).idName + " = ?", id).executeSingle();
    }

    /** The rows of type whose column foreignKey references this object's row. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
