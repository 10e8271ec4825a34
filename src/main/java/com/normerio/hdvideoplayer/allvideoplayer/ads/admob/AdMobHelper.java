/*
 * Keeps the AdMob ad unit ids and one shared AdRequest in static fields and uses them to load an
 * interstitial and banners. buildAdRequest must run first, because initInterstitialAd and
 * loadBanner both pass whatever adRequest holds when they are called. The interstitial's listener
 * calls the ad's b() when its a() check returns true. A banner's listener shows or hides the
 * AdView as its callbacks arrive.
 */
package com.normerio.hdvideoplayer.allvideoplayer.ads.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobHelper {

    static String appId = "YOUR_ADMOB_APP_ID";
    static String bannerAdUnitId = "YOUR_AD_UNIT_ID_1";
    static String interstitialAdUnitId = "YOUR_AD_UNIT_ID_2";

    /**
     * Static, so each initInterstitialAd call replaces the ad that the listener below refers to.
     */
    static InterstitialAd interstitialAd;
    static AdRequest adRequest;


    public static void buildAdRequest() {
        // Each b call adds one device id string to the builder before build.
        adRequest = new AdRequest.Builder()
                .b("YOUR_TEST_DEVICE_ID_1")
                .b("YOUR_TEST_DEVICE_ID_2")
                .b("YOUR_TEST_DEVICE_ID_3")
                .b("YOUR_TEST_DEVICE_ID_4")
                .build();
    }


    public static void initInterstitialAd(Context context, InterstitialAd ad) {
        // The listener reads this static field rather than the method parameter.
        interstitialAd = ad;
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                // show interstitial ad when it loads
                if (interstitialAd.a())
                    interstitialAd.b();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

            @Override
            public void e() {

            }

            @Override
            public void f() {

            }
        });
    }

    public static void loadBanner(AdView adView) {
        // The listener is attached before loadAd so that the request's callbacks reach it.
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE rather than INVISIBLE, so a failed banner takes no space in the layout.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                // The c() callback also hides the banner.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void d() {

            }
        });
        adView.loadAd(adRequest);
    }
}
