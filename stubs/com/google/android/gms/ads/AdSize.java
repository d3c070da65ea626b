// Stand-in for the Google Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.google.android.gms.ads;

/**
 * Banner size. The stand-in shows nothing, so a size is only a name.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
