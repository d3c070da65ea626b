// Stand-in for the Saiba ad mediation SDK: nothing is contacted and no ad ever fills.
package com.saiba;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.saiba.obarei.IObareiController;
import com.saiba.obarei.IObareiStrategy;

/**
 * Mediation entry: {@link #MISERU()} for interstitial ads, {@link #SHOHIN()} for rewarded ads.
 * A load never fills, so {@code ready} answers false; only a test's call to
 * {@link #setReadyForTest(boolean)} makes an ad of a kind ready. Showing that ad ends it at once:
 * a rewarded ad reports {@code rewarded} and then {@code closed}, an interstitial only
 * {@code closed}; after a test's {@link #setShowFailsForTest(boolean)} it reports {@code failed}.
 */
public final class Saiba {
    private static final Saiba sMiseru = new Saiba(false);
    private static final Saiba sShohin = new Saiba(true);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final boolean mRewarded;
    private boolean mReady;
    private boolean mShowFails;

    private Saiba(boolean rewarded) {
        mRewarded = rewarded;
    }

    public static Saiba MISERU() {
        return sMiseru;
    }

    public static Saiba SHOHIN() {
        return sShohin;
    }

    public IObareiStrategy configure(SaibaCreator creator) {
        return new Strategy();
    }

    /**
     * Test-only, never called by the app: makes one ad of this kind ready (true) until a strategy
     * resolves it, or drops it (false). The state is static, so a test resets it first.
     */
    public void setReadyForTest(boolean ready) {
        mReady = ready;
    }

    /**
     * Test-only, never called by the app: a ready ad of this kind then fails when shown (true), as
     * an expired one does. The state is static, so a test resets it first.
     */
    public void setShowFailsForTest(boolean fails) {
        mShowFails = fails;
    }

    /**
     * Networks and their unit ids. The stand-in contacts none of them, so the settings are only
     * taken.
     */
    public static class SaibaCreator {
        public SaibaCreator dl(long value) {
            return this;
        }

        public SaibaCreator ds(long value) {
            return this;
        }

        public SaibaCreator add(String network, String unitId) {
            return this;
        }
    }

    private class Strategy implements IObareiStrategy {
        @Override
        public void load(Activity activity, Runnable done) {
            if (done != null)
                mHandler.post(done);
        }

        @Override
        public boolean ready(Activity activity) {
            return mReady;
        }

        @Override
        public IObareiController resolve(Activity activity) {
            Controller controller = new Controller(mReady && !mShowFails);
            mReady = false;
            return controller;
        }
    }

    private class Controller implements IObareiController {
        private final boolean mFilled;
        private Runnable mClosed;
        private Runnable mFailed;
        private Runnable mRewardedCallback;

        Controller(boolean filled) {
            mFilled = filled;
        }

        @Override
        public void closed(Runnable closed) {
            mClosed = closed;
        }

        @Override
        public void failed(Runnable failed) {
            mFailed = failed;
        }

        @Override
        public void rewarded(Runnable rewarded) {
            mRewardedCallback = rewarded;
        }

        /**
         * An ad that was ready plays to its end at once; a controller resolved with none fails.
         */
        @Override
        public void show(Activity activity) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mFilled) {
                        if (mFailed != null) mFailed.run();
                        return;
                    }
                    if (mRewarded && mRewardedCallback != null) mRewardedCallback.run();
                    if (mClosed != null) mClosed.run();
                }
            });
        }

        @Override
        public void destroy() {
            mClosed = null;
            mFailed = null;
            mRewardedCallback = null;
        }
    }
}
