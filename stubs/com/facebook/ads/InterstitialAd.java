/*
 * Stand-in for the Facebook Audience Network SDK, which is not served from a public registry:
 * only the members the app calls. No ad is ever served, so every load reports an error.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    /**
     * Ignores both arguments, which the SDK keeps for loading.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void destroy() {
    }
}
