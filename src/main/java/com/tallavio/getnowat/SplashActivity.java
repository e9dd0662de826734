package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tallavio.getnowat.gcm.StoreGcmOnServerIntentService;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

/**
 * Launcher. Restores the cart count and total from the cart database, gets a push registration id
 * when the session holds none for this app version and hands it to StoreGcmOnServerIntentService
 * (which stores LOGIN_DATA with the guest user id), reads the server's version into
 * ApplicationClass, and opens HomeActivity once LOGIN_DATA is in the session.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    private Context context;
    private SessionData sessionData;
    private ApplicationClass applicationClass;
    /**
     * StoreGcmOnServerIntentService stores LOGIN_DATA in the session's preferences file
     * ("GetNowClient", see SessionData); Home opens as soon as it is there. Kept in a field because
     * SharedPreferences holds its listeners weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener loginListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            openHomeWhenLoggedIn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        sessionData = new SessionData(context);
        applicationClass = (ApplicationClass) getApplicationContext();
        DBHelper dbHelper = new DBHelper(context);
        applicationClass.setCartCount(dbHelper.getCartCount());
        applicationClass.setCartTotal(dbHelper.getCartTotal());
        if (Utils.isNetwrokAvial(context)) {
            new StartTask().execute();
        } else {
            showMessage(R.string.error_internet);
        }
    }

    private void showMessage(int message) {
        findViewById(R.id.splash_pb).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.splash_txt)).setText(message);
    }

    private void openHomeWhenLoggedIn() {
        if (sessionData.isPresent(Utils.LOGIN_DATA) && !isFinishing()) {
            startActivity(new Intent(context, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSharedPreferences("GetNowClient", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(loginListener);
    }

    private class StartTask extends AsyncTask<Void, Void, Void> {
        private String regId;
        private boolean isError;

        @Override
        protected Void doInBackground(Void... params) {
            // The service stores the registration id together with the app version it was got for.
            if (!sessionData.isPresent(Utils.GOOGLE_PLAY_REG_ID)
                    || sessionData.getObjectAsInteger(Utils.APP_VERSION) != Utils.getAppVersion(context)) {
                try {
                    regId = GoogleCloudMessaging.getInstance(context).register(Utils.GOOGLE_PROJ_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                    isError = true;
                }
            }
            try {
                JSONObject jsonObject = new JSONObject(new SyncServer(context).forceUpdate());
                if (jsonObject.getString("type").equals("success")) {
                    applicationClass.setVersionCode(jsonObject.getJSONObject("data").getString("version"));
                }
            } catch (Exception e) {
                // Home shows its own retry panel when the server cannot be reached.
                Log.e(TAG, "force update: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isError) {
                showMessage(R.string.error_wrong);
                return;
            }
            if (regId != null) {
                Intent intent = new Intent(context, StoreGcmOnServerIntentService.class);
                intent.putExtra(Utils.GOOGLE_PLAY_REG_ID, regId);
                startService(intent);
            }
            getSharedPreferences("GetNowClient", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(loginListener);
            openHomeWhenLoggedIn();
        }
    }
}
