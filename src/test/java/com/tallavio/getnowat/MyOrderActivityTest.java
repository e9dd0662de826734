/*
 * A Robolectric test for MyOrderActivity and OrderDetailActvity. It logs in a fresh user and first
 * sees the no-data panel. It then places one order with lines built from the cart database and
 * sees that order's card with number, name, joined address, today's date and pending status.
 * Tapping the card opens the order's lines with quantity and both prices. Finally it stores a
 * refused token and expects an error toast, with the no-data panel kept hidden. freshPhone and
 * logIn are reused by other tests in the package to start from a new logged-in user.
 */
package com.tallavio.getnowat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.webservice.SyncServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.tallavio.getnowat.ShopServer.row;
import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders lists the logged-in user's orders from the server's myorders, and a card opens
 * the order's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    /** A fresh 10-digit number, so the shared server gives a user with no orders yet. */
    static String freshPhone() {
        // %09d zero-pads the remainder, so the result is always 10 digits. For example, a
        // remainder of 4567 gives 9000004567.
        return "9" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** Logs in as MobileVerificationActivity stores it after generate_otp and a matching OTP. */
    static LoginPojo logIn(String phone) throws Exception {
        // generateOtp's data supplies the user id, app token and OTP that a successful
        // verification would store.
        JSONObject data = new JSONObject(new SyncServer(RuntimeEnvironment.getApplication()).generateOtp("", phone))
                .getJSONObject("data");
        LoginPojo login = new LoginPojo();
        login.setUserId(data.getString("user_id"));
        login.setAppToken(data.getString("app-token"));
        login.setPhone(phone);
        login.setOtp(data.getString("otp"));
        // The login is marked logged in directly, with no OTP typed in.
        login.setIsLoggedIn(true);
        new SessionData(RuntimeEnvironment.getApplication()).setObjectAsString("LOGIN_DATA", new Gson().toJson(login));
        return login;
    }

    @Test
    public void listsTheUsersOrderAndItsLines() throws Exception {
        ShopServer.ensureRunning();
        LoginPojo login = logIn(freshPhone());
        // A fresh user has no orders yet, so the first screen ends on the no-data panel.
        MyOrderActivity empty = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
        ShopServer.until(() -> empty.findViewById(R.id.myord_act_no_data).getVisibility() == View.VISIBLE);

        // an order of this user, its lines from the cart database as checkout sends them
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Puts one product line in the local cart so the order's products come from the cart
        // database.
        db.addToCart(CartActivityTest.product("4", "Toor Dal", 140, 128, "2"));
        Map<String, String> order = new HashMap<>();
        order.put("first_name", "Asha");
        order.put("last_name", "Rao");
        order.put("shipping_address", "12,Main Rd");
        order.put("shipping_city", "Pune");
        order.put("shipping_postal_code", "411001");
        order.put("shipping_phone", login.getPhone());
        // getJsonCartProduct builds the products JSON from the cart rows, in the form placeOrder
        // is sent here.
        order.put("products", db.getJsonCartProduct().toString());
        String orderNo = new JSONObject(new SyncServer(RuntimeEnvironment.getApplication())
                .placeOrder(login.getUserId(), login.getAppToken(), order)).getJSONObject("data").getString("order_no");

        // A new instance is built because the first one has already loaded its empty list.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
        ShopServer.until(() -> orders.findViewById(R.id.myord_act_container).getVisibility() == View.VISIBLE);
        View card = row((RecyclerView) orders.findViewById(R.id.myord_act_rv), 0);
        assertEquals(orderNo, text(card, R.id.ord_head_ord_no_txt));
        assertEquals("Asha Rao", text(card, R.id.ord_head_bil_name));
        // The billing address is the address, city and postal code joined with commas.
        assertEquals("12,Main Rd,Pune,411001", text(card, R.id.ord_head_bil_add));
        // The order date is shown as dd-MM-yyyy of the day the test runs.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(card, R.id.ord_head_date));
        assertEquals("pending", text(card, R.id.ord_head_status_txt));

        card.performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        // The detail screen is built from the intent the card click started, so it receives the
        // extras the list put in.
        OrderDetailActvity lines = Robolectric.buildActivity(OrderDetailActvity.class, detail).setup().get();
        View line = row((RecyclerView) lines.findViewById(R.id.orddet_act_rv), 0);
        assertEquals("Toor Dal", text(line, R.id.pro_adp_mainpro_name));
        assertEquals("2", text(line, R.id.pro_adp_qty));
        assertEquals("₹ 128.0", text(line, R.id.pro_adp_pro_price));
        assertEquals("₹ 140.0", text(line, R.id.pro_adp_pro_offerprice));

        // A refused app token, such as an expired login, is an error and not an empty list.
        login.setAppToken("expired");
        // The refused token must be written back to LOGIN_DATA, because the activity reads the
        // login from the session.
        new SessionData(RuntimeEnvironment.getApplication()).setObjectAsString("LOGIN_DATA", new Gson().toJson(login));
        MyOrderActivity refused = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
        ShopServer.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(refused.getString(R.string.error_wrong), ShadowToast.getTextOfLatestToast());
        // The no-data panel stays GONE, so a refused token is not shown as an empty order list.
        assertEquals(View.GONE, refused.findViewById(R.id.myord_act_no_data).getVisibility());
    }
}
