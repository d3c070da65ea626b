/*
 * Stores and reads the two ad timestamps that Common compares with the clock, using the
 * SharedPreferences of the running WideoApplication. Each save writes the current
 * System.currentTimeMillis(). The getters return 0 for a key that was never written.
 */
package com.jalvofen.wideo.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvofen.wideo.WideoApplication;

/**
 * The times the last interstitial and the last earned reward were shown, kept in
 * SharedPreferences as System.currentTimeMillis() values (0 when never).
 */
public class PreferenceApp {
    /**
     * These names select the stored file and its entries; changing them makes the saved times read
     * as 0.
     */
    private static final String PREFS_NAME = "ads_prefs";
    private static final String KEY_TIME_SHOW_INTER_ADS = "time_show_inter_ads";
    private static final String KEY_TIME_SHOW_REWARD_ADS = "time_show_reward_ads";

    private static PreferenceApp _instance;

    public static PreferenceApp getInstance() {
        if (_instance == null) _instance = new PreferenceApp();
        return _instance;
    }

    private PreferenceApp() { }

    /**
     * Looked up on each call, so it always belongs to the running Application.
     */
    private SharedPreferences prefs() {
        return WideoApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveTimeShowInterAds() {
        // apply() updates memory at once and writes the file in the background, so a get right
        // after this sees the new time.
        prefs().edit().putLong(KEY_TIME_SHOW_INTER_ADS, System.currentTimeMillis()).apply();
    }

    public long getTimeShowInterAds() {
        return prefs().getLong(KEY_TIME_SHOW_INTER_ADS, 0L);
    }

    public void saveTimeShowRewardAds() {
        prefs().edit().putLong(KEY_TIME_SHOW_REWARD_ADS, System.currentTimeMillis()).apply();
    }

    public long getTimeShowRewardAds() {
        return prefs().getLong(KEY_TIME_SHOW_REWARD_ADS, 0L);
    }
}
