/*
 * Robolectric tests for the app's feedback flow. A feedback request is saved in the session, Home
 * is opened and starts FeedbackActivity, and a real touch on the rating bar makes that screen post
 * the rating. For an order the server knows, the post succeeds: the screen finishes and the saved
 * request is removed. For an order id the server does not know, a toast reports the failure, the
 * screen stays open and the request is kept. Each test relies on setUp having started the test
 * server and reset the stored login first.
 */
package com.tallavio.getnowat;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallavio.getnowat.model.FeedbackPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home opens Feedback while a request is saved; a rating is posted and clears it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private Application app;
    private SessionData session;

    @Before
    public void setUp() throws Exception {
        // The test server must be running before any SyncServer call or activity request in these
        // tests.
        ShopServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        session = new SessionData(app);
        // Resets the stored login through ShopServer.saveLogin(false, null), so both tests start
        // from the same login state.
        ShopServer.saveLogin(false, null);
    }

    /** The feedback request as GcmIntentService saves it from a "Feedback" push. */
    private void saveRequest(String orderId, String orderNumber) {
        // The order timestamp is stored in yyyy-MM-dd HH:mm:ss form. The first test checks that
        // the screen shows its date part as dd-MM-yyyy.
        session.setObjectAsString(Utils.FEEDBACK_POJO, new Gson().toJson(
                new FeedbackPojo(orderId, orderNumber, "2026-12-01 10:00:00", "2026-12-02"), FeedbackPojo.class));
    }

    /** Home opens the feedback screen; the user taps the middle of the given star. */
    private ActivityController<FeedbackActivity> rate(float stars) {
        // setup() drives the activity through create, start and resume. Home finds the saved
        // request there and starts FeedbackActivity, which the shadow records instead of
        // launching.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), opened.getComponent().getClassName());
        // Building FeedbackActivity from the captured intent gives it exactly the extras Home put
        // in.
        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class, opened).setup();
        RatingBar bar = (RatingBar) feedback.get().findViewById(R.id.feedback_ratingBar);
        // Robolectric does not lay views out by itself. Without this measure and layout the bar's
        // width stays 0 and every touch maps to the same rating.
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        // Puts x at the centre of the chosen star's segment. For example, with no padding, a width
        // of 250 and 5 stars, 4 stars gives x = 250 * 3.5 / 5 = 175, which is the middle of the
        // fourth segment (150 to 200).
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        // A down event followed by an up event at the same x, 10 ms apart, forms a tap. A y of 1
        // keeps the touch inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
        // Confirms that the touch set exactly the requested rating before the caller relies on it.
        assertEquals(stars, bar.getRating(), 0.01);
        return feedback;
    }

    @Test
    public void ratingADeliveredOrderPostsItAndClearsTheRequest() throws Exception {
        // An order the server knows: a verified user places it.
        SyncServer server = new SyncServer(app);
        // A 10-digit number starting with 9 that changes from run to run, so the server creates a
        // fresh user. For example, a nanoTime ending in 123456789 gives 9123456789.
        String phone = String.valueOf(9000000000L + System.nanoTime() % 1000000000L);
        // generateOtp's data object supplies the user_id and app-token that placeOrder and
        // getMyOrders need.
        JSONObject user = new JSONObject(server.generateOtp("", phone)).getJSONObject("data");
        Map<String, String> order = new HashMap<>();
        order.put("first_name", "Asha");
        order.put("shipping_address", "12 MG Road");
        order.put("shipping_city", "Bengaluru");
        order.put("shipping_postal_code", "560001");
        order.put("shipping_phone", phone);
        order.put("products", "[{\"id\":\"1\",\"attribute\":\"1001\",\"quantity\":\"1\"}]");
        String orderNo = new JSONObject(server.placeOrder(user.getString("user_id"), user.getString("app-token"), order))
                .getJSONObject("data").getString("order_no");
        // The phone number is fresh, so the only order in myorders is the one just placed; its id
        // is what the feedback post refers to.
        String orderId = new JSONObject(server.getMyOrders(user.getString("user_id"), user.getString("app-token")))
                .getJSONArray("data").getJSONObject(0).getJSONObject("Order").getString("id");
        saveRequest(orderId, orderNo);

        FeedbackActivity feedback = rate(4).get();
        assertEquals(orderNo, ((TextView) feedback.findViewById(R.id.feedback_ordno_txt)).getText().toString());
        assertEquals("01-12-2026", ((TextView) feedback.findViewById(R.id.feedback_orddate_txt)).getText().toString());
        // The screen finishes only once the post has succeeded, so the request must be gone by the
        // time this wait ends.
        ShopServer.until(feedback::isFinishing);
        assertFalse(session.isPresent(Utils.FEEDBACK_POJO));
    }

    @Test
    public void refusedRatingKeepsTheRequestAndSaysSo() throws Exception {
        // An order id the server has no record of, so the server refuses the rating.
        saveRequest("999999999", "999999999");
        FeedbackActivity feedback = rate(3).get();
        ShopServer.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Problem in saving feedback please try again", ShadowToast.getTextOfLatestToast());
        // A refused post leaves the screen open so the user can rate again, and the saved request
        // stays in the session.
        assertFalse(feedback.isFinishing());
        assertTrue(session.isPresent(Utils.FEEDBACK_POJO));
    }
}
