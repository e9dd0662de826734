// Stand-in for Google Play services' com.google.android.gms.common.api.Result (not served for this
// build): what a PendingResult delivers, with its Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
