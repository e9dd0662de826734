package com.tallavio.getnowat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallavio.getnowat.utility.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the address list as the logged-in cart's checkout opens it; an address added, edited and
 * deleted through AddEditAddressActivity and the list's row buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static View row(AddressListActivity list, int position) {
        RecyclerView rv = list.findViewById(R.id.addeditadd_act_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds one address through the list's add button, as a user fills the form. */
    static AddressListActivity listWithOneAddress() {
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.addeditadd_act_no_data).getVisibility());
        list.findViewById(R.id.addeditadd_fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddEditAddressActivity form = Robolectric.buildActivity(AddEditAddressActivity.class, started.intent).setup().get();
        type(form, R.id.addeditadd_et_last, "Rao");
        type(form, R.id.addeditadd_et_houseno, "12");
        type(form, R.id.addeditadd_et_landmark, "Near Park");
        type(form, R.id.addeditadd_et_city, "Pune");
        type(form, R.id.addeditadd_et_pincode, "411001");
        form.findViewById(R.id.addeditadd_save_btn).performClick();
        assertEquals("Please Enter First Name",
                ((EditText) form.findViewById(R.id.addeditadd_et_first)).getError().toString());
        assertFalse(form.isFinishing());
        type(form, R.id.addeditadd_et_first, "Asha");
        type(form, R.id.addeditadd_et_street, "Main Rd");
        form.findViewById(R.id.addeditadd_save_btn).performClick();
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return list;
    }

    @Test
    public void addEditAndDeleteTheLastShowsTheEmptyPanel() {
        new SessionData(org.robolectric.RuntimeEnvironment.getApplication()).setObjectAsString("LOGIN_DATA",
                "{\"userId\":\"1001\",\"appToken\":\"t\",\"isLoggedIn\":true}");
        AddressListActivity list = listWithOneAddress();
        assertEquals(View.VISIBLE, list.findViewById(R.id.addeditadd_act_container).getVisibility());
        View card = row(list, 0);
        assertEquals("Address 1", ((TextView) card.findViewById(R.id.add_adrs_act_no_txt)).getText().toString());
        assertEquals("Asha Rao", ((TextView) card.findViewById(R.id.add_adrs_act_bil_name)).getText().toString());
        assertEquals("12,Main Rd,Near Park,Pune,411001",
                ((TextView) card.findViewById(R.id.add_adrs_act_bil_add)).getText().toString());

        card.findViewById(R.id.add_adrs_act_edit_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        AddEditAddressActivity form = Robolectric.buildActivity(AddEditAddressActivity.class, edit.intent).setup().get();
        assertEquals("Rao", ((EditText) form.findViewById(R.id.addeditadd_et_last)).getText().toString());
        type(form, R.id.addeditadd_et_first, "Meera");
        type(form, R.id.addeditadd_et_street, "Hill Rd");
        form.findViewById(R.id.addeditadd_save_btn).performClick();
        shadowOf(list).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        card = row(list, 0);
        assertEquals("Meera Rao", ((TextView) card.findViewById(R.id.add_adrs_act_bil_name)).getText().toString());
        assertTrue(new SessionData(list).getObjectAsString("USER_ADDRESS_LIST").contains("Hill Rd"));

        // a fresh list screen reads the stored address back
        AddressListActivity reopened = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
        assertEquals("Meera Rao", ((TextView) row(reopened, 0).findViewById(R.id.add_adrs_act_bil_name)).getText().toString());

        row(reopened, 0).findViewById(R.id.add_adrs_act_delete_btn).performClick();
        assertEquals(View.GONE, reopened.findViewById(R.id.addeditadd_act_container).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.addeditadd_act_no_data).getVisibility());
        assertEquals("[]", new SessionData(reopened).getObjectAsString("USER_ADDRESS_LIST"));
    }
}
