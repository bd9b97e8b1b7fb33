// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Model;

/** Start of a delete: {@code new Delete().from(Type.class).where(...).execute()}. */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
