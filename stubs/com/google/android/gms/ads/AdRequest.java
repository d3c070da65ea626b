// Stand-in for the Google Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.google.android.gms.ads;

/**
 * One ad request, made by {@link Builder}.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            // The request carries nothing here; the SDK's builder can add targeting such as
            // keywords.
            return new AdRequest();
        }
    }
}
