// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompleteFilter (not
// served for this build): the type of GeoDataApi.getAutocompletePredictions' filter, which the app
// passes as null (no filter).
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
