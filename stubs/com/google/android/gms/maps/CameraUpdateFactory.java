// Stand-in for the Google Maps SDK (a renderer, not rebuilt here): builds camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng target) {
        return current -> new CameraPosition(target, current.zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return current -> position;
    }

    /** Centres on the bounds at the zoom where their larger span fills the 256-pixel world tile. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The padding and the view's size are ignored, while the real update fits the bounds
        // inside the map view.
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = (float) (Math.log(360 / Math.max(span, 1e-9)) / Math.log(2));
        return current -> new CameraPosition(bounds.getCenter(), zoom);
    }
}
