/*
 * A Robolectric test of checkout for a fresh logged-in user with two products in the cart and one
 * saved address. The cart's checkout bar opens the address list, and tapping the address card
 * opens PlaceOrderActivity with the name, line count and total. An unknown coupon is refused with
 * a toast and the discount panel stays hidden. A valid coupon shows the discount and the reduced
 * payable amount. Placing the order shows a numeric order number and empties both the cart
 * database and the application's cart count.
 */
package com.tallavio.getnowat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.UserDetailPojo;
import com.tallavio.getnowat.utility.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.tallavio.getnowat.ShopServer.row;
import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout from the logged-in cart through the address list's card to PlaceOrderActivity,
 * a coupon refused and one applied, and the order placed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    @Test
    public void couponThenOrderShowsTheOrderNumberAndEmptiesTheCart() throws Exception {
        ShopServer.ensureRunning();
        // A fresh phone number gives a new user, so the order placed here is unaffected by earlier
        // runs.
        MyOrderActivityTest.logIn(MyOrderActivityTest.freshPhone());
        CartActivityTest.fillCart(CartActivityTest.product("4", "Toor Dal", 140, 128, "2"),
                CartActivityTest.product("10", "Marie Biscuits", 30, 30, "1"));
        UserDetailPojo address = new UserDetailPojo();
        address.setFirst_name("Asha");
        address.setLast_name("Rao");
        address.setShipping_address("12,Main Rd");
        address.setShipping_city("Pune");
        address.setShipping_postal_code("411001");
        // The address list screen reads saved addresses from USER_ADDRESS_LIST as a JSON list; one
        // address gives one card.
        new SessionData(RuntimeEnvironment.getApplication()).setObjectAsString("USER_ADDRESS_LIST",
                new Gson().toJson(Collections.singletonList(address)));

        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        // The checkout bar starts the address list, which the shadow records for the next step.
        cart.findViewById(R.id.cart_act_snack).performClick();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // Tapping the first address card starts PlaceOrderActivity with that address.
        row((RecyclerView) list.findViewById(R.id.addeditadd_act_rv), 0).performClick();
        PlaceOrderActivity checkout = Robolectric.buildActivity(PlaceOrderActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Asha Rao", text(checkout.getWindow().getDecorView(), R.id.place_order_name_txt));
        // The items count is the number of cart lines, 2, not the total quantity of 2 + 1 = 3.
        assertEquals("2", text(checkout.getWindow().getDecorView(), R.id.place_order_items_txt));
        // The total is 128 * 2 + 30 * 1 = 286.
        assertEquals("₹ 286.0", text(checkout.getWindow().getDecorView(), R.id.place_order_total_txt));

        EditText code = checkout.findViewById(R.id.place_order_coupon_et);
        View couponPanel = checkout.findViewById(R.id.place_order_coupon_ll);
        code.setText("NOSUCHCODE");
        checkout.findViewById(R.id.place_order_apply_btn).performClick();
        ShopServer.until(() -> "Invalid coupon code".equals(ShadowToast.getTextOfLatestToast()));
        // A refused coupon leaves the discount panel hidden.
        assertEquals(View.GONE, couponPanel.getVisibility());
        code.setText("WELCOME50");
        checkout.findViewById(R.id.place_order_apply_btn).performClick();
        ShopServer.until(() -> couponPanel.getVisibility() == View.VISIBLE);
        assertEquals("₹ 50.00", text(couponPanel, R.id.place_order_discount_txt));
        // The payable amount is the total minus the discount: 286 - 50 = 236.
        assertEquals("₹ 236.0", text(couponPanel, R.id.place_order_payable_txt));

        checkout.findViewById(R.id.place_order_btn).performClick();
        View done = checkout.findViewById(R.id.place_order_done_ll);
        ShopServer.until(() -> done.getVisibility() == View.VISIBLE);
        String orderNo = text(done, R.id.place_order_orderno_txt);
        assertTrue(orderNo, orderNo.matches("\\d+"));
        assertEquals(0, new DBHelper(checkout).getCartCount());
        // Both the cart database and the application's cached cart count are cleared after the
        // order is placed.
        assertEquals(0, ((ApplicationClass) checkout.getApplication()).getCartCount());
    }
}
