/*
 * Turns the two ad times saved by PreferenceApp into yes/no answers by comparing them with the
 * current clock. isShowInterAds builds on isShowRewardAds, so an interstitial needs both the
 * ad-free window and the spacing to have passed. A stored 0 (never shown) passes both checks.
 */
package com.jalvofen.wideo.Helpers;

/**
 * Decides from the saved ad times whether ads may show. An earned reward opens
 * {@link #AD_FREE_MILLIS} of ad-free time; interstitials are spaced at least
 * {@link #INTER_ADS_SPACING_MILLIS} apart.
 */
public class Common {
    /** Ad-free time an earned reward gives: the ten minutes show_ads_reward promises. */
    public static final long AD_FREE_MILLIS = 10 * 60 * 1000L;
    /** Least time between the close of one interstitial and the next one. */
    public static final long INTER_ADS_SPACING_MILLIS = 60 * 1000L;

    private static Common _instance;

    public static Common getInstance() {
        if (_instance == null) _instance = new Common();
        return _instance;
    }

    private Common() { }

    /**
     * True when ads (banners) may show: no reward was earned within the last ten minutes.
     */
    public boolean isShowRewardAds() {
        long rewardTime = PreferenceApp.getInstance().getTimeShowRewardAds();
        // Example: a reward saved 9 minutes ago gives 540000 < 600000, so false, and at 10 minutes
        // it turns true. A clock set back before the saved time gives a negative difference, so
        // this stays false.
        return System.currentTimeMillis() - rewardTime >= AD_FREE_MILLIS;
    }

    /**
     * True when an interstitial may show: outside the ad-free time, and the last interstitial
     * closed at least a minute ago.
     */
    public boolean isShowInterAds() {
        long interTime = PreferenceApp.getInstance().getTimeShowInterAds();
        // Short-circuits, so inside the ad-free time the spacing is not checked. With the last
        // close 30 s ago, 30000 < 60000 gives false.
        return isShowRewardAds()
                && System.currentTimeMillis() - interTime >= INTER_ADS_SPACING_MILLIS;
    }
}
