/*
 * Feeds push messages through the real receive path and checks what GcmIntentService leaves
 * behind: rows in DBHelper's message table, notifications in the shadow NotificationManager, and a
 * feedback request saved in SessionData. push() sends the ordered broadcast the push service would
 * send, then builds and starts the service the receiver asked for. done() reports whether every
 * given service has stopped itself. Each test pushes all its messages first and waits for all of
 * them before asserting, so the services work side by side.
 */
package com.tallavio.getnowat;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallavio.getnowat.gcm.GcmIntentService;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.FeedbackPojo;
import com.tallavio.getnowat.model.NotificationPojo;
import com.tallavio.getnowat.utility.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message reaches GcmBroadcastReceiver, which hands it to GcmIntentService; that
 * stores and notifies greetings and coupons, notifies newer versions and saves feedback requests.
 * The service works about 25 s on each message before handling it, so the tests wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps posted notifications, so the tests can read them back by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The push service's ordered broadcast to the app's receiver; the service it starts is run. */
    private GcmIntentService push(String notice) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("from", "1234").putExtra("Notice", notice);
        // The broadcast requires receivers to hold the C2D_MESSAGE permission; granting it to the
        // app lets the app's own receiver get the message.
        shadowOf(app).grantPermissions(app.getPackageName() + ".permission.C2D_MESSAGE");
        app.sendOrderedBroadcast(message, app.getPackageName() + ".permission.C2D_MESSAGE");
        // Runs the receiver on the main looper so it has started the service before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Start id 1 is passed with the command, and done() later looks for that same id.
        return Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).get();
    }

    private static boolean done(GcmIntentService... services) {
        for (GcmIntentService service : services) {
            // A finished service stops itself with its start id, which is 1 here; any other value
            // means it is still working.
            if (shadowOf(service).getStopSelfId() != 1) return false;
        }
        return true;
    }

    @Test
    public void couponMessageIsStoredNotifiedAndOpensTheNotifications() throws Exception {
        GcmIntentService coupon = push("{\"type\":\"Coupon\",\"msgtitle\":\"Weekend offer\",\"msgdetail\":\"Rs 50 off\",\"couponcode\":\"SAVE50\"}");
        GcmIntentService update = push("{\"type\":\"AppUpdate\",\"updateversion\":\"2\"}");
        // Both services must finish, because the update's notification is checked as well.
        ShopServer.until(() -> done(coupon, update));
        List<NotificationPojo> stored = new DBHelper(app).getMessages();
        // Only the coupon is stored; the update message posts a notification but adds no row.
        assertEquals(1, stored.size());
        assertEquals("SAVE50", stored.get(0).getCouponCode());
        // Stored messages start unread.
        assertEquals("0", stored.get(0).getIsRead());
        // Messages are posted under id 201 and updates under 101.
        Notification shown = notifications.getNotification(201);
        assertEquals("Weekend offer", shown.extras.getString(Notification.EXTRA_TITLE));
        // A version above the installed one (1) is notified.
        assertEquals("New Update Available",
                notifications.getNotification(101).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // The saved intent is what the notification would open, so building NotificationActivity
        // from it opens the list as a tap would.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.noti_act_rv);
        // The RecyclerView creates child views only after measure and layout, so getChildAt(0)
        // needs both.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("SAVE50", ((TextView) list.getChildAt(0).findViewById(R.id.noti_code)).getText().toString());
    }

    @Test
    public void greetingSameVersionUpdateAndFeedbackMessages() throws Exception {
        // One service instance per message, so their work runs side by side.
        GcmIntentService greeting = push("{\"type\":\"GreeetingMsg\",\"msgtitle\":\"Happy Diwali\",\"msgdetail\":\"From GetNowAt\"}");
        GcmIntentService update = push("{\"type\":\"AppUpdate\",\"updateversion\":\"1\"}");
        GcmIntentService feedback = push("{\"type\":\"Feedback\",\"order_number\":\"1005\",\"order_id\":\"5\","
                + "\"created\":\"2026-12-16 10:00:00\",\"delivered\":\"2026-12-16 12:00:00\"}");
        ShopServer.until(() -> done(greeting, update, feedback));
        List<NotificationPojo> stored = new DBHelper(app).getMessages();
        // The update and the feedback request add no row, so the greeting is the only one.
        assertEquals(1, stored.size());
        assertEquals("Happy Diwali", stored.get(0).getTitle());
        assertEquals("", stored.get(0).getCouponCode());
        assertEquals("Happy Diwali", notifications.getNotification(201).extras.getString(Notification.EXTRA_TITLE));
        // The update for the installed version (1) is not notified.
        assertNull(notifications.getNotification(101));
        // The feedback request is kept as JSON under FEEDBACK_POJO in SessionData, with order_id
        // read into ordId and order_number into ordNumber.
        FeedbackPojo saved = new Gson().fromJson(new SessionData(app).getObjectAsString("FEEDBACK_POJO"), FeedbackPojo.class);
        assertEquals("5", saved.getOrdId());
        assertEquals("1005", saved.getOrdNumber());
    }
}
