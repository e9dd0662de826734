// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (not served
// for this build): how often and how precisely FusedLocationApi.requestLocationUpdates asks the
// device's LocationManager for fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private float smallestDisplacement = 0f;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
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
