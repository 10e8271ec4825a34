/*
 * Stand-in for Google Mobile Ads, which is not served from a public registry: only the members
 * the app calls, under the names it calls. No ad is ever served, so every load reports a failure.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** The interstitial ad the app creates. */
public class g extends InterstitialAd {
    public g(Context context) {
        super(context);
    }
}
