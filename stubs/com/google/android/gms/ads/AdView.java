// Stand-in for the Google Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view. {@link #loadAd(AdRequest)} never fills: it reports {@link #ERROR_CODE_NO_FILL} to
 * the listener on the main looper, so the view stays empty.
 */
public class AdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, along with setAdUnitId; the SDK's AdView keeps both, and its loadAd throws
     * IllegalStateException if either is unset.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Drops the listener; nothing else is held.
     */
    public void destroy() {
        mAdListener = null;
    }
}
