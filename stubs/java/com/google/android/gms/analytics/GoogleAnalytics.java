// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics (not served
// for this build): the app's analytics entry point. Nothing is sent anywhere; the trackers it makes
// write their hits to the device log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Seconds between dispatches. Hits are logged as they are sent, so no period applies.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, logger);
    }
}
