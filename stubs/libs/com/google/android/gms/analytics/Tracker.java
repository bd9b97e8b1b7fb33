// Stand-in for Google Analytics v4 (play-services-analytics), which no package registry serves: only the members this project calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Holds the fields set on it and adds them to every hit it sends (kept in GoogleAnalytics). */
public final class Tracker {
    private static final String SCREEN_NAME = "&cd";
    private static final String TRACKING_ID = "&tid";

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put(TRACKING_ID, trackingId);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set(SCREEN_NAME, screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        analytics.record(hit);
    }
}
