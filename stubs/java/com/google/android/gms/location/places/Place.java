// Stand-in for Google Play services' com.google.android.gms.location.places.Place (not served for
// this build): one locality of places.json, with its name, address and coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public class Place {

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * The names and addresses in places.json are in English.
     */
    public Locale getLocale() {
        return Locale.ENGLISH;
    }

    /**
     * places.json gives a point for each locality, no viewport.
     */
    public LatLngBounds getViewport() {
        return null;
    }
}
