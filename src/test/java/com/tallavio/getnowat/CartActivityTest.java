/*
 * Tests the cart screen. Lines are written straight into DBHelper and the badge count and total
 * are copied into ApplicationClass before CartActivity is built. Row buttons change quantities,
 * and each change is checked against the total, the line count and the database. The first test
 * checks the checkout path when logged out; the second checks it when logged in. The second test
 * also opens a product detail screen and checks that changes made there show on return, then
 * checks the empty-cart panel and its start-shopping button.
 */
package com.tallavio.getnowat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.tallavio.getnowat.ShopServer.row;
import static com.tallavio.getnowat.ShopServer.saveLogin;
import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart screen as the cart badge opens it, with lines put in the cart database as the
 * product screens put them.
 */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    /**
     * least is the struck-out list price and sale is the price charged per unit. The rows show
     * sale in pro_adp_pro_price and least in pro_adp_pro_offerprice.
     */
    static ProductDetailPojo product(String id, String name, double least, double sale, String qty) {
        ProductDetailPojo p = new ProductDetailPojo();
        p.setId(id);
        p.setName(name);
        p.setImage(id + ".png");
        p.setLeast_price(least);
        p.setSale_price(sale);
        p.setShop_id("1");
        p.setShop_name("Shop");
        p.setAttribute("0");
        p.setQuantity(qty);
        return p;
    }

    /** Puts lines in the cart and the badge count and total in ApplicationClass, as ProductAdapter does. */
    static void fillCart(ProductDetailPojo... products) {
        // Each product becomes one cart row. ApplicationClass is filled afterwards because the
        // screen reads the count and total from there.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        for (ProductDetailPojo p : products) db.addToCart(p);
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        app.setCartCount(db.getCartCount());
        app.setCartTotal(db.getCartTotal());
    }

    @Test
    public void quantityUpAndDownToRemovalFollowsTotalsAndCheckoutGoesToVerification() {
        saveLogin(false, null);
        fillCart(product("4", "Toor Dal", 140, 128, "1"), product("10", "Marie Biscuits", 30, 30, "2"));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        TextView total = cart.findViewById(R.id.snack_bar_cart_total);
        TextView count = cart.findViewById(R.id.snack_bar_cart_number);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_act_container).getVisibility());
        // 128 × 1 + 30 × 2 = 188, shown as a double with one decimal.
        assertEquals("₹ 188.0", total.getText().toString());
        // Counts lines, not units: two lines holding three units show "2".
        assertEquals("2", count.getText().toString());

        View dal = row(cart.findViewById(R.id.cart_act_rv), 0);
        assertEquals("Toor Dal", text(dal, R.id.pro_adp_mainpro_name));
        assertEquals("₹ 128.0", text(dal, R.id.pro_adp_pro_price));
        assertEquals("₹ 140.0", text(dal, R.id.pro_adp_pro_offerprice));
        // "+" raises the dal to 2, so the total becomes 128 × 2 + 60 = 316. The new quantity is
        // also written to the dal's database row.
        dal.findViewById(R.id.pro_adp_add_btn).performClick();
        assertEquals("2", text(dal, R.id.pro_adp_qty));
        assertEquals("₹ 316.0", total.getText().toString());
        assertEquals("2", new DBHelper(cart).getCartProduct().get(0).getQuantity());

        dal.findViewById(R.id.pro_adp_remove_btn).performClick();
        dal.findViewById(R.id.pro_adp_remove_btn).performClick();
        // Two "−" clicks take the dal from 2 to 0. The row view stays on screen showing "0".
        assertEquals("0", text(dal, R.id.pro_adp_qty));
        // Only the biscuits are left: 30 × 2 = 60. The count drops to one line and the database
        // agrees, so a line at zero is removed from storage.
        assertEquals("₹ 60.0", total.getText().toString());
        assertEquals("1", count.getText().toString());
        assertEquals(1, new DBHelper(cart).getCartCount());

        // While logged out, checkout goes to mobile verification instead of the address list.
        cart.findViewById(R.id.cart_act_snack).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(MobileVerificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInCheckoutGoesToAddresses_detailChangesShowOnReturn_emptyCartOffersStartShopping()
            throws Exception {
        // The product detail screen opened later needs the test server running.
        ShopServer.ensureRunning();
        saveLogin(true, null);
        fillCart(product("12", "Salted Potato Chips", 20, 20, "1"));
        // The controller is kept so the cart can be paused, stopped and restarted around the
        // detail screen, as happens when another activity covers it.
        ActivityController<CartActivity> shown = Robolectric.buildActivity(CartActivity.class, new Intent()).setup();
        CartActivity cart = shown.get();
        cart.findViewById(R.id.cart_act_snack).performClick();
        assertEquals(AddressListActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // A line opens its product detail; a + there shows in the line and the total on return.
        row(cart.findViewById(R.id.cart_act_rv), 0).findViewById(R.id.pro_adp_container).performClick();
        // The cart is stopped before the detail screen opens, so that restart().resume() later
        // makes it refresh from storage.
        shown.pause().stop();
        ProductDetailActivity detail = ProductDetailActivityTest.open(shadowOf(cart).getNextStartedActivity());
        detail.findViewById(R.id.pro_dia_add_btn).performClick();
        detail.onBackPressed();
        shown.restart().resume();
        View chips = row(cart.findViewById(R.id.cart_act_rv), 0);
        assertEquals("2", text(chips, R.id.pro_adp_qty));
        // The detail's "+" doubled the chips: 20 × 2 = 40.
        assertEquals("₹ 40.0", text(cart.getWindow().getDecorView(), R.id.snack_bar_cart_total));

        chips.findViewById(R.id.pro_adp_remove_btn).performClick();
        chips.findViewById(R.id.pro_adp_remove_btn).performClick();
        // The quantity goes 2 → 1 → 0, which removes the only line.
        assertEquals(0, new DBHelper(cart).getCartCount());
        cart.findViewById(R.id.cart_act_snack).performClick();
        // With nothing in the cart, checkout starts no activity and only shows a toast.
        assertNull(shadowOf(cart).getNextStartedActivity());
        assertEquals("Please add item on cart", ShadowToast.getTextOfLatestToast());

        // A fresh cart screen over an empty database shows the no-data panel.
        CartActivity empty = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.cart_act_container).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cart_act_no_data).getVisibility());
        empty.findViewById(R.id.cart_act_startshop_btn).performClick();
        Intent home = shadowOf(empty).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Start shopping returns to Home with FLAG_ACTIVITY_CLEAR_TOP and finishes the cart.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(empty.isFinishing());
    }
}
