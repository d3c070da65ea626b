// Stand-in for the Google Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.google.android.gms.ads;

/**
 * Events of one banner load; a listener overrides the ones it needs. The stand-in only ever calls
 * {@link #onAdFailedToLoad(int)}.
 */
public abstract class AdListener {
    /**
     * Only these two callbacks exist here; the SDK's AdListener also has callbacks for open,
     * close, click and impression.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
