// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.app;

import com.activeandroid.sebbia.ActiveAndroid;

/** An Application that opens the ActiveAndroid database when it is created. */
public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }

    @Override
    public void onTerminate() {
        ActiveAndroid.dispose();
        super.onTerminate();
    }
}
