// Stand-in for the Yandex Mobile Ads SDK: nothing is contacted and no ad ever fills.
package com.yandex.mobile.ads;

/**
 * One ad request, made by {@link #builder()}.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
