/*
 * Sends a GCM registration id, taken from the "GOOGLE_PLAY_REG_ID" extra, to the server together
 * with the device id. onHandleIntent sets the shared context and sessionData fields and then
 * starts the inner PostGcmOnServer task, which reads those fields. If the server answers with type
 * "success", the task saves a not-logged-in LoginPojo carrying the returned user_id, the
 * registration id and the app version in session data. onPostExecute shows an error toast only
 * when an exception occurred.
 */
package com.tallavio.getnowat.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.tallavio.getnowat.ApplicationClass;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;

import org.json.JSONObject;

public class StoreGcmOnServerIntentService extends IntentService {

    private static final String TAG = "store-gcm-intent-service";
    /**
     * Set in onHandleIntent and read by the inner task's constructor, so the task must be created
     * after that assignment.
     */
    private Context context;
    private ApplicationClass applicationClass;
    private SessionData sessionData;

    public StoreGcmOnServerIntentService() {
        super("store-gcm-intent-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // init
        context = this;
        applicationClass = (ApplicationClass) getApplicationContext();
        sessionData = new SessionData(this);

        String gmcRegId = intent.getStringExtra("GOOGLE_PLAY_REG_ID");

        // With no id, nothing is posted and no session data changes.
        if (gmcRegId == null) {
            Log.e(TAG, "No Registration Id Received");
        } else {
            PostGcmOnServer postGcmOnServer = new PostGcmOnServer(gmcRegId);
            // onHandleIntent returns right after execute, so the network call and the session
            // writes run on the AsyncTask's background thread, not on the IntentService worker
            // thread.
            postGcmOnServer.execute();
        }
    }


    private void deliverResultToReceiver() {
        Intent intent = new Intent("LOCATION");
        intent.putExtra("LOCATION_DATA_EXTRA", true);
        sendBroadcast(intent);
    }

    /**
     * isError marks any exception. isSaved marks a "success" reply. A reply with another type
     * leaves both false and stores nothing.
     */
    private class PostGcmOnServer extends AsyncTask<Void, Void, Void> {

        private JSONObject jsonObject;
        private LoginPojo loginPojo;
        private boolean isError;
        private boolean isSaved;
        private String gcmId;
        private SyncServer syncServer;
        private String result;

        public PostGcmOnServer(String gcmId) {
            this.gcmId = gcmId;
            this.syncServer = new SyncServer(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                result = syncServer.postGcmIdOnServer(gcmId, Utils.getDeviceId(context));
                // A reply with no "type" key, or one that is not JSON at all, throws here or on
                // the next line and is handled as an error.
                jsonObject = new JSONObject(result);

                if (jsonObject.getString("type").equals("success")) {

                    isSaved = true;
                    isError = false;

                    loginPojo = new LoginPojo();
                    // getString on "data" returns the text of a nested object or a plain string,
                    // and that text is parsed again. For example,
                    // {"type":"success","data":{"user_id":"42"}} gives userId "42".
                    jsonObject = new JSONObject(jsonObject.getString("data"));
                    loginPojo.setUserId(jsonObject.getString("user_id"));
                    loginPojo.setIsLoggedIn(false);
                    sessionData.setObjectAsString("LOGIN_DATA", new Gson().toJson(loginPojo, LoginPojo.class));

                    // setting the gcm id and app version in session
                    sessionData.setObjectAsString("GOOGLE_PLAY_REG_ID", gcmId);
                    // The registration id and the app version are stored only after the login
                    // data, and only on success.
                    sessionData.setObjectAsInteger("APP_VERSION", Utils.getAppVersion(context));

                } else {

                    isError = false;
                    isSaved = false;
                }

            } catch (
                    Exception e
                    )

            {
                e.printStackTrace();
                // Any failure, whether network, parsing or a missing key, sets the error flag that
                // onPostExecute turns into a toast.
                isError = true;
                isSaved = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A non-success reply without an exception produces neither a toast nor a log entry.
            if (isError) {
                Utils.showLongToast(StoreGcmOnServerIntentService.this, StoreGcmOnServerIntentService.this.getResources().getString(R.string.error_wrong));
            } else if (isSaved) {
                Log.d(TAG, "GCM Stored On Server");
            }

        }
    }
}
