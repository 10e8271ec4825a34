/*
 * Stand-in for the Facebook Audience Network SDK, which is not served from a public registry:
 * only the members the app calls. No ad is ever served, so every load reports an error.
 */
package com.facebook.ads;

public class AdSettings {
    /**
     * Does nothing here, unlike the SDK, which registers the device for test ads.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
