// Stand-in for the StartApp SDK: nothing is contacted and no ad ever fills.
package com.startapp.sdk.adsbase;

/**
 * Full-screen ads. The stand-in never shows a splash ad, so disabling it changes nothing.
 */
public class StartAppAd {
    private StartAppAd() {
    }

    public static void disableSplash() {
    }
}
