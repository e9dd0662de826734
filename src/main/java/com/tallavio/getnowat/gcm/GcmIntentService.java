/*
 * Handles GCM messages that GcmBroadcastReceiver hands over. onHandleIntent sorts each message by
 * GCM type, and for a regular message it waits through a fixed delay before passing the "Notice"
 * extra to sendNotification. sendNotification parses that text as JSON and switches on its "type".
 * It shows an update notification when the advertised version is newer, shows and records greeting
 * or coupon messages, or saves feedback details in session data. The wake lock held for the intent
 * is released after handling, whether or not the extras were empty.
 */
package com.tallavio.getnowat.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tallavio.getnowat.NotificationActivity;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.FeedbackPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "GcmIntentService";
    NotificationCompat.Builder builder;

    /**
     * Returns the installed package's versionCode, which sendNotification compares with the pushed
     * "updateversion".
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Looked up again each time a notification is built, so it is only valid after one of the send
     * methods has run.
     */
    private NotificationManager mNotificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message
             * types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // The send-error and deleted texts start with a plain prefix rather than JSON, and
                // sendNotification only acts on text that parses as a JSON object.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    Log.i(TAG,
                            "Working... " + (i + 1) + "/5 @ "
                                    + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Only payloads with a "Notice" key produce anything, and its value must be JSON
                // text with a "type" field.
                if (extras.containsKey("Notice")) {
                    sendNotification(extras.getString("Notice"));
                    Log.i(TAG, "Received: " + extras.toString());
                }
            }
        }

        // Releases the wake lock held for this intent by the wakeful receiver. It sits outside the
        // extras check so that empty messages release it too.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Any missing key throws JSONException, which is printed, and nothing further happens for that
     * message. An unrecognised type is silently ignored. For example,
     * {"type":"AppUpdate","updateversion":"12"} with installed versionCode 10 posts the update
     * notification, while an installed versionCode of 12 or higher posts nothing.
     */
    private void sendNotification(String msg) {
        Log.i(TAG, "Received: " + msg);

        try {
            JSONObject data = new JSONObject(msg);

            String type = data.getString("type");
            if (type.equals("AppUpdate")) {
                int ver = Integer.parseInt(data.getString("updateversion"));
                if (ver > getAppVersion(getApplicationContext())) {
                    sendUpdateNotification();
                }
            } else if (type.equals("GreeetingMsg")) {
                String title = data.getString("msgtitle");
                String msgd = data.getString("msgdetail");
                // A greeting shares the coupon path but stores an empty coupon code.
                sendMessageNotification(title, msgd, "");
            } else if (type.equals("Coupon")) {
                String title = data.getString("msgtitle");
                String msgd = data.getString("msgdetail");
                String couponCode = data.getString("couponcode");
                sendMessageNotification(title, msgd, couponCode);
            } else if (type.equals("Feedback")) {
                // A feedback message shows no notification. It only saves the order details as
                // JSON under "FEEDBACK_POJO", replacing any earlier value.
                SessionData sessionData = new SessionData(this);
                String ordNumber = data.getString("order_number");
                String ordID = data.getString("order_id");
                String creted = data.getString("created");
                String delivered = data.getString("delivered");
                FeedbackPojo feedbackPojo = new FeedbackPojo(ordID, ordNumber, creted, delivered);
                sessionData.setObjectAsString("FEEDBACK_POJO",
                        new Gson().toJson(feedbackPojo, FeedbackPojo.class));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    public void sendMessageNotification(String title, String msg, String coupon) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent1 = new Intent(this, NotificationActivity.class);
        intent1.putExtra("KEY_FROM", "noti");
        // Request code 0 and no flags mean an existing matching PendingIntent is reused as it is.
        // That has no visible effect here because the only extra never changes.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent1, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher).setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setSound(
                        Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true).setContentText(msg);

        Date dNow = new Date();

        // Gives a 12-hour time with an AM/PM marker. The trailing space in the pattern is kept in
        // the stored string.
        SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a ");

        DBHelper db = new DBHelper(this);
        // The row is written before notify and the broadcast, so anything they trigger finds the
        // message in the database.
        db.insertMessage(title, msg, coupon, ft.format(dNow));
        mBuilder.setContentIntent(contentIntent);
        // Fixed id 201 makes each new message replace the previous one, while staying separate
        // from the update notification's id 101.
        mNotificationManager.notify(201, mBuilder.build());
        Intent intent = new Intent("NOTIFICATION");
        intent.putExtra("NEW_NOTIFICATION", true);
        sendBroadcast(intent);

    }

    @SuppressWarnings("deprecation")
    public void sendUpdateNotification() {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getPackageName())), 0);

        String title = "QuickShop.example";
        String text = "New Update Available";
        String infoText = "To get new features you should update QuickShop.example App now.";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("QuickShop.example Update Available")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSound(
                        Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true).setContentText(infoText);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(101, mBuilder.build());

    }

}
