// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds (not served for
// this build): a rectangle given by its south-west and north-east corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
