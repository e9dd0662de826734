/*
 * Lists the saved delivery addresses and lets the user add new ones through the add/edit form. The
 * list is stored as JSON in SessionData under "USER_ADDRESS_LIST": it is loaded during setup and
 * written back after every successful form result. onActivityResult either appends the returned
 * address or copies its fields into the entry at the returned position, then rebuilds the adapter.
 * A view with addresses shows the recycler container; an empty or absent list shows the no-data
 * panel instead. An AsyncTask inner class shows a loading panel, reverse-geocodes the
 * application's current coordinates off the main thread, and then reloads the stored list the same
 * way setup does.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallavio.getnowat.adapter.AddressAdapter;
import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.model.UserDetailPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressListActivity extends AppCompatActivity {
    private static final String TAG = "AddressListActivity";

    private FloatingActionButton addAddresActionButton;
    private RecyclerView addressRecyclerView;

    private RelativeLayout containerLayout;
    private LinearLayout llNoInterNet;
    private LinearLayout llNodata;
    private LinearLayout llLodaingPanel;

    private LocationModel cityLocationModel;
    private ApplicationClass applicationClass;

    private TextView title;
    private Toolbar toolbar;
    private AddressAdapter addressAdapter;
    /**
     * The request code passed to startActivityForResult. onActivityResult ignores any result that
     * does not carry this code.
     */
    public static final int REQUEST_CODE = 11;
    private Context context;
    private List<UserDetailPojo> lstUserDetailPojos;
    private boolean isChangeAddress;

    public static int editPosition = -1;
    private SessionData sessionData;
    /**
     * Captures the generic List<UserDetailPojo> type, so Gson can deserialize into typed elements
     * despite erasure. The same Type is used for both reading and writing the stored list.
     */
    private Type type = new TypeToken<List<UserDetailPojo>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_address_list);
        context = this;
        // initActionBar runs first because initComponents ends by setting text on title, which
        // initActionBar assigns.
        initActionBar();
        initComponents();
        registerEvents();
    }

    private void initComponents() {
        applicationClass = (ApplicationClass) getApplicationContext();

        isChangeAddress = getIntent().getBooleanExtra("CHANGE_ADDRESS", false);

        addressRecyclerView = (RecyclerView) findViewById(R.id.addeditadd_act_rv);
        addAddresActionButton = (FloatingActionButton) findViewById(R.id.addeditadd_fab);

        containerLayout = (RelativeLayout) findViewById(R.id.addeditadd_act_container);
        llNodata = (LinearLayout) findViewById(R.id.addeditadd_act_no_data);
        llLodaingPanel = (LinearLayout) findViewById(R.id.addeditadd_act_loadingPanel);
        llNoInterNet = (LinearLayout) findViewById(R.id.addeditadd_act_no_internet);
        // The adapter is first bound to an empty list. If a stored list exists, lstUserDetailPojos
        // is replaced by the deserialized list and a new adapter is bound to it.
        lstUserDetailPojos = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        addressRecyclerView.setLayoutManager(layoutManager);
        addressAdapter = new AddressAdapter(this, lstUserDetailPojos, isChangeAddress);
        addressRecyclerView.setAdapter(addressAdapter);

        sessionData=new SessionData(context);
        if(sessionData.isPresent("USER_ADDRESS_LIST")){
            lstUserDetailPojos=new Gson().fromJson(sessionData.getObjectAsString("USER_ADDRESS_LIST"),type);

            // Stored JSON that deserializes to null or to an empty list is treated the same as no
            // stored list: the no-data panel is shown.
            if(!Utils.isNull(lstUserDetailPojos) && !lstUserDetailPojos.isEmpty()){
                    containerLayout.setVisibility(View.VISIBLE);
                    addressAdapter = new AddressAdapter(AddressListActivity.this, lstUserDetailPojos, isChangeAddress);
                    addressRecyclerView.setAdapter(addressAdapter);
                    containerLayout.setVisibility(View.VISIBLE);
                    llNodata.setVisibility(View.GONE);
                }
            else{
                containerLayout.setVisibility(View.GONE);
                llNodata.setVisibility(View.VISIBLE);
            }
        }
        else{
            containerLayout.setVisibility(View.GONE);
            llNodata.setVisibility(View.VISIBLE);
        }
        title.setText("Delivery Address");
    }

    private void registerEvents() {
        addAddresActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAB always opens the form in add mode. The form then returns "ADD" true and
                // a position of -1.
                Intent intent = new Intent(context, AddEditAddressActivity.class);
                intent.putExtra("ADD", true);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("");
    }

    /**
     * Switches the screen to the no-data panel, hiding the list container. It is public so code
     * outside this activity can call it.
     */
    public void setContinerVisibility()
    {

        containerLayout.setVisibility(View.GONE);
        llNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, and cancelled forms, are ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            boolean isNewAddress = data.getBooleanExtra("ADD", false);
            int editPosition = data.getIntExtra("EDIT_POSITION", -1);
            UserDetailPojo userDetailPojo = (UserDetailPojo) data.getSerializableExtra("result");
            Log.d(TAG, "isNewAddress" + isNewAddress);
            // A new address is appended. An edit with a valid position updates the existing
            // element in place, field by field, so the list keeps the same object at that index.
            // An edit arriving with position -1 changes nothing here but is still persisted below.
            if (isNewAddress) {
                lstUserDetailPojos.add(userDetailPojo);
            } else {

                Log.d(TAG, "ELSE");
                if (editPosition != -1) {
                    Log.d(TAG, "editPosition=" + editPosition);
                    // The position must be a valid index into the current list; a stale position
                    // would throw from get.
                    UserDetailPojo userDetailPojoLstObj = lstUserDetailPojos.get(editPosition);
                    userDetailPojoLstObj.setFirst_name(userDetailPojo.getFirst_name());
                    userDetailPojoLstObj.setLast_name(userDetailPojo.getLast_name());
                    userDetailPojoLstObj.setShipping_address(userDetailPojo.getShipping_address());
                    userDetailPojoLstObj.setShipping_house_no(userDetailPojo.getShipping_house_no());
                    userDetailPojoLstObj.setShipping_street(userDetailPojo.getShipping_street());
                    userDetailPojoLstObj.setShipping_landmark(userDetailPojo.getShipping_landmark());
                    userDetailPojoLstObj.setEmail_id(userDetailPojo.getEmail_id());
                    userDetailPojoLstObj.setShipping_city(userDetailPojo.getShipping_city());
                    userDetailPojoLstObj.setShipping_postal_code(userDetailPojo.getShipping_postal_code());

                }
            }
            // The whole list is re-serialized and saved after each change, then a new adapter is
            // bound so the view reflects the updated list.
            if (!Utils.isNull(lstUserDetailPojos) && !lstUserDetailPojos.isEmpty()) {
                sessionData.setObjectAsString("USER_ADDRESS_LIST",new Gson().toJson(lstUserDetailPojos,type));
                containerLayout.setVisibility(View.VISIBLE);
                addressAdapter = new AddressAdapter(AddressListActivity.this, lstUserDetailPojos, isChangeAddress);
                addressRecyclerView.setAdapter(addressAdapter);
                containerLayout.setVisibility(View.VISIBLE);
                llNodata.setVisibility(View.GONE);
            } else {
                containerLayout.setVisibility(View.GONE);
                llNodata.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }



    /**
     * Runs the reverse-geocode lookup in the background while a loading panel hides the list, the
     * no-data panel and the FAB. Afterwards it reloads the stored address list, using the same
     * visibility rules as initComponents.
     */
    private class GetAddressList extends AsyncTask<Void, Void, Void> {
        private JSONObject jsonObject;
        private SyncServer syncServer = new SyncServer(context);
        private String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llLodaingPanel.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
            llNoInterNet.setVisibility(View.GONE);
            llNodata.setVisibility(View.GONE);
            addAddresActionButton.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Geocoder lookups block on I/O, which is why this runs in doInBackground. Any
                // failure, such as a missing location model, is caught and logged, and
                // cityLocationModel keeps its previous value.
                cityLocationModel = getLocationByCoordinates(applicationClass.getLocationModel().latitude, applicationClass.getLocationModel().longitude);
                Log.d(TAG, cityLocationModel.country + cityLocationModel.city);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            llLodaingPanel.setVisibility(View.GONE);
            addAddresActionButton.setVisibility(View.VISIBLE);
            // Re-reads the list from SessionData rather than using the in-memory copy, so the
            // display matches what was last persisted.
            if(sessionData.isPresent("USER_ADDRESS_LIST")){
                lstUserDetailPojos=new Gson().fromJson(sessionData.getObjectAsString("USER_ADDRESS_LIST"),type);

                if(!Utils.isNull(lstUserDetailPojos) && !lstUserDetailPojos.isEmpty()){
                    containerLayout.setVisibility(View.VISIBLE);
                        addressAdapter = new AddressAdapter(AddressListActivity.this, lstUserDetailPojos, isChangeAddress);
                        addressRecyclerView.setAdapter(addressAdapter);
                        containerLayout.setVisibility(View.VISIBLE);
                        llNodata.setVisibility(View.GONE);
                }
                else{
                    containerLayout.setVisibility(View.GONE);
                    llNodata.setVisibility(View.VISIBLE);
                }
            }
            else{
                containerLayout.setVisibility(View.GONE);
                llNodata.setVisibility(View.VISIBLE);
            }


        }
    }



    /**
     * Reverse-geocodes one coordinate pair into a LocationModel. Latitude and longitude are set
     * once the geocoder call succeeds. Address line, city and country are each read in their own
     * try, so an empty result list leaves just those fields unset instead of failing. An
     * IOException from the geocoder returns a fresh LocationModel with no coordinates.
     */
    public LocationModel getLocationByCoordinates(Double latitude, Double longitude) {
        LocationModel locationModel = new LocationModel();
        Geocoder geocoder;
        List<Address> addresses;

        try {
            geocoder = new Geocoder(context);

            // Asks for at most one match. Only index 0 is ever read below.
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most one result
            locationModel = new LocationModel();
            locationModel.latitude = latitude;
            locationModel.longitude = longitude;

            try {
                // When the geocoder returns no matches, get(0) throws IndexOutOfBoundsException,
                // which is caught here and only logged.
                locationModel.address = addresses.get(0).getAddressLine(0);
            } catch (Exception e) {
                Log.e(TAG, "empty address");
            }

            try {
                locationModel.city = addresses.get(0).getLocality();
            } catch (Exception e) {
                Log.e(TAG, "empty city");
            }

            try {
                locationModel.country = addresses.get(0).getCountryName();
            } catch (Exception e) {
                Log.e(TAG, "empty country");
            }


        } catch (IOException e) {
            Log.e(TAG, "empty location");
            // A geocoder I/O failure discards any partial result, so callers receive an empty
            // model rather than one with coordinates only.
            locationModel = new LocationModel();
        }
        return locationModel;
    }

}
