/*
 * Copies the launching intent's extras onto the splash intent from LPApplication, starts it and
 * finishes inside onCreate, so this activity never shows a screen and does not stay in the task.
 */
package ru.zendavex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of push notifications and install-referrer deep links: hands their extras on to the
 * splash screen, which routes them, and closes itself.
 */
public class AfterPushLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = LPApplication.getInstance().getSplashIntent();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
