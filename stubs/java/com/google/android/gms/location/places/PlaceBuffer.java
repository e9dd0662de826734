// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceBuffer (not served
// for this build): the places GeoDataApi.getPlaceById found, with the status of the request.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    /**
     * The localities are the app's own data, with no third-party attributions.
     */
    public CharSequence getAttributions() {
        return null;
    }

    public void release() {
        places.clear();
    }
}
