// Stand-in for Google Play services' com.google.android.gms.analytics.Logger (not served for this
// build): the log level the analytics stand-in writes its hits at.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
    }

    private static final String TAG = "GAv4";
    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    void verbose(String msg) {
        if (logLevel <= LogLevel.VERBOSE) {
            Log.v(TAG, msg);
        }
    }
}
