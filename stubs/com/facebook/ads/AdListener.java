// Stand-in for the Facebook Audience Network SDK: nothing is contacted and no ad ever fills.
package com.facebook.ads;

/**
 * Events of one banner load. The stand-in only ever calls {@link #onError}.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
