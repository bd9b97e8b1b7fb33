/*
 * Activity that shows the works-on-server layout; its recreateHome handler resets the application
 * status, opens SplashActivity and closes itself.
 */
package ru.zendavex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;

public class WorksOnServerStub extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_on_server);


        Log.v("TEST", "Start WorksOnServerStub");
    }

    @SuppressWarnings("unused")
	public void recreateHome(View view) {
        // The status is set before the splash screen starts, and finish() removes this screen from
        // the back stack.
        LPApplication.getInstance().setApplicationStatus(0);
        startActivity(new Intent(this, SplashActivity.class));
        this.finish();
    }
}
