// Stand-in for TapTargetView (served only as an AndroidX build): what to highlight and how.
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {
    final View view;
    final String title;
    final String description;
    int outerCircleColor;
    int textColor;
    int targetRadius = 44;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    public TapTarget textColor(int colorRes) {
        textColor = colorRes;
        return this;
    }

    public TapTarget targetRadius(int radiusDp) {
        targetRadius = radiusDp;
        return this;
    }

    /**
     * This setter and the ones below ignore their argument, while in TapTargetView they set the
     * styling, the dimming, the shadow and whether a tap outside cancels.
     */
    public TapTarget outerCircleAlpha(float alpha) { return this; }

    public TapTarget targetCircleColor(int colorRes) { return this; }

    public TapTarget titleTextSize(int sp) { return this; }

    public TapTarget titleTextColor(int colorRes) { return this; }

    public TapTarget descriptionTextSize(int sp) { return this; }

    public TapTarget descriptionTextColor(int colorRes) { return this; }

    public TapTarget dimColor(int colorRes) { return this; }

    public TapTarget drawShadow(boolean draw) { return this; }

    public TapTarget cancelable(boolean cancelable) { return this; }

    public TapTarget tintTarget(boolean tint) { return this; }

    public TapTarget transparentTarget(boolean transparent) { return this; }
}
