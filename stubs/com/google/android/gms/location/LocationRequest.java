// Stand-in for Google Play services' fused location: how often and how exactly to ask.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 1000;

    public LocationRequest setPriority(int priority) {
        // The priority is ignored, and GPS is always used.
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
