// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia;

import android.content.Context;

import com.activeandroid.sebbia.internal.Database;

/** Opens the app's SQLite database (tables from the models' annotations) and switches SQL logging. */
public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Context app = context instanceof android.app.Application || context.getApplicationContext() == null
                ? context : context.getApplicationContext();
        Database.open(app);
    }

    public static void dispose() {
        Database.close();
    }

    public static void setLoggingEnabled(boolean enabled) {
        Database.setLoggingEnabled(enabled);
    }
}
