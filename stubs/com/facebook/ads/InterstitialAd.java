// Stand-in for the Facebook Audience Network SDK (no ad network here): an interstitial that
// never loads; a listener set before the failed load hears onError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {}

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded() {
        // Fixed at false; the real SDK's isAdLoaded() turns true once a load succeeds.
        return false;
    }

    /** Never called here: only a loaded ad is shown. */
    public boolean show() {
        return false;
    }
}
