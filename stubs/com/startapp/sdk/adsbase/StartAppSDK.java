// Stand-in for the StartApp SDK: nothing is contacted and no ad ever fills.
package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * SDK start-up. The stand-in contacts nothing, so there is nothing to set up.
 */
public class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, String devId, boolean returnAdsEnabled) {
    }
}
