// Stand-in for Google Analytics v4 (play-services-analytics), which no package registry serves: only the members this project calls.
package com.google.android.gms.analytics;

/** The analytics log level (0 verbose .. 3 error). */
public interface Logger {
    void setLogLevel(int level);
}
