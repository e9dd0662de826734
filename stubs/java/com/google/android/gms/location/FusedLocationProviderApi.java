// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (not
// served for this build): with no fused location provider on the device, it hands on to the
// device's LocationManager: the last known fix of its enabled providers, and updates from the GPS
// provider (high accuracy) or the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services, nothing here checks that the client is connected, and only its Context is
 * read; the real calls throw IllegalStateException on a client that is not connected yet.
 */
public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The newest last known fix among the device's enabled providers, or null when none has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No location permission for " + provider, e);
            }
        }
        return best;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        LocationManager locationManager = locationManager(client);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Fixes are always delivered on the main looper, whichever thread calls this, whereas
            // the real API calls the listener on the calling thread's looper.
            locationManager.requestLocationUpdates(provider, request.getInterval(),
                    request.getSmallestDisplacement(), forward, Looper.getMainLooper());
        } catch (IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "Location updates from " + provider + " refused", e);
            return new PendingResult<>(new Status(Status.ERROR, e.getMessage()));
        }
        synchronized (listeners) {
            android.location.LocationListener old = listeners.put(listener, forward);
            if (old != null) {
                locationManager.removeUpdates(old);
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager locationManager = locationManager(client);
        synchronized (listeners) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                locationManager.removeUpdates(forward);
            }
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
