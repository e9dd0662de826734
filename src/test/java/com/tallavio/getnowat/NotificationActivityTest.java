package com.tallavio.getnowat;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallavio.getnowat.model.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * NotificationActivity lists the stored push messages, unread first; a tap marks a message
 * read and copies its coupon code.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen as the message notification does and lays its list out. */
    private RecyclerView open() {
        Intent intent = new Intent(app, NotificationActivity.class).putExtra("KEY_FROM", "noti");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.noti_act_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.noti_title)).getText().toString();
    }

    @Test
    public void unreadFirstAndATapMarksReadAndCopiesTheCoupon() {
        // Opened from the drawer with nothing stored: the no-data panel.
        Intent intent = new Intent(app, NotificationActivity.class);
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noti_act_no_data).getVisibility());

        DBHelper dbHelper = new DBHelper(app);
        dbHelper.insertMessage("Weekend offer", "Rs 50 off", "SAVE50", "16-12-2026 10:00:00 AM ");
        // A message arriving while the empty screen is open shows there, as GcmIntentService tells it.
        app.sendBroadcast(new Intent("NOTIFICATION").putExtra("NEW_NOTIFICATION", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.findViewById(R.id.noti_act_no_data).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noti_act_container).getVisibility());
        dbHelper.insertMessage("Happy Diwali", "From GetNowAt", "", "17-12-2026 09:00:00 AM ");
        RecyclerView list = open();
        assertEquals("Happy Diwali", title(list, 0));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.noti_adp_action_ll).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.noti_adp_action_ll).getVisibility());
        list.getChildAt(0).findViewById(R.id.noti_adp_cv).performClick();
        assertEquals(1, dbHelper.getMessageCount());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());

        // Reopened: the read greeting goes below the unread coupon; tapping that copies its code.
        list = open();
        assertEquals("Weekend offer", title(list, 0));
        assertEquals("Happy Diwali", title(list, 1));
        list.getChildAt(0).findViewById(R.id.noti_adp_cv).performClick();
        assertEquals(0, dbHelper.getMessageCount());
        assertEquals("SAVE50", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Coupon code copied to clipboard!", ShadowToast.getTextOfLatestToast());
    }
}
