// Stand-in for the StartApp SDK: nothing is contacted and no ad ever fills.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view that starts loading when it is made. The load never fills: the failure is posted
 * on the main looper and goes to the listener set by then, so the view stays empty.
 */
public class Banner extends FrameLayout {
    private BannerListener mBannerListener;

    public Banner(Context context) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBannerListener != null)
                    mBannerListener.onFailedToReceiveAd(Banner.this);
            }
        });
    }

    public void setBannerListener(BannerListener bannerListener) {
        mBannerListener = bannerListener;
    }
}
