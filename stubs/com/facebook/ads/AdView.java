// Stand-in for the Facebook Audience Network SDK: nothing is contacted and no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view. {@link #loadAd()} never fills: it reports a no-fill error to the listener on the
 * main looper, so the view stays empty.
 */
public class AdView extends FrameLayout implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    /**
     * The placement id and size are ignored here; the SDK's AdView uses them to request and size
     * the banner.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onError(AdView.this, new AdError(AdError.NO_FILL_CODE));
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
