// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (not served
// for this build): the location API a GoogleApiClient is built with, and FusedLocationApi, which
// hands on to the device's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
