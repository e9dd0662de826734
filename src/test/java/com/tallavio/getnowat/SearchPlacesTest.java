/*
 * Tests the locality picker round trip between HomeActivity and SearchPlacesActivity against
 * ShopServer, with HostGeocoder shadowing the platform Geocoder. Each test arranges cart, GPS or
 * geocoder state first and only then builds Home. It opens the picker from Home's location bar and
 * hands the picker's result back through returnToHome(), which waits for Home's reload. The checks
 * cover typed search and its minimum length, the cart confirmation before a change of locality,
 * the saved LOCATION_DATA, and the flash slides of each place. They also cover the
 * current-location path, with its need for GPS and a fix, and the address lookup service it
 * starts.
 */
package com.tallavio.getnowat;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.tallavio.getnowat.fragment.SliderFragment;
import com.tallavio.getnowat.gcm.FetchAddressIntentService;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.SessionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's location bar opens SearchPlacesActivity; a locality chosen by name, or the
 * device's current location, comes back to Home, which reloads for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchPlacesTest.HostGeocoder.class)
public class SearchPlacesTest {

    /** The phone's geocoder service: answers the addresses it knows near the asked point. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * The list is static and shared by every test, so openHome() clears it before each one.
         */
        static final List<Address> known = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Makes Geocoder.isPresent() report true under the test runtime.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : known) {
                // Matches within 0.01 degrees on both axes and stops adding at maxResults; an
                // address at exactly the asked point, as in the current-location test, differs by
                // 0 and matches.
                if (Math.abs(address.getLatitude() - latitude) < 0.01
                        && Math.abs(address.getLongitude() - longitude) < 0.01 && found.size() < maxResults) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        ShopServer.ensureRunning();
        ShopServer.saveLogin(false, null);
        HostGeocoder.known.clear();
    }

    private void startHome() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
    }

    /** Taps Home's location bar and opens the screen it started, connected as on the phone. */
    private SearchPlacesActivity openPlaces() {
        // These callers start with an empty cart, so Home starts the picker at once instead of
        // asking first.
        home.findViewById(R.id.user_name_location_ll).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchPlacesActivity.class.getName(), started.getComponent().getClassName());
        SearchPlacesActivity places = Robolectric.buildActivity(SearchPlacesActivity.class, started).setup().get();
        // Idling lets work posted during setup run before the screen is used.
        shadowOf(Looper.getMainLooper()).idle();
        return places;
    }

    private void type(SearchPlacesActivity places, String text) {
        Toolbar toolbar = places.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Changes the text without submitting it, as typing does; the one-second idle lets the
        // work this posts finish, even if it was delayed by up to that long.
        searchView.setQuery(text, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Hands the place screen's result back to Home as the system does when it finishes. */
    private void returnToHome(SearchPlacesActivity places) throws Exception {
        assertTrue(places.isFinishing());
        // The picker's own start intent is passed so Home matches the result to its request,
        // together with the code and data the picker set.
        shadowOf(home).receiveResult(places.getIntent(), shadowOf(places).getResultCode(),
                shadowOf(places).getResultIntent());
        // Home shows its loading panel while it reloads for the new place; once the panel is
        // hidden, the reload is done.
        ShopServer.until(() -> home.findViewById(R.id.home_act_loadingPanel).getVisibility() != View.VISIBLE);
    }

    private int homeGroups() {
        return ((ExpandableListView) home.findViewById(R.id.home_act_lv)).getExpandableListAdapter().getGroupCount();
    }

    private String homeLocation() {
        return ((TextView) home.findViewById(R.id.user_name_location)).getText().toString();
    }

    @Test
    public void pickedLocalityReloadsHomeForItsCoordinates() throws Exception {
        startHome();
        // No place has been chosen yet, so Home shows its no-data view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_act_no_data).getVisibility());
        SearchPlacesActivity places = openPlaces();
        type(places, "indira");
        ListView list = places.findViewById(R.id.places_act_lv);
        ShopServer.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems makes the ListView create its item views, so the row text can be read.
        shadowOf(list).populateItems();
        assertEquals("Indiranagar, Bengaluru, Karnataka 560038, India",
                ((TextView) list.getChildAt(0).findViewById(R.id.places_adp_name)).getText().toString());

        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pick is saved as JSON under LOCATION_DATA with the chosen place's coordinates before
        // the picker finishes.
        LocationModel saved = new Gson().fromJson(new SessionData(app).getObjectAsString("LOCATION_DATA"), LocationModel.class);
        assertEquals(12.9784, saved.latitude, 1e-6);
        assertEquals(77.6408, saved.longitude, 1e-6);
        returnToHome(places);
        assertEquals("Indiranagar, Bengaluru, Karnataka 560038, India", homeLocation());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_act_container).getVisibility());
        assertTrue(homeGroups() > 0);
        // Indiranagar has one slide, and its BANNER extra names the slide's image.
        assertEquals("[flash_sona_masoori.png]", flashSlides().toString());

        // Another place: the slider shows that place's flash sale instead.
        SearchPlacesActivity other = openPlaces();
        type(other, "jayanagar");
        ListView found = other.findViewById(R.id.places_act_lv);
        ShopServer.until(() -> found.getAdapter().getCount() > 0);
        shadowOf(found).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        returnToHome(other);
        // Jayanagar's flash sale replaces Indiranagar's rather than being added to it.
        assertEquals("[flash_apples.png]", flashSlides().toString());
    }

    /** The banners of the product slides Home's slider holds, as a tap on each opens them. */
    private List<String> flashSlides() {
        List<String> banners = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof SliderFragment)) continue;
            // Taps each slide and reads the intent it started, so banners come back in the
            // fragment list's order.
            fragment.getView().findViewById(R.id.frag_slider_iv).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            // A slide whose tap starts nothing adds no entry.
            if (opened != null) banners.add(opened.getStringExtra("BANNER"));
        }
        return banners;
    }

    @Test
    public void typingAndCartRules() throws Exception {
        // With items in the cart, Home asks first; NO keeps the cart, YES empties it and opens the search.
        DBHelper dbHelper = new DBHelper(app);
        // The cart is filled before Home is created, so Home starts with one cart row.
        ProductDetailPojo product = new ProductDetailPojo();
        product.setId("1");
        product.setName("Apple");
        product.setQuantity("2");
        product.setSale_price(40);
        dbHelper.addToCart(product);
        ((ApplicationClass) app).setCartCount(dbHelper.getCartCount());
        startHome();
        home.findViewById(R.id.user_name_location_ll).performClick();
        // The confirmation is the latest dialog shown.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Change locality", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        // NO starts nothing and leaves the one cart row in place.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, dbHelper.getCartCount());
        home.findViewById(R.id.user_name_location_ll).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // YES empties the cart before the picker is started.
        assertEquals(0, dbHelper.getCartCount());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchPlacesActivity.class.getName(), started.getComponent().getClassName());

        // Three letters query nothing.
        SearchPlacesActivity places = Robolectric.buildActivity(SearchPlacesActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(places, "Pun");
        // After a three-letter query the list stays empty and the loading panel stays hidden, so
        // no search is in progress.
        assertEquals(0, ((ListView) places.findViewById(R.id.places_act_lv)).getAdapter().getCount());
        assertEquals(View.GONE, places.findViewById(R.id.places_act_loadingPanel).getVisibility());
    }

    @Test
    public void currentLocationIsGeocodedAndShownOnHome() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permission, an enabled GPS provider and a last known fix are all in place before Home
        // starts, as the current-location option needs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9352);
        fix.setLongitude(77.6245);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setLatitude(12.9352);
        address.setLongitude(77.6245);
        address.setAddressLine(0, "80 Feet Road, Koramangala");
        address.setAddressLine(1, "Bengaluru");
        address.setAddressLine(2, "India");
        // The address has the same coordinates as the fix, so HostGeocoder returns it for that
        // point.
        HostGeocoder.known.add(address);

        startHome();
        SearchPlacesActivity places = openPlaces();
        places.findViewById(R.id.places_act_llcurrent).performClick();
        // Choosing the current location finishes the picker at once with the fix, and Home reloads
        // for those coordinates before any address is known.
        returnToHome(places);
        assertTrue(homeGroups() > 0);

        // The address lookup the screen started reverse-geocodes the fix and broadcasts LOCATION.
        Intent lookup = shadowOf(places).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        // The lookup service reverse-geocodes through HostGeocoder, and its broadcast updates
        // Home's location text.
        Robolectric.buildService(FetchAddressIntentService.class, lookup).create().startCommand(0, 1);
        ShopServer.until(() -> homeLocation().equals("Bengaluru,India"));
        // The looked-up address is saved into LOCATION_DATA as well, together with the fix's
        // latitude.
        LocationModel saved = new Gson().fromJson(new SessionData(app).getObjectAsString("LOCATION_DATA"), LocationModel.class);
        assertEquals("Bengaluru,India", saved.address);
        assertEquals(12.9352, saved.latitude, 1e-6);
    }

    @Test
    public void currentLocationNeedsGpsAndAFix() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        startHome();
        // GPS off: the settings alert, whose SETTINGS opens the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SearchPlacesActivity places = openPlaces();
        places.findViewById(R.id.places_act_llcurrent).performClick();
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("GPS is off", alert.getTitleView().getText().toString());
        alert.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(places).getNextStartedActivity().getAction());
        assertFalse(places.isFinishing());

        // GPS on but no fix yet: the screen stays and says so.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This test sets no last known location, so turning GPS on still yields no fix.
        places.findViewById(R.id.places_act_llcurrent).performClick();
        // The error toast is the only response, and the picker does not finish.
        assertEquals(app.getString(R.string.error_location), ShadowToast.getTextOfLatestToast());
        assertFalse(places.isFinishing());
    }
}
