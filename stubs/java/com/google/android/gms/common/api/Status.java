// Stand-in for Google Play services' com.google.android.gms.common.api.Status (not served for this
// build): the outcome of a request made through the stand-ins.
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    public static final Status RESULT_SUCCESS = new Status(SUCCESS);

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "status " + statusCode + ": " + statusMessage;
    }
}
