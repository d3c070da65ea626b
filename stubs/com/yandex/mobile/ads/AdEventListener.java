// Stand-in for the Yandex Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.yandex.mobile.ads;

/**
 * Events of one banner load. The stand-in only ever calls {@link #onAdFailedToLoad}.
 */
public interface AdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError adRequestError);

    /**
     * A listener that overrides only the events it needs.
     */
    class SimpleAdEventListener implements AdEventListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
        }
    }
}
