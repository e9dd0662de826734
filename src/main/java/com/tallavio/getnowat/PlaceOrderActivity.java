/*
 * Drives the checkout screen through two background tasks that share this activity's fields.
 * onCreate sets up the toolbar, then the views and data, then the click handlers; the second step
 * needs the title view from the first, and the third needs the buttons from the second.
 * ApplyCouponTask stores an accepted coupon in couponPojo, and PlaceOrderTask later reads it to
 * send the coupon code. Cart state lives in two places, the DBHelper table and the count and total
 * in ApplicationClass. Both tasks turn any exception into an isError flag that they report on the
 * UI thread.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallavio.getnowat.model.CouponPojo;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.model.UserDetailPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checkout. Shows the address chosen in AddressListActivity (extra USER_ADDRESS) with the cart's
 * item count and total from ApplicationClass, applies a coupon (coupon_details) and places the
 * order (place_order). On success the order number is shown and the cart is emptied.
 */
public class PlaceOrderActivity extends AppCompatActivity {
    private static final String TAG = "PlaceOrderActivity";
    private Context context;
    private Toolbar toolbar;
    private TextView title;
    private ApplicationClass applicationClass;
    private SessionData sessionData;
    private DBHelper dbHelper;
    /**
     * Parsed from the session in initComponents; its user id and app token go with both server
     * requests.
     */
    private LoginPojo loginPojo;
    /**
     * Read from the starting intent; the intent must carry USER_ADDRESS, or building the name and
     * address text fails.
     */
    private UserDetailPojo userDetailPojo;
    /**
     * The coupon the server accepted last; null while none is applied.
     */
    private CouponPojo couponPojo;
    /**
     * Used only by ApplyCouponTask; order placement shows the loading panel instead.
     */
    private MaterialDialog progressMaterialDialog;
    private ScrollView containerLayout;
    private LinearLayout llLoadingPanel, llOrderPlaced, llCoupon;
    private TextView nameTextView, addressTextView, phoneTextView, itemsTextView, totalTextView;
    private TextView discountTextView, payableTextView, orderNoTextView;
    private EditText couponEditText;
    private Button applyButton, placeOrderButton, homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_place_order);
        context = this;
        initActionBar();
        initComponents();
        registerEvents();
    }

    private void initComponents() {
        Typeface openSans = Utils.getOpneSansRegular(context);
        applicationClass = (ApplicationClass) getApplicationContext();
        sessionData = new SessionData(context);
        dbHelper = new DBHelper(context);
        // The session's LOGIN_DATA string is turned back into a LoginPojo with Gson; each task
        // relies on it being present.
        loginPojo = new Gson().fromJson(sessionData.getObjectAsString(Utils.LOGIN_DATA), LoginPojo.class);
        userDetailPojo = (UserDetailPojo) getIntent().getSerializableExtra(Utils.USER_ADDRESS);

        containerLayout = (ScrollView) findViewById(R.id.place_order_container);
        llLoadingPanel = (LinearLayout) findViewById(R.id.place_order_loadingPanel);
        llOrderPlaced = (LinearLayout) findViewById(R.id.place_order_done_ll);
        llCoupon = (LinearLayout) findViewById(R.id.place_order_coupon_ll);
        nameTextView = (TextView) findViewById(R.id.place_order_name_txt);
        addressTextView = (TextView) findViewById(R.id.place_order_address_txt);
        phoneTextView = (TextView) findViewById(R.id.place_order_phone_txt);
        itemsTextView = (TextView) findViewById(R.id.place_order_items_txt);
        totalTextView = (TextView) findViewById(R.id.place_order_total_txt);
        discountTextView = (TextView) findViewById(R.id.place_order_discount_txt);
        payableTextView = (TextView) findViewById(R.id.place_order_payable_txt);
        orderNoTextView = (TextView) findViewById(R.id.place_order_orderno_txt);
        couponEditText = (EditText) findViewById(R.id.place_order_coupon_et);
        applyButton = (Button) findViewById(R.id.place_order_apply_btn);
        placeOrderButton = (Button) findViewById(R.id.place_order_btn);
        homeButton = (Button) findViewById(R.id.place_order_home_btn);

        // Every listed view is cast to TextView, so each id must name a TextView or a subclass,
        // such as the EditText, or the cast throws ClassCastException.
        int[] textIds = {R.id.place_order_address_lbl, R.id.place_order_items_lbl, R.id.place_order_total_lbl,
                R.id.place_order_discount_lbl, R.id.place_order_payable_lbl, R.id.place_order_orderno_lbl,
                R.id.place_order_name_txt, R.id.place_order_address_txt, R.id.place_order_phone_txt,
                R.id.place_order_items_txt, R.id.place_order_total_txt, R.id.place_order_discount_txt,
                R.id.place_order_payable_txt, R.id.place_order_orderno_txt, R.id.place_order_coupon_et,
                R.id.place_order_apply_btn, R.id.place_order_btn, R.id.place_order_home_btn};
        for (int id : textIds) {
            ((TextView) findViewById(id)).setTypeface(openSans);
        }

        nameTextView.setText(userDetailPojo.getFirst_name() + " " + userDetailPojo.getLast_name());
        addressTextView.setText(userDetailPojo.getShipping_address() + "," + userDetailPojo.getShipping_city()
                + "," + userDetailPojo.getShipping_postal_code());
        phoneTextView.setText(getPhone());
        // Appending "" makes a String, so setText never takes the count for a string resource id.
        itemsTextView.setText(applicationClass.getCartCount() + "");
        totalTextView.setText("₹ " + applicationClass.getCartTotal());
        // The discount and payable rows stay hidden until the server accepts a coupon.
        llCoupon.setVisibility(View.GONE);
        title.setText("Place Order");
    }

    /**
     * The address form keeps no phone number, so the number verified at login stands in for it.
     */
    private String getPhone() {
        return (String) Utils.NVL(userDetailPojo.getShipping_phone(), Utils.NVL(loginPojo.getPhone(), ""));
    }

    private void registerEvents() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that spaces around the typed code are not sent, and so that a field
                // holding only spaces is treated as empty.
                String code = couponEditText.getText().toString().trim();
                if (Utils.isNullString(code)) {
                    Utils.showLongToast(context, "Please enter coupon code");
                    couponEditText.requestFocus();
                } else if (Utils.isNetwrokAvial(context)) {
                    // The code is captured when the button is clicked; editing the field while the
                    // request runs does not change what is sent.
                    new ApplyCouponTask(code).execute();
                } else {
                    Utils.showLongToast(context, getResources().getString(R.string.error_internet));
                }
            }
        });

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty cart is refused before the network check, so no request is made for it.
                if (applicationClass.getCartCount() == 0) {
                    Utils.showLongToast(context, "Please add item on cart");
                } else if (Utils.isNetwrokAvial(context)) {
                    new PlaceOrderTask().execute();
                } else {
                    Utils.showLongToast(context, getResources().getString(R.string.error_internet));
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, HomeActivity.class);
                // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
                // screens above it, this one included, are removed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Hides the loading panel as well as the form, since PlaceOrderTask showed it before the
     * request.
     */
    private void showOrderPlaced(String orderNumber) {
        orderNoTextView.setText(orderNumber);
        containerLayout.setVisibility(View.GONE);
        llLoadingPanel.setVisibility(View.GONE);
        llOrderPlaced.setVisibility(View.VISIBLE);
    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    private void buildProgressDialog() {
        // Not cancelable, so the user cannot dismiss it while the request runs; ApplyCouponTask's
        // onPostExecute is what closes it.
        progressMaterialDialog = new MaterialDialog.Builder(this)
                .content("Please wait")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Asks the server for the coupon. The server gives a flat discount; the cart total and the
     * payable amount (never below 0) are filled in here. A refused code drops the coupon applied
     * before it.
     */
    private class ApplyCouponTask extends AsyncTask<Void, Void, Void> {
        private SyncServer syncServer = new SyncServer(context);
        private String code, message;
        private CouponPojo coupon;
        private boolean isError;

        public ApplyCouponTask(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            buildProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The reply must be JSON with a "type" field; a missing field or unparsable text
                // throws, and that sets isError.
                JSONObject jsonObject = new JSONObject(syncServer.postCouponCode(loginPojo.getUserId(), loginPojo.getAppToken(), code));
                if (jsonObject.getString("type").equals("success")) {
                    coupon = new Gson().fromJson(jsonObject.getString("data"), CouponPojo.class);
                    // The total and payable amounts are worked out here on the client. With a
                    // total of 500 and a discount of "50", the payable is 450. With a discount of
                    // "600", the payable is max(0, -100), which is 0.
                    double total = applicationClass.getCartTotal();
                    // A discount_amount that is not a number makes parseDouble throw, and then the
                    // coupon counts as an error rather than as refused.
                    double payable = Math.max(0, total - Double.parseDouble(coupon.getDiscount_amount()));
                    coupon.setTotal_cart_amount(String.valueOf(total));
                    coupon.setTotal_payable_amount(String.valueOf(payable));
                } else {
                    message = jsonObject.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressMaterialDialog.dismiss();
            // Returning here leaves couponPojo as it was, so a failed request does not remove a
            // coupon that was already applied.
            if (isError) {
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
                return;
            }
            couponPojo = coupon;
            if (couponPojo != null) {
                discountTextView.setText("₹ " + couponPojo.getDiscount_amount());
                payableTextView.setText("₹ " + couponPojo.getTotal_payable_amount());
                llCoupon.setVisibility(View.VISIBLE);
            } else {
                // The panel is hidden so that the screen matches the coupon being cleared on the
                // line above.
                llCoupon.setVisibility(View.GONE);
                // The server's own text explains the refusal; a reply with neither "data" nor
                // "message" throws instead and shows the generic error.
                Utils.showLongToast(context, message);
            }
        }
    }

    /**
     * Sends the address, the cart lines and the applied coupon code. Only a reply with an order
     * number empties the cart; any failure leaves it as it was.
     */
    private class PlaceOrderTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each task builds its own SyncServer with the activity context.
         */
        private SyncServer syncServer = new SyncServer(context);
        private String orderNumber, message;
        private boolean isError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding the form during the request also hides the place-order button, so it cannot
            // be pressed a second time.
            containerLayout.setVisibility(View.GONE);
            llLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Map<String, String> map = new HashMap<>();
                // Each address field is passed through Utils.NVL with "" as its fallback before
                // being cast to String.
                map.put("first_name", (String) Utils.NVL(userDetailPojo.getFirst_name(), ""));
                map.put("last_name", (String) Utils.NVL(userDetailPojo.getLast_name(), ""));
                map.put("email_id", (String) Utils.NVL(userDetailPojo.getEmail_id(), ""));
                map.put("shipping_address", (String) Utils.NVL(userDetailPojo.getShipping_address(), ""));
                map.put("shipping_landmark", (String) Utils.NVL(userDetailPojo.getShipping_landmark(), ""));
                map.put("shipping_city", (String) Utils.NVL(userDetailPojo.getShipping_city(), ""));
                map.put("shipping_postal_code", (String) Utils.NVL(userDetailPojo.getShipping_postal_code(), ""));
                map.put("shipping_phone", getPhone());
                // The cart lines go as JSON text read from the cart table at this moment, not from
                // what the screen shows.
                map.put("products", dbHelper.getJsonCartProduct().toString());
                // couponPojo was set on the UI thread by ApplyCouponTask; an empty string is sent
                // when no coupon is applied.
                map.put("coupon_code", couponPojo == null ? "" : couponPojo.getCouponcode());
                // The cart total before any discount is sent; the payable amount worked out for
                // the coupon is not sent.
                map.put("total_amount", String.valueOf(applicationClass.getCartTotal()));

                JSONObject jsonObject = new JSONObject(syncServer.placeOrder(loginPojo.getUserId(), loginPojo.getAppToken(), map));
                if (jsonObject.getString("type").equals("success")) {
                    // The order number is read from the nested "data" object; if it is missing,
                    // the request ends up on the error path.
                    orderNumber = jsonObject.getJSONObject("data").getString("order_no");
                } else {
                    message = jsonObject.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            llLoadingPanel.setVisibility(View.GONE);
            if (!Utils.isNullString(orderNumber)) {
                // The cart table and the in-memory count and total in ApplicationClass are
                // separate, so all three are reset together.
                dbHelper.clearCart();
                applicationClass.setCartCount(0);
                applicationClass.setCartTotal(0.0);
                showOrderPlaced(orderNumber);
            } else {
                containerLayout.setVisibility(View.VISIBLE);
                // An exception takes priority over the server's message; when the server refused
                // the order, its message is shown.
                Utils.showLongToast(context, isError ? getResources().getString(R.string.error_wrong) : message);
            }
        }
    }
}
