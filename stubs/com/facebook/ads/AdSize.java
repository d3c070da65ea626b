// Stand-in for the Facebook Audience Network SDK: nothing is contacted and no ad ever fills.
package com.facebook.ads;

/**
 * Banner size. The stand-in shows nothing, so a size is only a name.
 */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
