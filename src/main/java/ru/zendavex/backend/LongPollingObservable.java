/*
 * Delivers the service's local broadcasts to java.util.Observable observers. The constructor
 * registers a receiver for BROADCAST_ACTION with the given context's LocalBroadcastManager. Each
 * received intent's EXP_DATA is stored as the last data and scanned for count flags. It is then
 * passed to notifyObservers, so observers run on the thread that delivers the broadcast.
 */
package ru.zendavex.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observable для подписки на сообщения от longpolling сервиса
 */
public class LongPollingObservable extends Observable {

    public static final String BROADCAST_ACTION = "ru.zendavex.backend.LongPollingObservable";
    public static final String EXP_DATA = "data";

    public static final String VALUE_NEW_SYMPATHY = "like_new";
    public static final String VALUE_NEW_VIEWS = "look_new";
    public static final String VALUE_NEW_MESSAGE = "newmess";

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Raw EXP_DATA extra, the JSON text of an updates array, replaced on every broadcast.
     */
    private Object mLastData = null;
    /**
     * Both flags are set by the scan before observers are notified, so observers can read them in
     * update.
     */
    public boolean changedViews = false;
    public boolean changedSympathy = false;

    public Object getLastData() {
        return mLastData;
    }

    public LongPollingObservable(final Context context) {
        super();

        // Register receiver to get notifications
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Get extra data included in the Intent
                if (intent != null && intent.getExtras() != null) {
                    mLastData = intent.getExtras().get(EXP_DATA);
                    try {
                        JSONArray array = new JSONArray(mLastData.toString());
                        // Walks from the last element back; the first element holding a "count"
                        // object decides both flags and ends the scan. Example:
                        // [{"count":{"look_new":2,"like_new":0}},{"type":"x"}] clears both flags
                        // on the last element, then sets changedViews true and changedSympathy
                        // false. An empty array leaves both flags as they were.
                        for (int i = array.length() - 1; i >= 0; i--) {
                            if (array.getJSONObject(i).has("count")) {
                                JSONObject obj = array.getJSONObject(i).getJSONObject("count");
                                if (obj.optInt(VALUE_NEW_VIEWS, 0) != 0) {
                                    changedViews = true;
                                } else {
                                    changedViews = false;
                                }

                                if (obj.optInt(VALUE_NEW_SYMPATHY, 0) != 0) {
                                    // A non-zero like_new count sets changedSympathy, and
                                    // changedViews keeps the value set just above.
                                    changedSympathy = true;
                                    break;
                                } else {
                                    changedSympathy = false;
                                }
                                // Whatever like_new holds, the first element with "count" ends the
                                // scan.
                                break;
                            } else {
                                changedViews = false;
                                changedSympathy = false;
                            }
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the flags keep whatever the scan had set, and
                        // observers are still notified below.
                        e.printStackTrace();
                    }
                    // Observable.notifyObservers does nothing unless the changed flag is set, and
                    // it clears the flag after notifying.
                    LongPollingObservable.this.setChanged();

                    // Notify observers about change
                    LongPollingObservable.this.notifyObservers(mLastData);
                }
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, new IntentFilter(LongPollingObservable.BROADCAST_ACTION));
    }
}
