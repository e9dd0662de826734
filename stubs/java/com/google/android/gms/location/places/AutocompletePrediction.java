// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction
// (not served for this build): a locality matching the typed text, by its place id and its
// address as its description.
package com.google.android.gms.location.places;

public class AutocompletePrediction {

    private final String placeId;
    private final String description;

    AutocompletePrediction(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDescription() {
        return description;
    }
}
