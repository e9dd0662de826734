// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (not served for this
// build): logs each hit it is given, with its tracking id; nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    public void enableExceptionReporting(boolean enable) {
        logger.verbose(trackingId + " exceptionReporting: " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        logger.verbose(trackingId + " advertisingIdCollection: " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        logger.verbose(trackingId + " autoActivityTracking: " + enable);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        logger.verbose("Hit (not sent anywhere): " + hit);
    }
}
