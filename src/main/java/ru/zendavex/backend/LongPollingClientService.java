/*
 * Runs a background long-polling loop and rebroadcasts received update arrays inside the app. Each
 * start command cancels the running loop and any in-flight HTTP calls, rebuilds the OkHttp client
 * and launches a fresh LPAsyncTask. That task idles while the app is not resumed, is offline or is
 * below user-auth status. Otherwise it gets id, ts and url from the a-lpool_init/ request, then
 * repeatedly GETs url/id/ts, advancing ts from each reply. Update arrays are posted to the
 * main-thread handler and sent as a BROADCAST_ACTION intent that LongPollingObservable receives.
 */
package ru.zendavex.backend;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.LPResponse;
import ru.zendavex.utill.InternetStatus;
import ru.zendavex.utill.LPAsyncTask;

public class LongPollingClientService extends Service {
    public static final String STREAMS_CHANNEL_NAME = "translations";
    public static final String JSON_LONGPOLLING_CHANNEL = "channel";
    /**
     * Created in onStartCommand before connect, because the loop reads it on every pass.
     */
    private InternetStatus mInternetStatus;
    private final Handler mhandler = new Handler();
    /**
     * Set by disconnect and cleared by connect. The loop checks it after each pass and leaves when
     * it is true.
     */
    private boolean isEnd = false;
    private LPAsyncTask<Void, Void, Void> mConnectionThread;
    /**
     * One intent reused for every broadcast; its EXP_DATA extra is overwritten each time, only on
     * the handler thread.
     */
    private Intent mIntent;

    private static final String TAG = "LongPollingClientService";

    private static final int SLEEP_ACTIVATE_MORE = 5000;
    private static final int SLEEP_ACTIVATE_1ST = 500;

    private OkHttpClient okHttpClient;

    /**
     * Lets a client bound in the same process call getService and reach this instance directly,
     * for example to call disconnect.
     */
    public class LocalBinder extends Binder {
        public LongPollingClientService getService() {
            return LongPollingClientService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    /**
     * The activation retry loop sleeps this long, 500 ms, before every a-lpool_init/ attempt,
     * including the first.
     */
    private long sleepTime = SLEEP_ACTIVATE_1ST;

    public LongPollingClientService() {
        super();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(final Intent arg0) {
        return binder; // return IBinder for communication with activity
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final int result = super.onStartCommand(intent, flags, startId);
        mInternetStatus = new InternetStatus(this);
        mIntent = new Intent(LongPollingObservable.BROADCAST_ACTION);

        // Rebuilt on every start command, after the previous loop and its calls are cancelled.
        disconnect();
        // Only the connect timeout comes from resources; reads use OkHttp's default read timeout,
        // which limits how long a single poll request can block.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(getResources().getInteger(R.integer.long_poling_connection_timeout), TimeUnit.MILLISECONDS)
                .build();

        // connect calls disconnect again before clearing isEnd, so the old task is cancelled
        // before the new one starts.
        connect();

        return result;
    }

    /**
     * Called from the background loop. Posting to mhandler moves the broadcast onto the thread
     * that created the service, and the array's toString supplies the JSON text stored in
     * EXP_DATA.
     */
    private void notifyObservers(final Object jsonArrayDatas) {
        mhandler.post(new Runnable() {

            @Override
            public void run() {
                final String json = jsonArrayDatas.toString();

                // Send broadcast
                mIntent.putExtra(LongPollingObservable.EXP_DATA, json);
                LocalBroadcastManager.getInstance(LongPollingClientService.this).sendBroadcast(mIntent);
            }
        });
    }

    private JSONObject getActivateInfo() {
        return getActivateInfo(mConnectionThread);
    }

    /**
     * Retries a-lpool_init/ until a response reports errno 0 or the task is cancelled. An attempt
     * is skipped while offline or not resumed, and exceptions are logged before retrying. Example:
     * a reply with errno 3 means sleep 500 ms and retry, and a next reply with errno 0 returns its
     * JSON. If cancelled before any request, the result is null.
     */
    private JSONObject getActivateInfo(final LPAsyncTask<Void, Void, Void> task) {
        int errno = -1;
        // Повторяем запросы до того как получим
        // ответ, что статус сохранен
        JSONObject jsResponse = null;
        LPResponse response;
        while (!task.isCancelled()) {
            try {
                try {

                    // A cancel that interrupts this sleep is swallowed here and caught by the
                    // isCancelled check right after.
                    Thread.sleep(sleepTime);
                } catch (final InterruptedException e) {
                }

                if (task.isCancelled()) {
                    break;
                }

                // When this condition fails no request is made, errno keeps its last value, and
                // the loop simply sleeps again.
                if (LPApplication.getInstance().getAccountService().isOnline(false) && LPApplication.getInstance().isResumed()) {
                    Log.d("LONPOLLING", "Try to connect longpolling server");
                    ArrayList<NameValuePair> arrayList = new ArrayList<>();
                    response = LPApplication.getInstance().getAccountService().httpRequestWrapper("a-lpool_init/", arrayList, false/*цикл идет в фоновом потоке*/);
                    Log.d("LONPOLLING", "longpolling server response:" + response.strServerResponse);
                    errno = response.errno;
                    jsResponse = response.jsResponse;
                } else {
                    Log.d(TAG, "getActivateInfo: application is in background");
                }
            } catch (final Exception e) {
                Log.e(TAG, "", e);
            }
            // errno starts at -1, so skipped or failed attempts never end the loop; only
            // cancellation or a zero errno does.
            if (errno == 0)
                break;
        }
        return jsResponse;
    }

    private void connect() {
        disconnect();

        isEnd = false;
        mConnectionThread = new LPAsyncTask<Void, Void, Void>(null) {

            @Override
            protected Void doInBackground(Void... params) {
                // errno of -1 forces activation on the first pass, and key, ws_server and time
                // carry over between passes.
                int errno = -1;
                JSONObject jsResponse = null;
                String key = null;
                String ws_server = null;

                String time = null;
                while (true) {
                    if (isCancelled()) {
                        break;
                    }
                    try {
                        // Waits in 200 ms steps until the app is resumed, online and at least
                        // user-authenticated.
                        if (LPApplication.getInstance() == null || !LPApplication.getInstance().isResumed() ||
                                !mInternetStatus.isOnline() || LPApplication.getInstance().getApplicationStatus() < LPApplication.APP_STATUS_USER_AUTH) {
                            try {
                                Thread.sleep(200);
                            } catch (final InterruptedException e) {
                            }
                            if (isCancelled()) {
                                break;
                            }
                            if (isEnd)
                                break;
                            continue;
                        }

                        // Activation runs only when errno is nonzero: on the first pass, or after
                        // a poll reply carried a nonzero errno.
                        if (errno != 0) {
                            // Активация поллинга на сервере
                            Log.v("LONPOLLING", "try to register on longpolling server");
                            // If activation returns null after cancellation, or a key is missing,
                            // the get calls throw. The catch below sleeps, and the loop then ends
                            // on isEnd.
                            jsResponse = getActivateInfo(this);
                            key = jsResponse.get("id").toString();
                            time = jsResponse.get("ts").toString();

                            ws_server = jsResponse.get("url").toString();

                            if (key == null || time == null || ws_server == null) {
                                if (isEnd)
                                    break;
                                continue;
                            } else {
                                Log.v("LONPOLLING", "Register on longpolling server is OK");
                            }
                        }
                        // Re-reads errno from the init reply; a missing errno counts as 0, so
                        // polling starts.
                        errno = jsResponse.optInt("errno", 0);
                        if (errno == 0) {

                            String pollUrl = String.format("%s/%s/%s", ws_server, key, time);

                            // sendHttp returns "" on any failure, including calls cancelled by
                            // disconnect. The loop then repeats the same poll with unchanged errno
                            // and ts.
                            String result = sendHttp(pollUrl);

                            if (result != null && result.length() > 0) {
                                // Android's default charset is UTF-8, so this round trip yields
                                // the same text.
                                result = new String(result.getBytes(), "UTF-8");
                            } else {
                                if (isEnd)
                                    break;
                                continue;
                            }

                            Log.v("LONPOLLING", "long polling result:" + result);
                            jsResponse = new JSONObject(result);
                            // The reply's ts becomes the last path segment of the next poll; a
                            // missing ts becomes "0".
                            time = jsResponse.optString("ts", "0");
                            // A nonzero errno sends the next pass back through activation. With
                            // errno 0 an "updates" array is required, and if it is absent the
                            // JSONException goes to the catch.
                            errno = jsResponse.optInt("errno", 0);
                            if (errno == 0) {
                                JSONArray updates = jsResponse.getJSONArray("updates");
                                notifyObservers(updates);
                            }
                        }
                    } catch (Exception e) {

                        // Network and parse errors keep errno and time unchanged, so after a 500
                        // ms pause the same step is retried.
                        e.printStackTrace();
                        try {
                            Thread.sleep(500);
                        } catch (final InterruptedException e1) {
                        }
                    }
                    if (isEnd)
                        break;
                }
                return null;
            }
        };

        mConnectionThread.executeInThreadPool();
    }

    /**
     * Public so a bound client can stop polling. Cancelling dispatcher calls makes a blocked poll
     * fail at once, and cancelling the task ends both wait loops.
     */
    public void disconnect() {
        isEnd = true;

        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }

        if (mConnectionThread != null) {
            mConnectionThread.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /**
     * Blocking call made on the loop thread; returns the body text, or "" on any exception,
     * including a null body.
     */
    public String sendHttp(String pollUrl) {
        Request request = new Request.Builder()
                .url(pollUrl)
                .build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            ResponseBody body = response.body();
            return body.string();
        } catch (Exception e) {
            return "";
        }
    }
}
