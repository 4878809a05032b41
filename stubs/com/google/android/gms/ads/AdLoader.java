// Stand-in for the AdMob SDK (no ad network here): a native ad request that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdNetwork.load(adListener, () -> {});
    }

    public static class Builder {
        private AdListener adListener;

        /**
         * The context and ad unit are ignored, and no request is ever sent.
         */
        public Builder(Context context, String adUnitId) {}

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
