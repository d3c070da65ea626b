/*
 * Shows a banner ad in a given RelativeLayout by trying ad networks in a fixed chain: Facebook,
 * then AdMob under the "google" id, then AdMob again under the "dfp" id, then Yandex, then
 * StartApp. A step passes to the next one when its id in map is empty, or when its network reports
 * a load failure, in which case the failed view is destroyed first. On success a step empties the
 * layout and adds its own view. Each load and failure is sent to App Center Analytics through log.
 */
package com.jalvofen.wideo.Helpers.AdsBuilder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalvofen.wideo.Helpers.Common;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.EventProperties;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequestError;

import java.util.HashMap;
import java.util.regex.Pattern;

public class BannerHelper {
    /**
     * Shared instance, created on the first call to instance().
     */
    private static BannerHelper _instance;

    public static BannerHelper instance(){
        if (_instance == null) _instance = new BannerHelper();
        return _instance;
    }

    /**
     * Network key to id; the constructor fills it. An empty value makes that network's step skip
     * straight to the next one. The "startapp" value holds two ids joined by '|'.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * Gated on Common's isShowRewardAds flag. The chain runs on the UI thread because every step
     * creates views and changes the layout. When the flag is off, the layout is emptied and set to
     * GONE so it takes no space.
     */
    public void show(Activity activity, RelativeLayout relativeLayout) {
        if (Common.getInstance().isShowRewardAds()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("defaults", "start_load_banner");
                    facebook_banner(activity, relativeLayout);
                }
            });
        } else {
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With "dfp" set empty here, dfp_banner always hands off straight to yandex_banner.
     */
    public BannerHelper() {
        map.put("facebook", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID");
        map.put("google", "YOUR_ADMOB_BANNER_UNIT_ID");
        map.put("dfp", "");
        map.put("yandex", "YOUR_YANDEX_BANNER_BLOCK_ID");
        map.put("startapp", "YOUR_STARTAPP_APP_ID|YOUR_STARTAPP_DEV_ID");
    }

    private void google_banner(Activity activity, RelativeLayout relativeLayout) {
        // map.get must not return null here; the key is filled by the constructor. An empty id
        // skips to the next step without creating a view.
        if (map.get("google").isEmpty()) {
            dfp_banner(activity, relativeLayout);
            return;
        }
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(map.get("google"));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("loaded", "google_banner_loaded");
                // Clearing first leaves this banner as the layout's only child, even if an earlier
                // show already put one there.
                relativeLayout.removeAllViews();
                relativeLayout.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("failed", "google_banner_failed_code_" + errorCode);
                // The failed view was never added to the layout; it is released before the next
                // network is tried.
                if (adView != null) adView.destroy();
                dfp_banner(activity, relativeLayout);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Same flow as google_banner but uses the "dfp" id; on an empty id or a failure it moves on to
     * Yandex.
     */
    private void dfp_banner(Activity activity, RelativeLayout relativeLayout) {
        if (map.get("dfp").isEmpty()) {
            yandex_banner(activity, relativeLayout);
            return;
        }
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(map.get("dfp"));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("loaded", "dfp_banner_loaded");
                relativeLayout.removeAllViews();
                relativeLayout.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("failed", "dfp_banner_failed_code_" + errorCode);
                if (adView != null) adView.destroy();
                yandex_banner(activity, relativeLayout);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * First step of the chain; on an empty id or an error it moves on to google_banner.
     */
    private void facebook_banner(Activity activity, RelativeLayout relativeLayout) {
        if (map.get("facebook").isEmpty()) {
            google_banner(activity, relativeLayout);
            return;
        }
        // Facebook takes the placement id in the constructor and uses a fixed 50dp-high size.
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, map.get("facebook"), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                log("failed", "facebook_banner_failed_code_" + adError.getErrorCode());
                if (adView != null) adView.destroy();
                google_banner(activity, relativeLayout);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log("loaded", "facebook_banner_loaded");
                relativeLayout.removeAllViews();
                relativeLayout.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    /**
     * On an empty id or a failure it moves on to startapp_banner, the last step.
     */
    private void yandex_banner(Activity activity, RelativeLayout relativeLayout) {
        if (map.get("yandex").isEmpty()) {
            startapp_banner(activity, relativeLayout);
            return;
        }
        final com.yandex.mobile.ads.AdView adView = new com.yandex.mobile.ads.AdView(activity);
        adView.setBlockId(map.get("yandex"));
        adView.setAdSize(com.yandex.mobile.ads.AdSize.BANNER_320x50);
        adView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdLoaded() {
                log("loaded", "yandex_banner_loaded");
                relativeLayout.removeAllViews();
                relativeLayout.addView(adView);

            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                // The error object is joined into the string through its toString, not as a
                // numeric code like the other steps.
                log("failed", "yandex_banner_failed_code_" + adRequestError);
                if (adView != null) adView.destroy();
                startapp_banner(activity, relativeLayout);
            }
        });
        adView.loadAd(com.yandex.mobile.ads.AdRequest.builder().build());
    }

    /**
     * Last step of the chain. The id "a|b" splits into appId "a" and devId "b". Pattern.quote is
     * needed because split takes a regex, and a bare "|" is an empty alternation that would split
     * between every character.
     */
    private void startapp_banner(Activity activity, RelativeLayout relativeLayout) {
        String ids = map.get("startapp");
        String devId = "";
        String appId = "";
        try {
            appId = ids.split(Pattern.quote("|"))[0];
            devId = ids.split(Pattern.quote("|"))[1];
        } catch (Exception e) {
            // A value without '|' throws at index 1, and a missing value throws on split. Either
            // way the method returns with the layout left as it was.
            return;
        }
        StartAppSDK.init(activity, appId, devId, false);
        StartAppAd.disableSplash();
        final Banner startAppBanner = new Banner(activity);
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                log("loaded", "startapp_banner_loaded");
                relativeLayout.removeAllViews();
                relativeLayout.addView(view);


            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Nothing follows StartApp in the chain, so a failure here is only logged.
                log("failed", "startapp_banner_failed");
            }

            @Override
            public void onClick(View view) {

            }

            @Override
            public void onImpression(View view) {

            }
        });
    }

    /**
     * Each call sends one event named "log_banner_in_app" with a single property, key set to
     * value.
     */
    private void log(String key, String value) {
        final EventProperties properties = new EventProperties();
        properties.set(key, value);
        Analytics.trackEvent("log_banner_in_app", properties);
    }
}
