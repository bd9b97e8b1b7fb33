/*
 * Keeps the application's resumed flag in step with its activities. The flag is set after
 * super.onResume and cleared before super.onPause. When one activity hands over to another, the
 * first one's pause clears the flag before the next one's resume sets it again.
 */
package ru.zendavex.ui;

import androidx.appcompat.app.AppCompatActivity;

import ru.zendavex.app.LPApplication;

/**
 * Base of every activity: tells the application when one of its screens is in the foreground.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        LPApplication.getInstance().setResumed(true);
    }

    @Override
    protected void onPause() {
        LPApplication.getInstance().setResumed(false);
        super.onPause();
    }
}
