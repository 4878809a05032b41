/*
 * Reports once, through a listener, the most recent cached location among the enabled providers,
 * without asking for fresh updates. The caller builds it with an activity and a listener, then
 * calls getLastLocation, which answers at once with either onLocationReady or onError.
 */
package com.quaveto.digital.app.Compass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Hands the newest last-known fix of the enabled providers to its listener, or an error when
 * there is no permission or no fix.
 */
public class SimpleLocationGetter {

    public interface OnLocationGetListener {
        void onLocationReady(Location location);

        void onError(String message);
    }

    private final Activity activity;
    private final OnLocationGetListener listener;

    public SimpleLocationGetter(Activity activity, OnLocationGetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void getLastLocation() {
        // Only fine location permission is checked; without it onError fires and no provider is
        // read.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            listener.onError("Location permission is not granted");
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only enabled providers. Null fixes are skipped, and the rest
        // are compared by time, so a fix with time 5000 replaces one with 3000.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // Exactly one of the two callbacks runs on every path.
        if (newest == null) {
            listener.onError("No last known location");
        } else {
            listener.onLocationReady(newest);
        }
    }
}
