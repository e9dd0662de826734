/*
 * Verifies a phone number with a one-time code, then marks the stored login as logged in. Tapping
 * the proceed arrow or resend checks the number, and GenerateOtpTask asks the server for a code.
 * It writes the returned token, user id, phone and code into the LOGIN_DATA session entry. A match
 * comes either from the user typing the code and tapping verify, or from a local broadcast
 * carrying SMS text. Either match sets the login flag, saves LOGIN_DATA again, and leaves for the
 * screen chosen by the intent flags read at start. The loginPojo field is the shared state that
 * every path reads and rewrites.
 */
package com.tallavio.getnowat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.FadeInAnimation;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

import java.util.Arrays;

import org.json.JSONObject;

public class MobileVerificationActivity extends AppCompatActivity {

    private static final String TAG = "MobileVerificationActivity";

    private EditText phoneNumberEditText, verifyCodeEditText;
    private ImageView proceedImageView;
    private Button verifyButton, resendCodeButton;
    private LinearLayout llVerificationLayout;
    private Context context;
    private SessionData sessionData;
    /**
     * In-memory copy of the LOGIN_DATA session entry. Both match paths compare against its OTP and
     * save it back, and GenerateOtpTask overwrites its fields after each successful request.
     */
    private LoginPojo loginPojo;
    private BroadcastReceiver smsReceiever;
    /**
     * phoneNo holds the number last read from the input field, and GenerateOtpTask later stores it
     * in the session.
     */
    private String phoneNo, tempUserId;
    /**
     * Exit targets read once from the intent extras. When more than one is true, the first in the
     * order login, address, orders decides where the user goes after a match.
     */
    private boolean isLoginClick, toAddressScreen, toMyOrderScreen;
    private RelativeLayout containerLayout;
    private Toolbar toolbar;
    private TextView title, cartNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides the screen in. The back, home and login-exit paths play the mirrored push_right
        // pair.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        setContentView(R.layout.activity_mobile_verification);

        // Set before initComponents, because initActionBar and the typeface lookup both use it.
        context = this;

        // initComponents must run before registerEvents, because the click listeners are attached
        // to views that it looks up.
        initComponents();
        registerEvents();
    }

    private void initComponents() {
        isLoginClick = getIntent().getBooleanExtra("LOGIN_CLICK", false);
        toAddressScreen = getIntent().getBooleanExtra("CHANGE_ADDRESS", false);
        toMyOrderScreen = getIntent().getBooleanExtra("MY_ORDERS", false);
        Typeface openSansReguler = Utils.getOpneSansRegular(context);

        // Runs before the title text is set further down, since the title view is only found
        // inside initActionBar.
        initActionBar();
        // The receiver is registered here during onCreate and removed in onDestroy, so it lives
        // exactly as long as the activity.
        initBroadCastReceiver();

        phoneNumberEditText = (EditText) findViewById(R.id.mobveri_phone_et);
        verifyCodeEditText = (EditText) findViewById(R.id.mobveri_code_et);
        proceedImageView = (ImageView) findViewById(R.id.mobveri_proceed_iv);
        verifyButton = (Button) findViewById(R.id.mobveri_verify_btn);
        resendCodeButton = (Button) findViewById(R.id.mobveri_resend_btn);
        llVerificationLayout = (LinearLayout) findViewById(R.id.mobveri_inputcode_ll);
        containerLayout = (RelativeLayout) findViewById(R.id.mobveri_container);

        phoneNumberEditText.setTypeface(openSansReguler);
        verifyCodeEditText.setTypeface(openSansReguler);
        verifyButton.setTypeface(openSansReguler);
        resendCodeButton.setTypeface(openSansReguler);
        ((TextView) findViewById(R.id.mobveri_head_lbl)).setTypeface(openSansReguler);
        ((TextView) findViewById(R.id.mobveri_sub_lbl)).setTypeface(openSansReguler);
        ((TextView) findViewById(R.id.mobveri_phone_lbl)).setTypeface(openSansReguler);
        ((TextView) findViewById(R.id.mobveri_code_lbl)).setTypeface(openSansReguler);
        ((TextView) findViewById(R.id.mobveri_code_lbl)).setTypeface(openSansReguler);

        sessionData = new SessionData(context);

        // The code entry and resend button stay hidden until the first OTP request starts.
        // GenerateOtpTask.onPreExecute reveals them.
        llVerificationLayout.setVisibility(View.GONE);
        resendCodeButton.setVisibility(View.GONE);

        title.setText("Mobile Verification");
        // Reads the login saved by an earlier screen. Every later read of the OTP, user id and
        // token goes through this object.
        loginPojo = new Gson().fromJson(sessionData.getObjectAsString(
                "LOGIN_DATA"), LoginPojo.class);


    }


    private void initBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("SMS_RECIEVED");

        smsReceiever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts without an OTP extra are ignored. The extra is treated as free text
                // that may contain other words and numbers.
                if (intent.hasExtra("OTP")) {
                    String otpReceived = intent.getStringExtra("OTP");

                    // Before any code has been requested, the stored OTP is empty and incoming
                    // messages are ignored. Example: for the text "Code 4821, valid 10 min" the
                    // split yields pieces including "4821" and "10". A stored OTP of 4821 matches,
                    // while 482 does not, because only whole digit runs are compared.
                    if (!Utils.isNullString(loginPojo.getOtp())) {

                        // The OTP must stand in the message as a number of its own.
                        if (Arrays.asList(otpReceived.split("\\D+")).contains(loginPojo.getOtp())) {
                            loginPojo.setIsLoggedIn(true);
                            sessionData.setObjectAsString("LOGIN_DATA", new Gson().toJson(loginPojo, LoginPojo.class));
                            // A flow started from login just closes and returns to its caller. The
                            // other branches open the next screen and finish this one, so going
                            // back does not land here again.
                            if (isLoginClick) {
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if (toAddressScreen) {
                                Intent intentStartActivity = new Intent(context, AddressListActivity.class);
                                intentStartActivity.putExtra("CHANGE_ADDRESS",true);
                                startActivity(intentStartActivity);
                                finish();
                            } else if (toMyOrderScreen) {
                                Intent intentStartActivity = new Intent(context, MyOrderActivity.class);
                                startActivity(intentStartActivity);
                                finish();
                            } else {
                                Intent intentStartActivity = new Intent(context, AddressListActivity.class);
                                startActivity(intentStartActivity);
                                finish();
                            }

                        }

                    }

                }

            }
        };

        // Registered with the app's LocalBroadcastManager, so only SmsReceiver in this app reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiever, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadCastReceiver. Without it, the receiver would
        // stay in LocalBroadcastManager still referencing this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiever);
    }

    private void registerEvents() {

        proceedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field on each tap, so an edited number is used for the new request.
                phoneNo = phoneNumberEditText.getText().toString();
                if (validatePhoneNo()) {

                    if (Utils.isNetwrokAvial(context)) {
                        // Only the proceed arrow hides the keyboard. Resend leaves it as it is.
                        hideKeyboard();
                        new GenerateOtpTask(phoneNo).execute();
                    } else {
                        Utils.showLongToast(context, getResources().getString(R.string.error_internet));
                    }

                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Apart from success there are three outcomes, each showing a toast and keeping
                // the user here: empty input, no OTP stored yet, or a mismatch.
                if (!Utils.isNullString(verifyCodeEditText.getText().toString())) {

                    String otpEntered = verifyCodeEditText.getText().toString();

                    if (!Utils.isNullString(loginPojo.getOtp())) {

                        // Requires an exact string match, unlike the SMS path. A typed " 4821"
                        // with a leading space does not equal a stored 4821.
                        if (otpEntered.equals(loginPojo.getOtp())) {
                            loginPojo.setIsLoggedIn(true);
                            sessionData.setObjectAsString("LOGIN_DATA", new Gson().toJson(loginPojo, LoginPojo.class));
                            // Uses the same exit order as the SMS receiver: login first, then
                            // address, then orders, then the default address list.
                            if (isLoginClick) {
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if (toAddressScreen) {
                                Intent intentStartActivity = new Intent(context, AddressListActivity.class);
                                intentStartActivity.putExtra("CHANGE_ADDRESS",true);
                                startActivity(intentStartActivity);
                                finish();
                            } else if (toMyOrderScreen) {
                                Intent intentStartActivity = new Intent(context, MyOrderActivity.class);
                                startActivity(intentStartActivity);
                                finish();
                            } else {
                                Intent intentStartActivity = new Intent(context, AddressListActivity.class);
                                startActivity(intentStartActivity);
                                finish();
                            }
                        } else {
                            Utils.showLongToast(context, "Please enter correct OTP");
                        }

                    } else {
                        Utils.showLongToast(context, "Cannot verify please resend OTP");
                    }

                } else {
                    Utils.showLongToast(context, "Please enter otp");
                }

            }
        });

        resendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNo = phoneNumberEditText.getText().toString();
                if (validatePhoneNo()) {

                    if (Utils.isNetwrokAvial(context)) {
                        // Sends the same request as the proceed arrow for the number now in the
                        // field. A successful reply replaces the stored OTP, so an earlier code
                        // stops matching.
                        new GenerateOtpTask(phoneNo).execute();
                    } else {
                        Utils.showLongToast(context, "Please check your internet connection");
                    }

                }
            }
        });

    }

    /**
     * Checks only emptiness and a length of exactly 10 characters. "9876543210" passes, while
     * "+919876543210" (13 characters) fails. On failure it shows a toast, moves focus to the phone
     * field and returns false.
     */
    private boolean validatePhoneNo() {
        boolean isValideFileld = false;

        if (Utils.isNullString(phoneNo)) {
            Utils.showLongToast(context, "Please enter contact number");
            phoneNumberEditText.requestFocus();
        } else if (phoneNo.length() != 10) {
            Utils.showLongToast(context, "Please enter valid contact number");
            phoneNumberEditText.requestFocus();
        } else {
            isValideFileld = true;
        }

        return isValideFileld;
    }

    /**
     * Requests a new OTP for mobileNo. On a success reply it stores the server's token, user id
     * and code in loginPojo and the session. Results reach the UI only through the two flags that
     * onPostExecute reads.
     */
    private class GenerateOtpTask extends AsyncTask<Void, Void, Void> {

        private SyncServer syncServer;
        /**
         * isError marks an exception, such as a network, JSON parsing or missing-key failure.
         * isSaved marks a success reply that was stored. If neither is set, the server answered
         * with a type other than success.
         */
        private boolean isError, isSaved;
        private String result, mobileNo;
        private JSONObject jsonObject;

        public GenerateOtpTask(String mobileNo) {
            this.mobileNo = mobileNo;
            syncServer = new SyncServer(context);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Sends the user id currently held in loginPojo. The reply's user_id then replaces
                // it.
                result = syncServer.generateOtp(loginPojo.getUserId(), mobileNo);
                jsonObject = new JSONObject(result);
                if (jsonObject.getString("type").equals("success")) {
                    isError = false;
                    isSaved = true;

                    // The data value is read as a string and parsed again into its own object
                    // before its fields are taken out.
                    jsonObject = new JSONObject(jsonObject.getString("data"));
                    loginPojo.setAppToken(jsonObject.getString("app-token"));
                    loginPojo.setUserId(jsonObject.getString("user_id"));
                    // Stores the activity's phoneNo, which the click handler set from the same
                    // field just before starting this task.
                    loginPojo.setPhone(phoneNo);
                    loginPojo.setOtp(jsonObject.getString("otp"));
                    // A fresh code always clears the login flag, so the user stays logged out
                    // until the new code matches.
                    loginPojo.setIsLoggedIn(false);
                    sessionData.setObjectAsString("LOGIN_DATA", new Gson().toJson(loginPojo, LoginPojo.class));

                } else {
                    isSaved = false;
                    isError = false;
                }

            } catch (Exception e) {
                isSaved = false;
                isError = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A success reply shows nothing here. The user continues by entering the code or by
            // the SMS broadcast.
            if (isError) {
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
            } else {

                if (!isSaved) {
                    Utils.showLongToast(context, "Problem in receiving otp please click on resend button");
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The code field and resend button are revealed before the reply arrives, so they
            // appear even when the request then fails.
            llVerificationLayout.setVisibility(View.VISIBLE);
            resendCodeButton.setVisibility(View.VISIBLE);

            // Both views fade in over 700 ms, and their end listeners take no action.
            new FadeInAnimation(llVerificationLayout).setDuration(700L).setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                }
            }).animate();

            new FadeInAnimation(resendCodeButton).setDuration(700L).setListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                }
            }).animate();

        }
    }


    /**
     * Hides the cart and search icons of the shared toolbar layout and shows the back arrow.
     * Tapping that arrow reaches onOptionsItemSelected as android.R.id.home.
     */
    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        ImageView imgCart = (ImageView) findViewById(R.id.toolbar_cart);
        ImageView imgSearch = (ImageView) findViewById(R.id.toolbar_search);
        RelativeLayout cartLayout = (RelativeLayout) findViewById(R.id.toolbar_cart_rl);
        cartLayout.setVisibility(View.GONE);
        imgSearch.setVisibility(View.GONE);
        cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);
        cartNumber.setText("199");
        title.setTypeface(Utils.getOpneSansRegular(context));
        // Clears the default activity title so only the custom title TextView shows text.
        setTitle("");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * Hides the keyboard using the focused view's window token. With no focused view there is
     * nothing to hide.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
