/*
 * Adds a Facebook AdView to a container, registers a test device and loads the ad. The result is
 * passed to a BannerLoadListener: onAdLoaded reports success with the string "no" as its error
 * text, and onError reports failure with the SDK's error message. Click and impression callbacks
 * do nothing.
 */
package com.normerio.hdvideoplayer.allvideoplayer.ads.facebook;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;

public class FacebookBannerLoader {
    private boolean adLoaded = false;

    /**
     * The view must be a LinearLayout; otherwise the cast throws ClassCastException before any ad
     * is loaded.
     */
    public void loadBanner(AdView adView, View view, BannerLoadListener listener) {
        ((LinearLayout) view).addView(adView);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onResult(true, "no");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onResult(false, adError.getErrorMessage());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
    }

    /**
     * Receives the load result; on success the error argument is "no", not null.
     */
    public interface BannerLoadListener {
        void onResult(Boolean success, String error);
    }
}
