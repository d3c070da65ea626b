// Stand-in for the StartApp SDK: nothing is contacted and no ad ever fills.
package com.startapp.sdk.ads.banner;

import android.view.View;

/**
 * Events of one banner. The stand-in only ever calls {@link #onFailedToReceiveAd}.
 */
public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);

    void onImpression(View view);
}
