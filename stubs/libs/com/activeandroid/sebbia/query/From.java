// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.Database;
import com.activeandroid.sebbia.internal.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table part of a select or delete. where() clauses are joined with AND; their ? arguments are
 * bound as SQL parameters (booleans as 1/0, models as their row id).
 */
public final class From {
    private final TableInfo table;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type, boolean delete) {
        this.table = Database.table(type);
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(arguments, args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The selected rows; for a delete, the rows are deleted and an empty list is returned. */
    public <T extends Model> List<T> execute() {
        // A delete returns an empty list here where ActiveAndroid returns null, and this stub
        // sends no content-resolver change notice for the table after deleting, unlike
        // ActiveAndroid.
        if (delete) {
            String sql = "DELETE FROM \"" + table.name + "\"" + whereSql();
            Database.log(sql + " " + arguments);
            SQLiteStatement statement = Database.get().compileStatement(sql);
            try {
                bind(statement, arguments);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
            return new ArrayList<>();
        }
        return query(selectSql(limit));
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query(selectSql(1));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        return (int) simpleQuery("SELECT COUNT(*) FROM (" + selectSql(limit) + ")");
    }

    public boolean exists() {
        return simpleQuery("SELECT EXISTS (" + selectSql(limit) + ")") != 0;
    }

    private String whereSql() {
        return where.length() > 0 ? " WHERE " + where : "";
    }

    private String selectSql(Integer limit) {
        return "SELECT * FROM \"" + table.name + "\"" + whereSql()
                + (orderBy != null ? " ORDER BY " + orderBy : "")
                + (limit != null ? " LIMIT " + limit : "");
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String sql) {
        Database.log(sql + " " + arguments);
        SQLiteDatabase.CursorFactory factory = (db, driver, editTable, query) -> {
            bind(query, arguments);
            return new SQLiteCursor(driver, editTable, query);
        };
        List<T> rows = new ArrayList<>();
        Cursor cursor = Database.get().rawQueryWithFactory(factory, sql, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) Database.fromCursor(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private long simpleQuery(String sql) {
        Database.log(sql + " " + arguments);
        SQLiteStatement statement = Database.get().compileStatement(sql);
        try {
            bind(statement, arguments);
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * ActiveAndroid passes every where() argument to the query as a string, turning booleans into
     * 1 or 0 first; this stub instead binds numbers, byte arrays and nulls with their own SQL
     * types, and binds a Model by its row id.
     */
    static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            int index = i + 1;
            if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            }
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof Boolean) {
                program.bindLong(index, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof byte[]) {
                program.bindBlob(index, (byte[]) arg);
            } else {
                program.bindString(index, arg.toString());
            }
        }
    }
}
