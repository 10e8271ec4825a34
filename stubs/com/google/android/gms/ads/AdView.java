/*
 * Stand-in for Google Mobile Ads, which is not served from a public registry: only the members
 * the app calls, under the names it calls. No ad is ever served, so every load reports a failure.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the no-fill failure at once, on the calling thread; the real banner loads
     * asynchronously.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Destroys the banner. */
    public void c() {
    }
}
