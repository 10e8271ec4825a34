/*
 * Stand-in for the Facebook Audience Network SDK, which is not served from a public registry:
 * only the members the app calls. No ad is ever served, so every load reports an error.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
