// Stand-in for the AdMob SDK (no ad network here): a full-screen ad that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        // Loads even when no ad unit is set, where AdMob throws, and the load always fails.
        AdNetwork.load(adListener, () -> {});
    }

    /** Never called here: only a loaded ad is shown. */
    public void show() {}
}
