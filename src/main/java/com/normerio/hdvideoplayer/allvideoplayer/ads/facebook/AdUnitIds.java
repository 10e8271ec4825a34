/*
 * Holds the banner and interstitial placement ids as mutable public static strings.
 */
package com.normerio.hdvideoplayer.allvideoplayer.ads.facebook;

public class AdUnitIds {

    public static String bannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";
    public static String interstitialPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
}
