// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served for this
// build): an API a GoogleApiClient is built with (LocationServices.API, Places.GEO_DATA_API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
