// Stand-in for the Facebook Audience Network SDK: nothing is contacted and no ad ever fills.
package com.facebook.ads;

/**
 * Why a load failed. The stand-in only ever reports {@link #NO_FILL_CODE}.
 */
public class AdError {
    static final int NO_FILL_CODE = 1001;

    /**
     * Only a code is kept here; the SDK's AdError also carries a message, read with
     * getErrorMessage.
     */
    private final int mErrorCode;

    public AdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
