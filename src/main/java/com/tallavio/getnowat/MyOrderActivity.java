/*
 * Shows the signed-in user's past orders in a list. onCreate builds the toolbar and views, reads
 * the LOGIN_DATA session entry, and starts GetMyOrders with that user id and app token if a
 * network is available. The task fills the one list object the adapter was given, turning each
 * Order entry and its OrderDetail items into an OrderData with a product list. onPostExecute then
 * shows the list, a no-data panel, or an error toast over the list container. With no network at
 * start, only the no-internet panel is shown and no request is made.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavio.getnowat.adapter.OrderHeaderAdapter;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.model.OrderData;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends AppCompatActivity {

    private static final String TAG = "MyOrderActivity";

    private Context context;
    /**
     * Panels whose visibility is switched to show loading, no orders, no connection or the order
     * list.
     */
    private LinearLayout llLodaingPanel, llDataNotFound, llNoInternet, containerLayout;
    private RecyclerView myOrderRecyclerView;
    /**
     * The same list instance is handed to the adapter, so filling it and calling
     * notifyDataSetChanged updates the view without creating a new adapter.
     */
    private List<OrderData> lstOrderDatas;
    private OrderHeaderAdapter orderHeaderAdapter;
    private Toolbar toolbar;
    private TextView title;
    private SessionData sessionData;
    private LoginPojo loginPojo;
    private Button startShopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_my_order);
        context = this;

        // initComponents must come before the network check, because the no-internet branch and
        // the task both use the views and loginPojo it sets.
        initActionBar();
        initComponents();
        registerEvents();
        if (Utils.isNetwrokAvial(context)) {
            new GetMyOrders().execute();
        } else {
            llNoInternet.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
        }

    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        // Clears the default activity title so only the custom title TextView shows text.
        setTitle("");
        title.setText("My Orders");
    }

    private void initComponents() {
        myOrderRecyclerView = (RecyclerView) findViewById(R.id.myord_act_rv);
        llLodaingPanel = (LinearLayout) findViewById(R.id.myord_act_loadingPanel);
        llDataNotFound = (LinearLayout) findViewById(R.id.myord_act_no_data);
        llNoInternet = (LinearLayout) findViewById(R.id.myord_act_no_internet);
        containerLayout = (LinearLayout) findViewById(R.id.myord_act_container);
        startShopButton = (Button) findViewById(R.id.myord_act_startshop_btn);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        myOrderRecyclerView.setLayoutManager(layoutManager);
        lstOrderDatas = new ArrayList<>();
        orderHeaderAdapter = new OrderHeaderAdapter(context, lstOrderDatas);
        myOrderRecyclerView.setAdapter(orderHeaderAdapter);
        sessionData = new SessionData(context);
        // login session data
        loginPojo = new Gson().fromJson(sessionData.getObjectAsString(
                "LOGIN_DATA"), LoginPojo.class);

    }

    private void registerEvents() {
        startShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intentStartActivity = new Intent(context, HomeActivity.class);
                // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above
                // it are closed and it comes to the front. This screen then finishes as well.
                intentStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentStartActivity);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            }
        });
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

    private class GetMyOrders extends AsyncTask<Void, Void, Void> {

        private SyncServer syncServer;
        private boolean isError;
        private String result;
        private JSONObject jsonObject;

        public GetMyOrders() {
            syncServer = new SyncServer(context);
        }

        @Override
        protected Void doInBackground(Void... urls) {

            try {
                // Authenticates with the user id and app token held in the session, the same
                // values GenerateOtpTask stores after a code request.
                result = syncServer.getMyOrders(loginPojo.getUserId(), loginPojo.getAppToken());
                jsonObject = new JSONObject(result);

                if (jsonObject.getString("type").equals("success")) {

                    isError = false;
                    // Cleared before parsing, so a repeated run does not append duplicate orders.
                    lstOrderDatas.clear();
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject order = array.getJSONObject(i);
                        // Each entry must hold an Order object and an OrderDetail array. A missing
                        // one throws, and the catch below reports the whole load as an error.
                        JSONObject orderinfo = order.getJSONObject("Order");
                        OrderData orderData = new Gson().fromJson(orderinfo.toString(), OrderData.class);
                        // date converted
                        if (!Utils.isNullString(orderData.getModified())) {
                            // Reorders the modified date from year-month-day to day-month-year for
                            // display. This is skipped when the field is empty.
                            orderData.setModified(Utils.parseDateToString(
                                    Utils.parseStringToDate(orderData.getModified(), "yyyy-MM-dd"), "dd-MM-yyyy"));
                        }
                        if (!Utils.isNull(orderData)) {
                            // setting up arraylist for use in adapter class
                            ArrayList<ProductDetailPojo> lstProductDetailPojos = new ArrayList<>();
                            // Each OrderDetail item becomes one ProductDetailPojo in this order's
                            // product list, which the adapter reads through the OrderData.
                            JSONArray orderDetail = order.getJSONArray("OrderDetail");
                            for (int j = 0; j < orderDetail.length(); j++) {
                                JSONObject orderprdct = orderDetail.getJSONObject(j);
                                ProductDetailPojo product = new Gson().fromJson(orderprdct.toString(), ProductDetailPojo.class);
                                // a missing attribute defaults to "0"
                                if (Utils.isNullString(product.getAttribute())) {
                                    product.setAttribute("0");
                                }
                                lstProductDetailPojos.add(product);
                            }
                            orderData.setLstProductDetailPojos(lstProductDetailPojos);
                            Log.d(TAG,"lstProductDetailPojos="+lstProductDetailPojos);
                            lstOrderDatas.add(orderData);
                        }
                    }

                } else {
                    // A refusal, such as an expired app token, is an error, not an empty list.
                    isError = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            super.onPostExecute(feed);
            llLodaingPanel.setVisibility(View.GONE);

            if (!isError) {
                // On a success reply, an empty data array shows the no-data panel rather than an
                // error.
                if (!Utils.isNull(lstOrderDatas) && !lstOrderDatas.isEmpty()) {
                    Log.d(TAG, "lstOrderDatas="+String.valueOf(lstOrderDatas));

                    orderHeaderAdapter.notifyDataSetChanged();
                    containerLayout.setVisibility(View.VISIBLE);
                } else {
                    containerLayout.setVisibility(View.GONE);
                    llDataNotFound.setVisibility(View.VISIBLE);
                }
            } else {
                // On error, the list container is shown with whatever the list already holds,
                // together with a generic toast.
                llDataNotFound.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the screen to loading-only before the request. onPostExecute always hides the
            // loading panel again.
            llLodaingPanel.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
            llDataNotFound.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
        }
    }

}
