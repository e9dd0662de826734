/*
 * Turns a Location passed in the "LOCATION_DATA_EXTRA" extra into a LocationModel, on the
 * IntentService worker thread. onHandleIntent sets up the application and session references, asks
 * getLocationByCoordinates to reverse-geocode the coordinates, and shortens the address to city
 * and country where it can. It then stores the model on the application object and as JSON in
 * session data, and broadcasts "LOCATION". getLocationByCoordinates also writes locality and
 * postal code into the application object, so it relies on onHandleIntent having set
 * applicationClass first.
 */
package com.tallavio.getnowat.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.tallavio.getnowat.ApplicationClass;
import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "fetch-address-intent-service";
    private ApplicationClass applicationClass;
    private SessionData sessionData;

    public FetchAddressIntentService() {
        super("fetch-address-intent-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // init
        applicationClass = (ApplicationClass) getApplicationContext();
        sessionData = new SessionData(this);

        Location location = intent.getParcelableExtra("LOCATION_DATA_EXTRA");

        if (location == null) {
            Log.e(TAG, "No Location Data Provided");
            return;
        }

        // Stays null only when the geocoder rejects the coordinates with IllegalArgumentException,
        // for example a latitude outside -90..90.
        LocationModel locationModel = null;

        try {
            locationModel = getLocationByCoordinates(location.getLatitude(), location.getLongitude());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid Lat Long used . Latitude = " + location.getLatitude() + ", Longitude = " + location.getLongitude(), e);
        }

        // getLocationByCoordinates never returns null itself. A null address means either an
        // IOException during geocoding or no usable first address line, such as an empty result
        // list whose get(0) failure was caught.
        if (locationModel == null || locationModel.address == null) {
            Log.e(TAG, "Address not found");
        } else {

            // For example, city "Pune" and country "India" give "Pune,India". If both are null or
            // empty, the geocoder's first address line is kept unchanged.
            if (!Utils.isNullString(locationModel.city) && !Utils.isNullString(locationModel.country)) {
                locationModel.address = locationModel.city + "," + locationModel.country;
            } else if (!Utils.isNullString(locationModel.city)) {
                locationModel.address = locationModel.city;
            } else if (!Utils.isNullString(locationModel.country)) {
                locationModel.address = locationModel.country;
            }

            // The application object and the session are updated before the broadcast, so
            // receivers that react to it read the new model.
            applicationClass.setLocationModel(locationModel);
            sessionData.setObjectAsString("LOCATION_DATA", new Gson().toJson(locationModel, LocationModel.class));
            deliverResultToReceiver();
            Log.i(TAG, "Address found");
        }
    }

    public LocationModel getLocationByCoordinates(Double latitude, Double longitude) {

        LocationModel locationModel;
        try {
            Geocoder geoCoder = new Geocoder(this);
            List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);

            locationModel = new LocationModel();
            locationModel.latitude = latitude;
            locationModel.longitude = longitude;

            try {
                locationModel.address = addresses.get(0).getAddressLine(0);
            }catch (Exception e){
                Log.e(TAG, "empty address");
            }

            try {
                locationModel.city = addresses.get(0).getAddressLine(1);
            }catch (Exception e){
                Log.e(TAG, "empty city");
            }

            try {
                locationModel.country = addresses.get(0).getAddressLine(2);
            }catch (Exception e){
                Log.e(TAG, "empty country");
            }

            try {
                applicationClass.setCity(addresses.get(0).getLocality());
            }catch (Exception e){
                Log.e(TAG, "empty address city");
            }

            try {
                applicationClass.setPostalCode(addresses.get(0).getPostalCode());
            }catch (Exception e){
                Log.e(TAG, "empty address postalcode");
            }

        } catch (IOException e) {
            // A geocoder I/O failure still yields coordinates but no address, so onHandleIntent
            // reports "Address not found" and stores nothing.
            Log.e(TAG, "empty location");
            locationModel = new LocationModel();
            locationModel.latitude = latitude;
            locationModel.longitude = longitude;
        }
        return locationModel;
    }

    private void deliverResultToReceiver() {
        // The broadcast carries only a true flag. Receivers must read the model from the
        // application object or from session data.
        Intent intent = new Intent("LOCATION");
        intent.putExtra("LOCATION_DATA_EXTRA", true);
        sendBroadcast(intent);
    }
}
