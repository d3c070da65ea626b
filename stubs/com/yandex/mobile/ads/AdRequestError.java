// Stand-in for the Yandex Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.yandex.mobile.ads;

/**
 * Why a load failed; the caller logs it through {@link #toString()}.
 */
public class AdRequestError {
    private final int mCode;
    private final String mDescription;

    AdRequestError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    @Override
    public String toString() {
        return mCode + " " + mDescription;
    }
}
