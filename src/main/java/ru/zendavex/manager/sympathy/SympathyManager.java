/*
 * Sends a like vote on a background AsyncTask and hands the server's "own_like" value, or the
 * failure, to the callback on the main thread. Each call cancels an earlier vote that has not
 * finished before starting the new one. A cancelled AsyncTask skips onPostExecute, so only the
 * latest vote reaches its callback.
 */
package ru.zendavex.manager.sympathy;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;

public class SympathyManager {

    private static final String TAG = "SympathyManager";

    /**
     * The most recent vote task, kept so that the next call can cancel it.
     */
    private AsyncTask<String, Void, String> mThreadLoader;

    public void voteSympathy(final Context context, final IManagerSympathyCallback callback, String... params) {
        // Cancellation comes before the parameter check, so even a call with bad parameters stops
        // the earlier vote.
        if (mThreadLoader != null && mThreadLoader.getStatus() != AsyncTask.Status.FINISHED) {
            mThreadLoader.cancel(true);
        }

        // three parameters are passed on to setLike
        if (params == null || params.length < 3) {
            Log.e(TAG, "voteSympathy: wrong parameters");
            return;
        }

        mThreadLoader = new AsyncTask<String, Void, String>() {

            private LPResponse response = null;

            @Override
            protected String doInBackground(String... params) {
                // The second and third parameters must be decimal integer strings for
                // Integer.valueOf.
                response = LPApplication.getInstance().getAccountService().setLike(params[0], Integer.valueOf(params[1]), Integer.valueOf(params[2]));
                if (!response.ok) {
                    Log.e(TAG, "errno " + response.errno + ", " + response.strErr);
                    return null;
                }

                // parse response
                try {
                    JSONObject jResponse = new JSONObject(response.strServerResponse);
                    int errno = jResponse.optInt("errno");
                    if (errno != 0) {
                        Log.e(TAG, "errno " + errno + ", " + response.strErr);
                        return null;
                    }
                    // getString throws when "own_like" is absent; the catch below then reports the
                    // vote as failed.
                    return jResponse.getString("own_like");
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A null callback is allowed; the vote is still sent and its result is ignored.
                if (callback == null) return;

                if (result != null) {
                    callback.onFinish(result);
                } else {
                    // Here response is the raw service reply, so after a nonzero JSON errno or a
                    // parse failure it can still have ok set.
                    callback.onException(response);
                }
            }
        };
        mThreadLoader.execute(params);
    }
}
