/*
 * Shows the cart rows stored in the local database as a list, with a bottom bar giving the item
 * count and total taken from ApplicationClass. onCreate sets the context, then initComponents
 * (which runs initActionBar first), then regsiterEvents. onResume reloads the cart rows and the
 * saved login data, so changes made on other screens appear when the user returns. Tapping the
 * bottom bar goes to the address list when the saved login says the user is logged in, and
 * otherwise to mobile verification. Both routes need a nonzero shared cart count.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallavio.getnowat.adapter.CartAdapter;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {
    private ApplicationClass applicationClass;
    private SessionData sessionData;
    private DBHelper dbHelper;
    private LoginPojo loginPojo;
    private String TAG = "CartActivity";
    private Context context;
    private MaterialDialog progressMaterialDialog;
    private LinearLayout llNoData, llLoadingPanel, llNoInternet;
    private RelativeLayout cartContainer;
    private Toolbar toolbar;
    private TextView title;
    private ImageView searchImageView;
    private ImageView cartImageView;
    private TextView cartNumber;
    private TextView snackBarcartNumber;
    private TextView snackBarTotal;
    private RecyclerView productRecyclerView;
    private LinearLayoutManager layoutManager;
    private CartAdapter cartAdapter;
    private List<ProductDetailPojo> lstProductDetailPojos;
    private Button startShopButton;
    private View llSnackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_cart);
        // Must be set before initComponents, because the typeface lookup and the SessionData and
        // DBHelper constructors all receive it.
        context = this;
        initComponents();
        regsiterEvents();

    }

    private void regsiterEvents() {


        llSnackBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the shared count, not the size of the list shown, so the two must
                // be kept in step by whatever code edits the cart.
                if (applicationClass.getCartCount() != 0) {

                    // loginPojo is parsed in initComponents and again on every onResume, so a
                    // login finished on another screen is seen here.
                    if (loginPojo.isLoggedIn()) {
                        Intent intent = new Intent(context, AddressListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, MobileVerificationActivity.class);
                        startActivity(intent);
                    }


                } else {
                    Utils.showLongToast(context, "Please add item on cart");
                }

            }
        });

        startShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, HomeActivity.class);
                // Clears any activities above an existing HomeActivity in the task, so the user
                // does not go back into the cart screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // The cart screen finishes before the slide-right animation is set, which matches
                // the back transition.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }


    private void initComponents() {
        // Runs first because setCartCount and the title text below use views that this method
        // looks up.
        initActionBar();
        applicationClass = (ApplicationClass) getApplicationContext();
        sessionData = new SessionData(context);
        dbHelper = new DBHelper(context);

        productRecyclerView = (RecyclerView) findViewById(R.id.cart_act_rv);
        llNoData = (LinearLayout) findViewById(R.id.cart_act_no_data);
        llNoInternet = (LinearLayout) findViewById(R.id.cart_act_no_internet);
        llLoadingPanel = (LinearLayout) findViewById(R.id.cart_act_loadingPanel);
        llSnackBar = findViewById(R.id.cart_act_snack);
        snackBarTotal = (TextView) findViewById(R.id.snack_bar_cart_total);
        snackBarcartNumber = (TextView) findViewById(R.id.snack_bar_cart_number);
        cartContainer = (RelativeLayout) findViewById(R.id.cart_act_container);
        startShopButton = (Button) findViewById(R.id.cart_act_startshop_btn);
        layoutManager = new LinearLayoutManager(context);
        productRecyclerView.setLayoutManager(layoutManager);
        lstProductDetailPojos = new ArrayList<>();
        // Replaces the empty list made on the line above with the rows read from the database.
        lstProductDetailPojos = dbHelper.getCartProduct();
        cartAdapter = new CartAdapter(context, lstProductDetailPojos);
        productRecyclerView.setAdapter(cartAdapter);
        // An empty cart shows the no-data panel. A non-empty cart shows the list only when a
        // network is available, and the no-internet panel otherwise.
        if (lstProductDetailPojos.isEmpty()) {
            cartContainer.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        } else {
            if (Utils.isNetwrokAvial(context)) {
                cartContainer.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
            } else {
                cartContainer.setVisibility(View.GONE);
                llNoInternet.setVisibility(View.VISIBLE);
            }

        }
        setCartCount(applicationClass.getCartCount());
        setSnackBarTotal(applicationClass.getCartTotal());
        // Parsed after the views are set up. The bottom-bar click listener reads this field.
        loginPojo = new Gson().fromJson(sessionData.getObjectAsString("LOGIN_DATA"), LoginPojo.class);

        title.setText("Checkout");
    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        cartImageView = (ImageView) findViewById(R.id.toolbar_cart);
        searchImageView = (ImageView) findViewById(R.id.toolbar_search);
        RelativeLayout cartLayout = (RelativeLayout) findViewById(R.id.toolbar_cart_rl);
        // The toolbar cart icon and search icon are hidden on this screen, and the count is shown
        // in the bottom bar.
        cartLayout.setVisibility(View.GONE);

        searchImageView.setVisibility(View.GONE);

        cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);
        cartNumber.setText("199");

        title.setTypeface(Utils.getOpneSansRegular(context));
        // Blanks the default title so that only the custom toolbar TextView shows text.
        setTitle("");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow finishes the activity with the same slide-right animation as the back
            // button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void setSnackBarTotal(double count) {
        // Uses Java's double-to-string form, so 249.5 shows as "₹ 249.5" and 250 shows as "₹
        // 250.0".
        snackBarTotal.setText("₹ " + count);
    }

    public void setCartCount(int count) {
        // A count of 0 hides both badges instead of showing "0".
        if (count != 0) {
            cartNumber.setText(count + "");
            snackBarcartNumber.setText(count + "");
            cartNumber.setVisibility(View.VISIBLE);
            snackBarcartNumber.setVisibility(View.VISIBLE);
        } else {
            cartNumber.setVisibility(View.GONE);
            snackBarcartNumber.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated so that session values written by other screens since the last resume are read
        // again.
        sessionData = new SessionData(context);
        loginPojo = new Gson().fromJson(sessionData.getObjectAsString("LOGIN_DATA"), LoginPojo.class);
        // A new adapter is built from a fresh query, so rows removed elsewhere disappear from the
        // list.
        if (!Utils.isNull(dbHelper)) {
            lstProductDetailPojos = dbHelper.getCartProduct();
            cartAdapter = new CartAdapter(context, lstProductDetailPojos);
            productRecyclerView.setAdapter(cartAdapter);
            // Only the empty case changes panel visibility here; a non-empty cart keeps the panels
            // set earlier.
            if (lstProductDetailPojos.isEmpty()) {
                cartContainer.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            }
        }
        // The count and the snack bar total are refreshed on resume, as in initComponents.
        if (!Utils.isNull(applicationClass)) {
            setCartCount(applicationClass.getCartCount());
            setSnackBarTotal(applicationClass.getCartTotal());
        }
    }

    private void buildProgressDialog() {
        // The dialog cannot be cancelled by the user; it stays until onPostExecute dismisses it.
        progressMaterialDialog = new MaterialDialog.Builder(this)
                .content("Please wait")
                .progress(true, 0)
                .cancelable(false)
                .show();

    }

    /**
     * Sends the current cart list to the server through SyncServer on a background thread.
     * onPreExecute hides all three panels and shows the blocking dialog on the main thread.
     * onPostExecute closes the dialog, and progressMaterialDialog must already exist by then
     * because onPreExecute runs first.
     */
    private class GetUpdatedProductDetail extends AsyncTask<Void, Void, Void> {
        private JSONObject jsonObject;
        private SyncServer syncServer;
        private String result;

        public GetUpdatedProductDetail() {
            syncServer = new SyncServer(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                result = syncServer.getUpdatedProductDetail(lstProductDetailPojos);
                // A failed request or a reply that is not valid JSON throws here and is caught
                // below, which prints and logs it.
                jsonObject = new JSONObject(result);

                if (jsonObject.getString("type").equals("success")) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressMaterialDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // All panels are hidden while the request runs, so only the progress dialog is
            // visible.
            cartContainer.setVisibility(View.GONE);
            llNoInternet.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
            buildProgressDialog();

        }
    }
}
