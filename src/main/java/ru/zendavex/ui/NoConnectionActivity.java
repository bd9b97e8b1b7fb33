/*
 * Shows a no-connection screen that closes itself once the account service reports the device
 * online. A background task checks every 50 ms until the device is online or the task is
 * cancelled, then finishes the activity and clears AccountService.noInternetStubAlreadyShown.
 * recreateHome makes the same check on demand, and onDestroy cancels the task.
 */
package ru.zendavex.ui;

import android.os.Bundle;
import android.view.View;

import com.sirenapp.app.R;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.utill.LPAsyncTask;

public class NoConnectionActivity extends BaseActivity{
    private LPAsyncTask<Void, Void, Void> pollTask;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        pollTask = new LPAsyncTask<Void, Void, Void>(null){
            @Override
            protected Void doInBackground(Void... params)
            {
                // The loop also ends when the task is cancelled, which onDestroy does.
                while (!isCancelled())
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    if ( LPApplication.getInstance().getAccountService().isOnline(false) )
                    {
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                finish();
                AccountService.noInternetStubAlreadyShown = false;
            }
        };
        pollTask.executeInThreadPool();
    }

    @Override
    protected void onDestroy()
    {
        if ( pollTask != null )
        {
            pollTask.cancel(true);
        }
        super.onDestroy();
    }
    public void recreateHome(View v) {
        // While the device is still offline this call does nothing and the screen stays open.
        if ( LPApplication.getInstance().getAccountService().isOnline(false) )
        {
            AccountService.noInternetStubAlreadyShown = false;
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // back navigation is blocked until the connection returns
    }
}
