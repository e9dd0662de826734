package com.tallavio.getnowat.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * Receives the system's incoming-SMS broadcast and hands the message text on as the broadcast
 * "SMS_RECIEVED" with the text under "OTP", which MobileVerificationActivity registers for and
 * checks for the OTP the server gave.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // A long SMS arrives in parts, one message each; the text is all of them in order.
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                text.append(message.getMessageBody());
            }
        }
        if (text.length() == 0) {
            Log.d(TAG, "SMS without text");
            return;
        }
        // The screen registers its receiver with LocalBroadcastManager, so the text stays inside
        // this app.
        Intent otpIntent = new Intent("SMS_RECIEVED");
        otpIntent.putExtra("OTP", text.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
    }
}
