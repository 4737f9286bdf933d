/* Stand-in for AdMob (see InterstitialAd): an ad request. */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code of a request that no ad filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
