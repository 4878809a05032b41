// Stand-in for the Google Maps SDK (a renderer, not rebuilt here): the gesture switches.
package com.google.android.gms.maps;

/**
 * Holds four gesture switches, all on at start, that only store values.
 */
public class UiSettings {
    private boolean rotate = true, scroll = true, tilt = true, zoom = true;

    public boolean isRotateGesturesEnabled() { return rotate; }

    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }

    public boolean isScrollGesturesEnabled() { return scroll; }

    public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }

    public boolean isTiltGesturesEnabled() { return tilt; }

    public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }

    public boolean isZoomGesturesEnabled() { return zoom; }

    public void setZoomGesturesEnabled(boolean enabled) { zoom = enabled; }
}
