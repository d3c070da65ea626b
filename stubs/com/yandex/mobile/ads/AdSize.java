// Stand-in for the Yandex Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.yandex.mobile.ads;

/**
 * Banner size. The stand-in shows nothing, so a size is only a name.
 */
public class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize();

    private AdSize() {
    }
}
