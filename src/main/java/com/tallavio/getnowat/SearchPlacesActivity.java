/*
 * Lets the user pick a location and hands it back to the calling screen as the activity result.
 * Typed queries longer than three characters are held back by a delayed Handler message, then sent
 * by a background task to Places autocomplete within a fixed latitude/longitude box, and the list
 * is rebuilt from the results. Tapping a row fetches that place's details. Tapping the
 * current-location row uses the fused last known location instead. Both paths save a LocationModel
 * as JSON in session data, set it on the application object and finish with RESULT_OK. The
 * GoogleApiClient is connected in onStart and disconnected in onStop.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallavio.getnowat.gcm.FetchAddressIntentService;
import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.wigets.GPSTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the connection and failure listener for the GoogleApiClient it builds in initComponents,
 * so onConnected and onConnectionSuspended below are driven by that client.
 */
public class SearchPlacesActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SearchPlacesActivity";
    private PlacesAdapter placesAdapter;
    private LinearLayout llLoadingPanel, llNoInternet, llNoData, llCurrentLoc;
    private ListView placesListView;
    private Context context;
    private ApplicationClass applicationClass;
    private Toolbar toolbar;
    private TextView title;
    private SearchView searchView;
    private boolean isNolocation;
    private MaterialDialog progressMaterialDialog;
    /**
     * Debounce delay in milliseconds: a query only runs once the text has stayed unchanged for 850
     * ms.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 850;
    /**
     * The Handler message `what` code for a pending query, so all pending queries can be removed
     * together with removeMessages before a new one is queued.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
    /**
     * Holds the rows last returned by a query; item clicks index into it by list position. It is
     * replaced from the background thread in GetPlacesData and may become null when a query fails.
     */
    private ArrayList<PlaceAutocomplete> placeAutocompletes;
    private SessionData sessionData;
    private GPSTracker gpsTracker;


    /**
     * Built once in initComponents; the Places calls and getLastLocation need it connected, which
     * holds only between onStart and onStop.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Stays null until onConnected finds a last known fix; useCurrentLocOnClick refuses to proceed
     * while it is null.
     */
    protected Location mCurrentLocation;
    // Bounds for searches India
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(new LatLng(6,
            68), new LatLng(36, 98));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_search_places);
        // The context must be set before initActionBar, which uses it to load the title typeface;
        // initComponents must run before resgiterEvents because the listeners attach to views and
        // fields created there.
        context = SearchPlacesActivity.this;
        initActionBar();
        initComponents();
        resgiterEvents();
    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back); // set a custom icon for the default home button
        ab.setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        // Blanks the built-in toolbar title so only the custom title TextView shows text.
        setTitle("");
        title.setText("Search Place");
    }

    private void buildProgressDialog() {
        // Indeterminate, non-cancelable dialog; each call creates a new one and overwrites the
        // field, and it is closed by the place-details callback or by
        // GetCurrentLocationData.onPostExecute.
        progressMaterialDialog = new MaterialDialog.Builder(this)
                .content("Please wait")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    private void initComponents() {
        sessionData = new SessionData(context);
        applicationClass = (ApplicationClass) getApplicationContext();
        gpsTracker = new GPSTracker(context);
        // When the caller sets NO_LOCATION, the search field starts collapsed, and back or home
        // cancel with a true result flag.
        isNolocation = getIntent().getBooleanExtra("NO_LOCATION", false);
        placesListView = (ListView) findViewById(R.id.places_act_lv);
        llLoadingPanel = (LinearLayout) findViewById(R.id.places_act_loadingPanel);
        llNoInternet = (LinearLayout) findViewById(R.id.places_act_no_internet);
        llNoData = (LinearLayout) findViewById(R.id.places_act_no_data);
        llCurrentLoc = (LinearLayout) findViewById(R.id.places_act_llcurrent);

        // Starts with an empty list so the ListView has an adapter before any query runs.
        placeAutocompletes = new ArrayList<>();
        placesAdapter = new PlacesAdapter(context, placeAutocompletes);
        placesListView.setAdapter(placesAdapter);

        // Construct a GoogleApiClient for location and places; it is connected in onStart()
        // and disconnected in onStop().
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void resgiterEvents() {

        placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Position indexes placeAutocompletes, which is the same list the adapter shows
                // after a successful query, so row and item line up.
                final PlaceAutocomplete item = placeAutocompletes.get(position);
                final String placeId = String.valueOf(item.placeId);
                Log.i(TAG, "Autocomplete item selected: " + item.description);

                // The dialog blocks the screen until mUpdatePlaceDetailsCallback dismisses it, on
                // success or failure.
                buildProgressDialog();

                /*
                 Issue a request to the Places Geo Data API to retrieve a Place object with additional
                 details about the place.
                  */
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(mGoogleApiClient, placeId);
                // The callback runs once the details arrive; the click handler returns at once
                // without waiting.
                placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            }
        });

        llCurrentLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the GPS provider is checked; if it is off, the GPSTracker settings prompt
                // is shown and no location is returned.
                LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean statusOfGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (statusOfGPS){
                    useCurrentLocOnClick();
                }else {
                    gpsTracker.showSettingsAlert();
                }
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the custom title expands the search field, in the same way as tapping
                // the search icon.
                SearchPlacesActivity.this.searchView.setIconified(false);
            }
        });
    }

    private void useCurrentLocOnClick() {

        // Needs both a last known fix from onConnected and a network connection; otherwise a toast
        // names which one is missing and the screen stays open.
        if (!Utils.isNull(mCurrentLocation)) {
            if (Utils.isNetwrokAvial(context)) {
                // The address service is started with the current location, but the result below
                // is built from latitude and longitude alone and returned without waiting for that
                // service.
                startIntentService();
                LocationModel locationModel = new LocationModel();
                locationModel.latitude = mCurrentLocation.getLatitude();
                locationModel.longitude = mCurrentLocation.getLongitude();
                applicationClass.setLocationModel(locationModel);

                /* Store Location Data in Session Data */
                sessionData.setObjectAsString("LOCATION_DATA", new Gson().toJson(locationModel, LocationModel.class));
                // The model is passed through Intent.putExtra, so LocationModel must be Parcelable
                // or Serializable; the caller reads it under the key "result".
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", locationModel);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Utils.showLongToast(context, getResources().getString(R.string.error_internet));
            }
        } else {
            Utils.showLongToast(context, getResources().getString(R.string.error_location));
        }
    }

    // helper start intent for fetch address
    protected void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // The service reads the Location under the key "LOCATION_DATA_EXTRA".
        intent.putExtra("LOCATION_DATA_EXTRA", mCurrentLocation);
        startService(intent);
    }

    /**
     * To add search widget on actionbar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_places, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu
                .findItem(R.id.menu_search));

        // setIconified(false) opens the search field ready for typing; with NO_LOCATION it stays
        // collapsed behind its icon.
        if (isNolocation) {
            searchView.setIconified(true);
        } else {
            searchView.setIconified(false);
        }
        searchView.setOnQueryTextListener(OnQuerySearchView);
        return true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /*
         * Google Places API connection failed.
         */
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Submits an autocomplete query to the Places Geo Data Autocomplete API.
     * Results are returned as PlaceAutocomplete objects to store the place ID and description of
     * the autocomplete result.
     * Note: This method should be called from a background thread.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(String constraint) {
        ArrayList<PlaceAutocomplete> resultList = null;
        // Returns null without querying when the client is disconnected, for example after onStop,
        // so callers must handle a null list.
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint,
                            BOUNDS_INDIA, null);
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60,
                    TimeUnit.SECONDS);
            // await blocks this thread for up to 60 seconds, which is why this method runs inside
            // GetPlacesData.doInBackground.
            final com.google.android.gms.common.api.Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: "
                        + status.toString());
                // The buffer is released on the failure path too, before null is returned.
                autocompletePredictions.release();
                return null;
            }
            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            /*
             * Copy the predictions out of the returned buffer before it is released.
             */
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Only the place ID and description of each prediction are copied into plain objects,
            // because the buffer's items cannot be used after release.
            resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
            }
            // Make sure the results buffer is released at the end of the query.
            autocompletePredictions.release();
        } else {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
        }
        return resultList;
    }

    @Override
    protected void onStart() {
        super.onStart();

        /*
         Connect the client.
          */
        if (!Utils.isNull(mGoogleApiClient)) {
            // Connection completes asynchronously; onConnected or onConnectionFailed reports the
            // outcome.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        /*
          Disconnecting the client invalidates it.
          */
        if (!Utils.isNull(mGoogleApiClient)) {
            // Disconnecting before super.onStop means no query or details request can use the
            // client while the activity is stopped.
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to GoogleApiClient");
        // The last location is fetched only when none is held yet, so a reconnect after a
        // suspension keeps the first fix; getLastLocation can still return null when the device
        // has no fix.
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.d(TAG, "mCurrentLocation=" + mCurrentLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    /*
     * The connection to Google Play services was lost for some reason. We call connect() to
      * attempt to re-establish the connection.
      */
        Log.i(TAG, "Connection suspended");
        // Reconnects the same client; onConnected will run again when the connection comes back.
        if (!Utils.isNull(mGoogleApiClient)) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Both branches cancel the result; the "result" extra ends up equal to
                // isNolocation, true in the first branch and false in the second.
                if (isNolocation) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", isNolocation);
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", false);
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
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
        Log.d(TAG, "isNolocation=" + isNolocation);
        // Same result as the home button: RESULT_CANCELED with "result" set to the NO_LOCATION
        // flag.
        if (isNolocation) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", isNolocation);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", false);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * Reverse-geocodes one coordinate pair off the main thread, then builds a display address from
     * city and country and returns it as the activity result.
     */
    private class GetCurrentLocationData extends AsyncTask<Void, Void, Void> {
        private double latitude;
        private double longitude;
        private LocationModel cityLocationModel;
        private boolean isError;

        public GetCurrentLocationData(double latitude, double longitude) {
            super();
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the blocking dialog can be shown here
            // before the geocoder call starts.
            buildProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception, including one from the log line reading the model's fields, sets
                // isError so onPostExecute shows a generic error toast.
                cityLocationModel = getLocationByCoordinates(latitude, longitude);
                isError = false;
                Log.d(TAG, cityLocationModel.country + cityLocationModel.city);
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed first so it closes on every outcome below.
            progressMaterialDialog.dismiss();
            if (isError) {
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
            } else {
                // An empty first address line means the geocoder found nothing usable, for example
                // when it returned an empty model after an IOException, so no result is sent.
                if (Utils.isNullString(cityLocationModel.address)) {
                    Utils.showLongToast(context, getResources().getString(R.string.error_location));
                } else {
                    // If only one of city or country is present, it replaces the address; if
                    // neither is present, the first address line stays as it is.
                    if (Utils.isNullString(cityLocationModel.city) || Utils.isNullString(cityLocationModel.country)) {
                        if (!Utils.isNullString(cityLocationModel.city)) {
                            cityLocationModel.address = cityLocationModel.city;
                        } else if (!Utils.isNullString(cityLocationModel.country)) {
                            cityLocationModel.address = cityLocationModel.country;
                        }
                    } else {
                        // Example: city "Pune" and country "India" give the address "Pune,India",
                        // with no space after the comma.
                        cityLocationModel.address = cityLocationModel.city + "," + cityLocationModel.country;
                    }

                    applicationClass.setLocationModel(cityLocationModel);

                    /* Store Location Data in Session Data */
                    sessionData.setObjectAsString("LOCATION_DATA", new Gson().toJson(cityLocationModel, LocationModel.class));

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", cityLocationModel);
                    setResult(RESULT_OK, returnIntent);
                    finish();

                }
            }
        }
    }

    public LocationModel getLocationByCoordinates(Double latitude, Double longitude) {
        LocationModel locationModel = null;
        try {
            // Create a new geocoder object
            Geocoder geocoder = new Geocoder(context);
            // Asks for at most one result; the Geocoder call blocks, so this method should be
            // called off the main thread, as GetCurrentLocationData does.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            locationModel = new LocationModel();
            locationModel.latitude = latitude;
            locationModel.longitude = longitude;
            try {
                // Each line has its own try so that an empty result list, where get(0) throws, or
                // a missing line only skips that field and the others are still tried.
                locationModel.address = addresses.get(0).getAddressLine(0);
            } catch (Exception e) {
                Log.e(TAG, "empty address");
            }
            try {
                locationModel.city = addresses.get(0).getAddressLine(1);
            } catch (Exception e) {
                Log.e(TAG, "empty city");
            }
            try {
                locationModel.country = addresses.get(0).getAddressLine(2);
            } catch (Exception e) {
                Log.e(TAG, "empty country");
            }
        } catch (IOException e) {
            // Geocoder failures such as no network end up here; the empty model makes callers see
            // a blank address.
            Log.e(TAG, "empty location");
            locationModel = new LocationModel();
        }
        return locationModel;
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper;
     * handleMessage therefore runs on the UI thread, where AsyncTask.execute must be called.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the query text that onQueryTextChange queued after the debounce
            // delay.
            new GetPlacesData((String) msg.obj).execute();
        }
    };

    /**
     * Runs one autocomplete query in the background and swaps the list adapter for the results.
     */
    private class GetPlacesData extends AsyncTask<Void, Void, Void> {

        private String like;

        public GetPlacesData(String like) {
            super();
            this.like = like;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the list and shows the loading panel while the query runs.
                    llLoadingPanel.setVisibility(View.VISIBLE);
                    placesListView.setVisibility(View.GONE);
                }
            });

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Replaces the shared list outright; a null return from getAutocomplete leaves
                // placeAutocompletes null until the next successful query.
                placeAutocompletes = getAutocomplete(like);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llLoadingPanel.setVisibility(View.GONE);
                    placesListView.setVisibility(View.VISIBLE);
                }
            });

            // A null or empty result shows an empty list but keeps the old field value, so the
            // field and the visible rows can differ until the next successful query.
            if (Utils.isNull(placeAutocompletes) || placeAutocompletes.isEmpty()) {
                placesAdapter = new PlacesAdapter(context, new ArrayList<PlaceAutocomplete>());
                placesListView.setAdapter(placesAdapter);
            } else {
                // A new adapter is built on the result list itself, so later clicks on a row read
                // the same objects from placeAutocompletes.
                placesAdapter = new PlacesAdapter(context, placeAutocompletes);
                placesListView.setAdapter(placesAdapter);
                placesListView.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the description of each PlaceAutocomplete in a custom row layout, reusing recycled
     * rows through a ViewHolder tag.
     */
    public class PlacesAdapter extends ArrayAdapter<PlaceAutocomplete> {
        private View view;
        private List<PlaceAutocomplete> placesList;
        private Context context;
        private ViewHolder holder;

        public PlacesAdapter(Context context, List<PlaceAutocomplete> placesList) {
            // The built-in layout passed to super is not used for display, because getView
            // inflates places_adpter itself.
            super(context, android.R.layout.simple_list_item_1, placesList);
            this.context = context;
            this.placesList = placesList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Rows are inflated only when no recycled view is offered, and each new row gets a
                // ViewHolder stored as its tag.
                view = inflater.inflate(R.layout.places_adpter, null);
                holder = new ViewHolder();
                holder.lblPlaces = (TextView) view.findViewById(R.id.places_adp_name);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            // Reading the holder back from the tag covers both new and recycled rows.
            holder = (ViewHolder) view.getTag();

            // The size check leaves the row's old text in place instead of failing when the list
            // is empty.
            if (!Utils.isNull(placesList) && !placesList.isEmpty()) {
                PlaceAutocomplete placesAddress = placesList.get(position);
                holder.lblPlaces.setText(placesAddress.description);
            }

            return view;
        }

        class ViewHolder {
            private TextView lblPlaces;
        }
    }

    /**
     * Plain copy of one prediction, holding the place ID used for the details request and the
     * description shown in the row.
     */
    class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // Returns the description, which is assumed to be non-null here.
            return description.toString();
        }
    }


    /*
     * Callback for the place details request: stores the selected place and returns it
     * as the activity result.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // Dismissed before the status check so the dialog closes on failure as well as on
            // success.
            progressMaterialDialog.dismiss();
            // On failure only a connectivity toast is shown; the buffer is released and the screen
            // stays open for another try.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                Utils.showLongToast(context, "Please check your internet connection");
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            // The attributions are only logged.
            CharSequence attributions = places.getAttributions();
            Log.d(TAG, "Address=" + place.getAddress() + "Name=" + place.getName() + " LAT LONG=" + place.getLatLng() + "  Locale=" + place.getLocale() + " Bounds=" + place.getViewport());
            Log.d(TAG, "Attributes=" + attributions);

            LocationModel locationModel = new LocationModel();
            // The address and coordinates are read into the model before release, because the
            // Place taken from the buffer cannot be used once the buffer is released.
            locationModel.address = place.getAddress().toString();
            LatLng latLng = place.getLatLng();
            locationModel.latitude = latLng.latitude;
            locationModel.longitude = latLng.longitude;

            /* Store Location Data in Session Data */
            sessionData.setObjectAsString("LOCATION_DATA", new Gson().toJson(locationModel, LocationModel.class));
            applicationClass.setLocationModel(locationModel);
            // The buffer is released here, after every field the result needs has been read.
            places.release();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", locationModel);
            setResult(RESULT_OK, returnIntent);
            // The caller receives the model under "result"; the same model is already saved under
            // "LOCATION_DATA" and on the application object.
            finish();
        }
    };

    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String like) {
            // Returning false lets the SearchView do its default submit handling; queries are
            // driven only by text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String like) {
            // Clearing the text shows an empty list without touching placeAutocompletes, and drops
            // a query still waiting out the delay. With no rows visible, no stale item can be
            // clicked.
            if (Utils.isNullString(like) || like.equals("")) {
                Log.d(TAG, "Else");
                // Removing the pending message stops a query queued for the previous text from
                // running after the field is cleared.
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                placesAdapter = new PlacesAdapter(context, new ArrayList<PlaceAutocomplete>());
                placesListView.setAdapter(placesAdapter);
            } else {
                if (Utils.isNetwrokAvial(context)) {
                    // Example: "Goa" (3 characters) queues nothing, while "Pune" (4 characters)
                    // queues a query. Typing "Mumb" and then "Mumba" within 850 ms removes the
                    // first message, so only "Mumba" is queried, 850 ms after the last keystroke.
                    if (like.length() > 3) {
                        try {
                            mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, like), mAutoCompleteDelay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no network, a toast is shown on every change and no query is queued, so
                    // the list keeps its current rows.
                    Utils.showLongToast(context, getResources().getString(R.string.error_internet));
                }
            }
            // Returning false leaves the SearchView's default handling of text changes in place.
            return false;
        }
    };
}
