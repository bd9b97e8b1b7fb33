// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.query;

import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.Database;
import com.activeandroid.sebbia.internal.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** {@code new Update(Type.class).set("a = ?", x).where("b = ?", y).execute()}, with bound arguments. */
public final class Update {
    private final TableInfo table;
    private String set;
    private final List<Object> setArguments = new ArrayList<>();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArguments = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        this.table = Database.table(type);
    }

    public Update set(String set, Object... args) {
        this.set = set;
        setArguments.clear();
        Collections.addAll(setArguments, args);
        return this;
    }

    public Update where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(whereArguments, args);
        return this;
    }

    /**
     * Unlike ActiveAndroid, this stub sends no content-resolver change notice for the table after
     * the update runs.
     */
    public void execute() {
        if (set == null) {
            throw new IllegalStateException("Update without set()");
        }
        String sql = "UPDATE \"" + table.name + "\" SET " + set + (where.length() > 0 ? " WHERE " + where : "");
        List<Object> arguments = new ArrayList<>(setArguments);
        arguments.addAll(whereArguments);
        Database.log(sql + " " + arguments);
        SQLiteStatement statement = Database.get().compileStatement(sql);
        try {
            From.bind(statement, arguments);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
