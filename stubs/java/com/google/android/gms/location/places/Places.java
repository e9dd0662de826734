// Stand-in for Google Play services' com.google.android.gms.location.places.Places (not served for
// this build): the places APIs a GoogleApiClient is built with, and GeoDataApi, which answers from
// the localities shipped in places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>();
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = new Api<>();

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
