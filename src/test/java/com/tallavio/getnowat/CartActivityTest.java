package com.tallavio.getnowat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the cart screen as the cart badge opens it, with lines put in the cart database as the
 * product screens put them.
 */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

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
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        for (ProductDetailPojo p : products) db.addToCart(p);
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        app.setCartCount(db.getCartCount());
        app.setCartTotal(db.getCartTotal());
    }

    static void seedLogin(String json) {
        new SessionData(RuntimeEnvironment.getApplication()).setObjectAsString("LOGIN_DATA", json);
    }

    private static View row(CartActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.cart_act_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void quantityUpAndDownToRemovalFollowsTotalsAndCheckoutGoesToVerification() {
        seedLogin("{\"userId\":\"1001\",\"isLoggedIn\":false}");
        fillCart(product("4", "Toor Dal", 140, 128, "1"), product("10", "Marie Biscuits", 30, 30, "2"));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        TextView total = cart.findViewById(R.id.snack_bar_cart_total);
        TextView count = cart.findViewById(R.id.snack_bar_cart_number);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_act_container).getVisibility());
        assertEquals("₹ 188.0", total.getText().toString());
        assertEquals("2", count.getText().toString());

        View dal = row(cart, 0);
        assertEquals("Toor Dal", text(dal, R.id.pro_adp_mainpro_name));
        assertEquals("₹ 128.0", text(dal, R.id.pro_adp_pro_price));
        assertEquals("₹ 140.0", text(dal, R.id.pro_adp_pro_offerprice));
        dal.findViewById(R.id.pro_adp_add_btn).performClick();
        assertEquals("2", text(dal, R.id.pro_adp_qty));
        assertEquals("₹ 316.0", total.getText().toString());
        assertEquals("2", new DBHelper(cart).getCartProduct().get(0).getQuantity());

        dal.findViewById(R.id.pro_adp_remove_btn).performClick();
        dal.findViewById(R.id.pro_adp_remove_btn).performClick();
        assertEquals("0", text(dal, R.id.pro_adp_qty));
        assertEquals("₹ 60.0", total.getText().toString());
        assertEquals("1", count.getText().toString());
        assertEquals(1, new DBHelper(cart).getCartCount());

        cart.findViewById(R.id.cart_act_snack).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(MobileVerificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInCheckoutGoesToAddressesAndEmptyCartOffersStartShopping() {
        seedLogin("{\"userId\":\"1001\",\"appToken\":\"t\",\"isLoggedIn\":true}");
        fillCart(product("12", "Salted Potato Chips", 20, 20, "1"));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        cart.findViewById(R.id.cart_act_snack).performClick();
        assertEquals(AddressListActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        row(cart, 0).findViewById(R.id.pro_adp_remove_btn).performClick();
        assertEquals(0, new DBHelper(cart).getCartCount());
        cart.findViewById(R.id.cart_act_snack).performClick();
        assertNull(shadowOf(cart).getNextStartedActivity());
        assertEquals("Please add item on cart", ShadowToast.getTextOfLatestToast());

        CartActivity empty = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.cart_act_container).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cart_act_no_data).getVisibility());
        empty.findViewById(R.id.cart_act_startshop_btn).performClick();
        Intent home = shadowOf(empty).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(empty.isFinishing());
    }
}
