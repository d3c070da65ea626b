// Stand-in for the Yandex Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view. {@link #loadAd(AdRequest)} never fills: it reports a no-fill error to the listener
 * on the main looper, so the view stays empty.
 */
public class AdView extends FrameLayout {
    private static final int CODE_NO_FILL = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdEventListener mAdEventListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The block id is ignored here, while the Yandex SDK uses it to choose which ad unit to
     * request.
     */
    public void setBlockId(String blockId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        mAdEventListener = adEventListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdEventListener != null)
                    mAdEventListener.onAdFailedToLoad(new AdRequestError(CODE_NO_FILL, "No fill"));
            }
        });
    }

    /**
     * Drops the listener; nothing else is held.
     */
    public void destroy() {
        mAdEventListener = null;
    }
}
