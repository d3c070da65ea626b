/*
 * Stores the running Application in a static during onCreate, so PreferenceApp can reach
 * SharedPreferences without a Context; getInstance returns null before that.
 */
package com.jalvofen.wideo;

import android.app.Application;

/**
 * The app's Application. It keeps itself in a static, so code without a Context (PreferenceApp)
 * can reach the app.
 */
public class WideoApplication extends Application {
    private static WideoApplication sInstance;

    public static WideoApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
