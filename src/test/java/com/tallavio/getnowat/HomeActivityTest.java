/*
 * Robolectric tests for HomeActivity, driven by the location saved in the session. For a place the
 * test server serves, the tests check the expandable list's group rows, its child rows and offers,
 * where the toolbar buttons lead, and which screen and extra each kind of child opens. For a place
 * nobody serves, the no-data panel appears with a change-place button. With no network, the
 * no-internet panel appears. A server version code above the app's own shows an update dialog, and
 * declining it closes Home. savePlace, openHome and rows are package-visible static helpers that
 * need no test instance; each test first resets the login and saves a place.
 */
package com.tallavio.getnowat;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.tallavio.getnowat.model.LevelOneCategoryPojo;
import com.tallavio.getnowat.model.LevelTwoCategoryPojo;
import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.model.StorePojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tallavio.getnowat.ShopServer.saveLogin;
import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: what it lists for the saved place, its panels, and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every test here that loads Home needs the test server running before the activity is
        // created.
        ShopServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
    }

    /** LOCATION_DATA as the places screen's "use current location" stores it. */
    static void savePlace(Context context, double latitude, double longitude) {
        // Only latitude and longitude are filled in; every other LocationModel field keeps its
        // default.
        LocationModel place = new LocationModel();
        place.latitude = latitude;
        place.longitude = longitude;
        new SessionData(context).setObjectAsString(Utils.LOCATION_DATA, new Gson().toJson(place, LocationModel.class));
    }

    /** Opens Home and waits for its get_first_screen answer. */
    static HomeActivity openHome() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View loading = home.findViewById(R.id.home_act_loadingPanel);
        // The loading panel turns GONE once Home has handled the get_first_screen answer, so the
        // lists are filled when this returns.
        ShopServer.until(() -> loading.getVisibility() == View.GONE);
        return home;
    }

    /** The names on the group rows (g < 0) or on group g's child rows, with a store's offer. */
    static List<String> rows(HomeActivity home, int g) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_act_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        // A negative g iterates over the groups; otherwise it iterates over group g's children.
        for (int i = 0; i < (g < 0 ? adapter.getGroupCount() : adapter.getChildrenCount(g)); i++) {
            if (g < 0) {
                // Passing null as the convert view inflates a fresh group row for index i.
                texts.add(text(adapter.getGroupView(i, false, null, list), R.id.home_adp_grp_maincat_name));
                continue;
            }
            // Child rows are inflated the same way for group g.
            View row = adapter.getChildView(g, i, false, null, list);
            View offer = row.findViewById(R.id.home_adp_chd_delivery_time);
            // The delivery-time text is appended only when that view is visible. For example, a
            // shop named A with a visible "12 % Off" becomes "A 12 % Off", and a shop with a
            // hidden offer is just "A".
            texts.add(text(row, R.id.home_adp_chd_shop_name)
                    + (offer.getVisibility() == View.VISIBLE ? " " + text(row, R.id.home_adp_chd_delivery_time) : ""));
        }
        return texts;
    }

    @Test
    public void servedPlaceListsItsCategoriesStoresAndSpecials() throws Exception {
        saveLogin(false, null);
        // Coordinates the test server serves, as the visible container and the filled lists show.
        savePlace(app, 12.97, 77.59);
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_act_container).getVisibility());
        assertEquals(Arrays.asList("Grocery & Staples", "Fruits & Vegetables", "Dairy & Bakery Shops", "Today's Specials"),
                rows(home, -1));
        // Group index 2 is the stores group, whose children carry offers.
        assertEquals(Arrays.asList("FreshMart Indiranagar 12 % Off", "Daily Needs MG Road 11 % Off"), rows(home, 2));
        // The toolbar's cart and search open their screens.
        home.findViewById(R.id.toolbar_cart).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // activity started by the click just before it.
        assertEquals(CartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.toolbar_search).performClick();
        assertEquals(SearchProductNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Home's parsing of get_first_screen: level-two summary, child kinds by group, specials last.
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_act_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A group row's second text joins the names of its level-two categories with ", ".
        assertEquals("Staples, Beverages, Snacks", text(adapter.getGroupView(0, false, null, list), R.id.home_adp_grp_subcat_name));
        assertEquals("Fresh Vegetables", text(adapter.getGroupView(1, false, null, list), R.id.home_adp_grp_subcat_name));
        assertEquals(Arrays.asList("Staples", "Beverages", "Snacks"), rows(home, 0));
        // Specials come last; their children are the parsed groups the server names as specials.
        assertEquals(Arrays.asList("Grocery & Staples", "Dairy & Bakery Shops"), rows(home, 3));

        // A child opens the screen of its kind: a category its product list, a store or a special its categories.
        Intent opened = clickChild(home, list, 0, 1);
        assertEquals(ProductListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Beverages", ((LevelTwoCategoryPojo) opened.getSerializableExtra("LEVEL_TWO_CAT")).getName());
        // Child 0 of group 2 is the first store.
        opened = clickChild(home, list, 2, 0);
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("FreshMart Indiranagar", ((StorePojo) opened.getSerializableExtra("STORE_DATA")).getShop_name());
        // Child 1 of the specials group is the second group named as special; its id is checked.
        opened = clickChild(home, list, 3, 1);
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", ((LevelOneCategoryPojo) opened.getSerializableExtra("SPECIAL_OBJECT")).getId());
    }

    private static Intent clickChild(HomeActivity home, ExpandableListView list, int g, int c) {
        // Children of a collapsed group have no place in the flat list, so the group is expanded
        // before the child's position is computed.
        list.expandGroup(g);
        // The packed group and child position is turned into a flat list position, and a click is
        // dispatched there with no view and an id of 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void placeNobodyServesShowsNoDataWithChangePlace() throws Exception {
        saveLogin(false, null);
        // Coordinates the test server does not serve, so get_first_screen comes back with nothing
        // to list.
        savePlace(app, 28.61, 77.21);
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_act_no_data).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_act_container).getVisibility());
        home.findViewById(R.id.home_act_changeloc_btn).performClick();
        assertEquals(SearchPlacesActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkShowsTheNoInternetPanel() {
        saveLogin(false, null);
        savePlace(app, 12.97, 77.59);
        // A null active network makes the device look offline before Home is created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This test does not wait on the loading panel, because the assertions only concern the
        // no-internet panel.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_act_no_internet).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_act_container).getVisibility());
    }

    /** A server version above the app's versionCode (as the launcher stores it) asks for the update. */
    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        saveLogin(false, null);
        // Before Home is created, the version code stored in ApplicationClass is set one above
        // Utils.getAppVersion, as the launcher would store it, so Home sees a newer server
        // version.
        savePlace(app, 12.97, 77.59);
        ((ApplicationClass) app).setVersionCode(String.valueOf(Utils.getAppVersion(app) + 1));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // getLatestDialog returns the most recently shown dialog, which is the update dialog Home
        // showed during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update Your App", ((MaterialDialog) dialog).getTitleView().getText().toString());
        assertEquals(app.getString(R.string.error_appversion), ((MaterialDialog) dialog).getContentView().getText().toString());
        ((MaterialDialog) dialog).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative action finishes Home and starts no other screen.
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
