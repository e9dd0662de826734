// Stand-in for Google Play services' com.google.android.gms.location.LocationListener (not served
// for this build): receives the fixes FusedLocationApi.requestLocationUpdates asks for.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
