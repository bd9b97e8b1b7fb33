// Stand-in for the Lokalise Android SDK (com.lokalise.sdk), which no package registry serves: only the members this project calls.
package com.lokalise.sdk;

import android.content.Context;

/**
 * Over-the-air translations are a host service: this stand-in records the setup and the update
 * requests, and the app keeps using the translations bundled in its resources.
 */
public final class Lokalise {
    private static Context context;
    private static String sdkToken;
    private static String projectId;
    private static boolean preRelease;
    private static int translationUpdateRequests;

    private Lokalise() {
    }

    public static synchronized void init(Context appContext, String token, String project) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        sdkToken = token;
        projectId = project;
    }

    public static synchronized void setPreRelease(boolean value) {
        preRelease = value;
    }

    public static synchronized void updateTranslations() {
        if (context == null) {
            throw new IllegalStateException("Lokalise.init() has not been called");
        }
        // The request is only counted, and the app keeps its bundled translations; the Lokalise
        // SDK downloads the newest translation bundle at this call.
        translationUpdateRequests++;
    }
}
