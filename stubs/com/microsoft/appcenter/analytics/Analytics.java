// Stand-in for the App Center Analytics SDK: nothing is sent; each event is written to the log.
package com.microsoft.appcenter.analytics;

import android.util.Log;

/**
 * Event tracking. Each event goes to android.util.Log under the tag "Analytics", as its name
 * followed by its properties.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackEvent(String name, EventProperties properties) {
        Log.i(TAG, name + " " + properties);
    }
}
