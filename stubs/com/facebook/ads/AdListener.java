/*
 * Stand-in for the Facebook Audience Network SDK, which is not served from a public registry:
 * only the members the app calls. No ad is ever served, so every load reports an error.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
