/*
 * Stand-in for Google Mobile Ads, which is not served from a public registry: only the members
 * the app calls, under the names it calls. No ad is ever served, so every load reports a failure.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a failed load reports when no ad is there to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        /** Adds a test device. */
        public Builder b(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
