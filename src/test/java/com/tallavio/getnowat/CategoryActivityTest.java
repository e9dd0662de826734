/*
 * Opens Home for a stored location and waits for its store list to load from the test server. It
 * then clicks a named row in Home's expandable list and builds CategoryActivity from the intent
 * that the click starts. The category screen's rows are flattened to text, one "category:
 * subcategories" line each, so a whole screen is checked with a single string comparison. Server
 * replies arrive asynchronously, so each screen is polled with ShopServer.until before it is read.
 */
package com.tallavio.getnowat;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.utility.SessionData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's store row and specials row open CategoryActivity, which shows the level-two
 * categories the server gives for that store or for the specials.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * Runs before each test because both screens load their data from the test server.
     */
    @Before
    public void server() throws Exception {
        ShopServer.ensureRunning();
    }

    /** Home for Indiranagar (served by stores 1 and 2), with LOGIN_DATA as the launcher stores it. */
    static HomeActivity openHome() throws Exception {
        // Stores a logged-out LOGIN_DATA before Home is built.
        ShopServer.saveLogin(false, null);
        SessionData session = new SessionData(RuntimeEnvironment.getApplication());
        LocationModel place = new LocationModel();
        place.address = "Indiranagar, Bengaluru";
        place.latitude = 12.9719;
        place.longitude = 77.6412;
        // Home reads the place as Gson JSON from LOCATION_DATA. These coordinates decide which
        // stores are served.
        session.setObjectAsString("LOCATION_DATA", new Gson().toJson(place));
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View container = home.findViewById(R.id.home_act_container);
        // The container becomes visible only after the server's reply has been handled.
        ShopServer.until(() -> container.getVisibility() == View.VISIBLE);
        return home;
    }

    /** Clicks the Home row named childName under the group named groupName; returns the started intent. */
    static Intent clickHomeRow(HomeActivity home, String groupName, String childName) {
        // Groups are found by their shown title, not by index, so the test does not depend on the
        // server's order.
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_act_lv);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            View group = list.getExpandableListAdapter().getGroupView(g, false, null, list);
            if (!groupName.equals(text(group, R.id.home_adp_grp_maincat_name))) continue;
            // The group is expanded so that its children get a flat position in the list.
            list.expandGroup(g);
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                View child = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
                if (!childName.equals(text(child, R.id.home_adp_chd_shop_name))) continue;
                // The flat position counts every visible group and expanded child above the row.
                // For example, with group 0 expanded to two children, group 1's first child is at
                // 4. This matters because earlier calls may have left other groups expanded.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                list.performItemClick(child, flat, c);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // Names both texts, so a renamed or missing row fails with a clear message.
        throw new AssertionError("no row " + groupName + " / " + childName);
    }

    static CategoryActivity openCategories(Intent intent) throws Exception {
        final CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        final View container = screen.findViewById(R.id.cat_act_container);
        final View noData = screen.findViewById(R.id.cat_act_no_data);
        // Waits for either panel, because the server may return no categories.
        ShopServer.until(() -> container.getVisibility() == View.VISIBLE || noData.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Rows of the category list as "name: level-three names". */
    static String rows(CategoryActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.cat_act_lv);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row anew. The rows are read without
            // being laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            shown.append(text(row, R.id.cat_adp_maincat_name)).append(": ")
                    .append(text(row, R.id.cat_adp_subcat_name)).append("\n");
        }
        return shown.toString();
    }

    @Test
    public void storeAndSpecialRowsShowTheirCategories() throws Exception {
        HomeActivity home = openHome();

        CategoryActivity store = openCategories(clickHomeRow(home, "Dairy & Bakery Shops", "FreshMart Indiranagar"));
        // The toolbar takes its title from the clicked row's name.
        assertEquals("FreshMart Indiranagar", text(store.getWindow().getDecorView(), R.id.toolbar_title));
        // Only the store's own categories: it sells milk and paneer, no bakery goods.
        assertEquals("Dairy: Milk, Butter & Paneer\n", rows(store));

        CategoryActivity specials = openCategories(clickHomeRow(home, "Today's Specials", "Grocery & Staples"));
        assertEquals("Grocery & Staples", text(specials.getWindow().getDecorView(), R.id.toolbar_title));
        // Only level-three categories holding a discounted product.
        assertEquals("Staples: Rice, Atta & Flours, Dals & Pulses\nBeverages: Tea, Coffee\nSnacks: Biscuits & Cookies, Chips & Namkeen\n",
                rows(specials));
    }
}
