// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served
// for this build): register gives a registration id made for this install and kept in the app's
// preferences, so later calls give the same id; getMessageType reads the type a received push
// intent carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        String registrationId = preferences.getString(key, null);
        if (registrationId == null) {
            registrationId = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
            if (!preferences.edit().putString(key, registrationId).commit()) {
                throw new IOException("The registration id could not be kept");
            }
        }
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
