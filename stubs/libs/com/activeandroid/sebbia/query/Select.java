// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Model;

/** Start of a query for whole rows: {@code new Select().from(Type.class).where(...).execute()}. */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
