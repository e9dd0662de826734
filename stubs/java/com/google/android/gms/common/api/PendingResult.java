// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (not served
// for this build): the stand-ins answer from data on the device, so the result is ready when this
// is made; await returns it and setResultCallback delivers it on the main thread, as the service
// would.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
