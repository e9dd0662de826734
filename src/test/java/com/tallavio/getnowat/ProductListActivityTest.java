/*
 * Exercises ProductListActivity as reached through Home and CategoryActivity, with helpers that
 * ProductDetailActivityTest also calls. dairyOfFreshMart() walks Home to the store's first
 * category row and returns the intent that row started. openDairyOfFreshMart() builds the list
 * from that intent and waits until row 0 is bound, and row() brings any position into view. The
 * tests check tab titles, one row per pack, and cart arithmetic. They also check that lifecycle
 * changes during or after the first load neither lose nor duplicate rows, and that a long tab
 * loads another page when scrolled to its end.
 */
package com.tallavio.getnowat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A category row of a store opens ProductListActivity; its tabs list the store's products
 * of each level-three category, one row per pack size, and add/remove follow in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @Before
    public void server() throws Exception {
        ShopServer.ensureRunning();
    }

    /** Home, the FreshMart store row, then its "Dairy" row: the intent that opens its product list. */
    static Intent dairyOfFreshMart() throws Exception {
        HomeActivity home = CategoryActivityTest.openHome();
        CategoryActivity categories = CategoryActivityTest.openCategories(
                CategoryActivityTest.clickHomeRow(home, "Dairy & Bakery Shops", "FreshMart Indiranagar"));
        ListView list = (ListView) categories.findViewById(R.id.cat_act_lv);
        // No layout has run on this list, so the item view is built from the adapter; position 0
        // is the Dairy row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(categories).getNextStartedActivity();
    }

    /** The product list as the app opens it from there. */
    static ProductListActivity openDairyOfFreshMart() throws Exception {
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, dairyOfFreshMart()).setup().get();
        final RecyclerView rows = (RecyclerView) products.findViewById(R.id.pro_frag_rv);
        // Both checks are needed: the adapter can report items before layout has created the
        // holder that row() and the clicks depend on.
        ShopServer.until(() -> rows != null && rows.getAdapter().getItemCount() > 0
                && rows.findViewHolderForAdapterPosition(0) != null);
        return products;
    }

    static View row(Object screen, int position) {
        // The screen is passed as Object and cast, so callers can hand in any activity that
        // contains pro_frag_rv.
        RecyclerView rows = (RecyclerView) ((android.app.Activity) screen).findViewById(R.id.pro_frag_rv);
        // scrollToPosition only requests a layout; idling the main looper runs it, so the holder
        // for the position exists and the lookup below does not return null.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabsListTheStoreProducts_addAndRemoveFollowInCartBadgeAndTotal() throws Exception {
        ProductListActivity screen = openDairyOfFreshMart();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.pro_act_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Milk", tabs.getTabAt(0).getText().toString());
        assertEquals("Butter & Paneer", tabs.getTabAt(1).getText().toString());
        assertEquals("FreshMart Indiranagar", text(screen.getWindow().getDecorView(), R.id.toolbar_title));

        // Toned Milk comes in two pack sizes: one row each.
        View small = row(screen, 0), large = row(screen, 1);
        assertEquals("Toned Milk", text(small, R.id.pro_adp_mainpro_name));
        assertEquals("500 ml", text(small, R.id.pro_adp_subpro_name));
        assertEquals("\u20B9 26.0", text(small, R.id.pro_adp_pro_price));
        assertEquals("1 l", text(large, R.id.pro_adp_subpro_name));

        small.findViewById(R.id.pro_adp_add_btn).performClick();
        small.findViewById(R.id.pro_adp_add_btn).performClick();
        large.findViewById(R.id.pro_adp_add_btn).performClick();
        View badge = screen.findViewById(R.id.toolbar_cart_number);
        assertEquals("2", ((TextView) badge).getText().toString());
        // Two 500 ml packs at 26.0 plus one 1 l pack give 102.0, so the 1 l pack costs 50.0; the
        // badge reads 2 because two packs are in the cart.
        assertEquals("\u20B9 102.0", text(screen.getWindow().getDecorView(), R.id.snack_bar_cart_total));
        assertEquals("2", text(small, R.id.pro_adp_qty));

        small.findViewById(R.id.pro_adp_remove_btn).performClick();
        small.findViewById(R.id.pro_adp_remove_btn).performClick();
        small.findViewById(R.id.pro_adp_remove_btn).performClick(); // at 0: nothing more
        // With the 500 ml pack back at 0 its row is gone, leaving one row and a total of 50.0.
        assertEquals("1", ((TextView) badge).getText().toString());
        assertEquals("\u20B9 50.0", text(screen.getWindow().getDecorView(), R.id.snack_bar_cart_total));
        List<ProductDetailPojo> cart = new DBHelper(screen).getCartProduct();
        assertEquals(1, cart.size());
        assertEquals("Toned Milk", cart.get(0).getName());
        // The remaining row is the 1 l pack, whose attribute is 1009.
        assertEquals("1009", cart.get(0).getAttribute());
        assertEquals("1", cart.get(0).getQuantity());

        large.findViewById(R.id.pro_adp_remove_btn).performClick();
        // Emptying the cart hides the badge rather than showing 0.
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(new DBHelper(screen).getCartProduct().isEmpty());
    }

    /** Left while the first page still loads, then back: the page loads. */
    @Test
    public void firstPageLoadsAfterLeavingWhileItLoaded() throws Exception {
        ActivityController<ProductListActivity> screen = Robolectric.buildActivity(ProductListActivity.class, dairyOfFreshMart());
        // Requests are held while the screen is set up, paused and resumed, so the first page's
        // request is still open across the pause; the wait below proves that it still completes
        // and fills the list.
        ShopServer.withRequestsHeld(() -> screen.setup().pause().resume());
        final RecyclerView rows = (RecyclerView) screen.get().findViewById(R.id.pro_frag_rv);
        ShopServer.until(() -> rows.getAdapter().getItemCount() > 0);
    }

    /** Left for a row's product page after the rows loaded, then back: the same rows, once each. */
    @Test
    public void rowsStayOnceEachAfterComingBackFromAProductPage() throws Exception {
        ActivityController<ProductListActivity> screen = Robolectric.buildActivity(ProductListActivity.class, dairyOfFreshMart()).setup();
        final RecyclerView rows = (RecyclerView) screen.get().findViewById(R.id.pro_frag_rv);
        // The Milk tab has exactly two rows, one for each pack size of Toned Milk.
        ShopServer.until(() -> rows.getAdapter().getItemCount() == 2);
        row(screen.get(), 1).findViewById(R.id.pro_adp_container).performClick();
        assertEquals(ProductDetailActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // Runs the lifecycle of returning from the detail screen the click started.
        screen.pause().stop().restart().start().resume();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waiting until the AsyncTask pool has nothing running or queued lets any reload started
        // by the return finish first; otherwise a late response could add rows after the count
        // below.
        ShopServer.until(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        // Still 2, in the same order, so no row was added twice.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("500 ml", text(row(screen.get(), 0), R.id.pro_adp_subpro_name));
        assertEquals("1 l", text(row(screen.get(), 1), R.id.pro_adp_subpro_name));
    }

    /** Home's "Snacks" row: the "Chips & Namkeen" tab loads 10 products a page, the next on scrolling to the end. */
    @Test
    public void productsComePageByPage() throws Exception {
        HomeActivity home = CategoryActivityTest.openHome();
        ProductListActivity screen = Robolectric.buildActivity(ProductListActivity.class,
                CategoryActivityTest.clickHomeRow(home, "Grocery & Staples", "Snacks")).setup().get();
        final TabLayout tabs = (TabLayout) screen.findViewById(R.id.pro_act_tabs);
        // The tabs come from a request, so their count is awaited before the pager is switched.
        ShopServer.until(() -> tabs.getTabCount() == 2);
        assertEquals("Chips & Namkeen", tabs.getTabAt(1).getText().toString());
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.pro_act_viewpager)).setCurrentItem(1);
        // Idling lets the pager create the selected page and start that page's first request.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the pager's second child as the Chips & Namkeen page, which relies on child order
        // matching tab order.
        final RecyclerView rows = (RecyclerView) ((android.support.v4.view.ViewPager) screen
                .findViewById(R.id.pro_act_viewpager)).getChildAt(1).findViewById(R.id.pro_frag_rv);
        ShopServer.until(() -> rows.getAdapter().getItemCount() == 10);

        // Position 9 is the last row of the first page; scrolling there makes the list ask for the
        // next page, and a count of 12 means that page holds 2 products.
        rows.scrollToPosition(9);
        ShopServer.until(() -> rows.getAdapter().getItemCount() == 12);
    }
}
