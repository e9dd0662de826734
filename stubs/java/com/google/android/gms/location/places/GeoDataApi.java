// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi (not served
// for this build): answers from the localities (name, address, lat, long) shipped in places.json
// on the class path; a locality's place id is its name.
package com.google.android.gms.location.places;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unlike Play services, which asks Google's servers, this answers from places.json alone. The
 * client is neither checked for a connection nor used, and the autocomplete filter is ignored.
 */
public class GeoDataApi {

    private static final String TAG = "GeoDataApi";
    private static final String PLACES_RESOURCE = "places.json";

    private List<Place> localities;

    GeoDataApi() {
    }

    /**
     * The localities whose name or address contains the query, ignoring case. The bounds only bias
     * the real service's ranking; the localities are few, so all matches are given in file order.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        List<Place> places;
        try {
            places = localities();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read " + PLACES_RESOURCE, e);
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(Status.ERROR, e.getMessage()), predictions));
        }
        String typed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (Place place : places) {
            if (place.getName().toString().toLowerCase(Locale.ROOT).contains(typed)
                    || place.getAddress().toString().toLowerCase(Locale.ROOT).contains(typed)) {
                predictions.add(new AutocompletePrediction(place.getId(),
                        place.getAddress().toString()));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions));
    }

    /**
     * The localities with these ids; an unknown id makes the request fail.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        try {
            List<Place> places = localities();
            for (String placeId : placeIds) {
                Place match = null;
                for (Place place : places) {
                    if (place.getId().equals(placeId)) {
                        match = place;
                        break;
                    }
                }
                if (match == null) {
                    return new PendingResult<>(new PlaceBuffer(
                            new Status(Status.ERROR, "Unknown place id: " + placeId), new ArrayList<Place>()));
                }
                found.add(match);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read " + PLACES_RESOURCE, e);
            return new PendingResult<>(new PlaceBuffer(new Status(Status.ERROR, e.getMessage()), found));
        }
        return new PendingResult<>(new PlaceBuffer(Status.RESULT_SUCCESS, found));
    }

    private synchronized List<Place> localities() throws IOException, JSONException {
        if (localities == null) {
            InputStream in = GeoDataApi.class.getClassLoader().getResourceAsStream(PLACES_RESOURCE);
            if (in == null) {
                throw new IOException(PLACES_RESOURCE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("localities");
            List<Place> places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject locality = array.getJSONObject(i);
                String name = locality.getString("name");
                places.add(new Place(name, name, locality.getString("address"),
                        new LatLng(locality.getDouble("lat"), locality.getDouble("long"))));
            }
            localities = places;
        }
        return localities;
    }
}
