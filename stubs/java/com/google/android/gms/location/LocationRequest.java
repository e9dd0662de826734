// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (not served
// for this build): how often and how precisely FusedLocationApi.requestLocationUpdates asks the
// device's LocationManager for fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private long interval;
    private float smallestDisplacement;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Fixes come from one provider at the interval, so no faster rate applies.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        smallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
