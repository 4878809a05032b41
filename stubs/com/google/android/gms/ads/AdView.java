// Stand-in for the AdMob SDK (no ad network here): a banner that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean loading;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        // Unlike AdMob, no ad size or ad unit has to be set first, and the load always fails with
        // no fill.
        loading = true;
        AdNetwork.load(adListener, () -> loading = false);
    }
}
