/*
 * Stand-in for Google Mobile Ads, which is not served from a public registry: only the members
 * the app calls, under the names it calls. No ad is ever served, so every load reports a failure.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad loaded. */
    public void a() {
    }

    public void b() {
    }

    /** The ad closed. */
    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
