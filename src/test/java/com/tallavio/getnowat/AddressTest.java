/*
 * Drives the address screens as a user would. It builds AddressListActivity, clicks its buttons,
 * and fills an AddEditAddressActivity built from the intent the list started. Each form's result
 * is then handed back to the list by hand. The stored JSON is checked through SessionData, and a
 * second list screen is built to show that addresses survive beyond the first screen's memory.
 */
package com.tallavio.getnowat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tallavio.getnowat.utility.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.tallavio.getnowat.ShopServer.row;
import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address list as the logged-in cart's checkout opens it; an address added, edited and
 * deleted through AddEditAddressActivity and the list's row buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Sets the text in one step, with no key events. The cast fails if the id is not an EditText.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Adds one address through the list's add button, as a user fills the form. */
    static AddressListActivity listWithOneAddress() {
        // The no-data panel is expected at first because Robolectric gives each test fresh
        // application storage, so USER_ADDRESS_LIST starts empty.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.addeditadd_act_no_data).getVisibility());
        list.findViewById(R.id.addeditadd_fab).performClick();
        // The recorded intent is kept so that receiveResult can match it to the list's request.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        AddEditAddressActivity form = Robolectric.buildActivity(AddEditAddressActivity.class, started.intent).setup().get();
        type(form, R.id.addeditadd_et_last, "Rao");
        type(form, R.id.addeditadd_et_houseno, "12");
        type(form, R.id.addeditadd_et_landmark, "Near Park");
        type(form, R.id.addeditadd_et_city, "Pune");
        type(form, R.id.addeditadd_et_pincode, "411001");
        // The first save leaves first name and street blank. Only the first-name error is
        // asserted, and the form must stay open.
        form.findViewById(R.id.addeditadd_save_btn).performClick();
        assertEquals("Please Enter First Name",
                ((EditText) form.findViewById(R.id.addeditadd_et_first)).getError().toString());
        assertFalse(form.isFinishing());
        type(form, R.id.addeditadd_et_first, "Asha");
        type(form, R.id.addeditadd_et_street, "Main Rd");
        form.findViewById(R.id.addeditadd_save_btn).performClick();
        // With every field filled, the save sets a result and finishes the form.
        assertTrue(form.isFinishing());
        // Robolectric does not route the finished form's result back to the list. This passes its
        // result code and intent to the list's onActivityResult.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return list;
    }

    @Test
    public void addEditAndDeleteTheLastShowsTheEmptyPanel() {
        // Logs in before the list is built. The opening comment ties this list to the logged-in
        // checkout.
        ShopServer.saveLogin(true, null);
        AddressListActivity list = listWithOneAddress();
        assertEquals(View.VISIBLE, list.findViewById(R.id.addeditadd_act_container).getVisibility());
        View card = row(list.findViewById(R.id.addeditadd_act_rv), 0);
        assertEquals("Address 1", text(card, R.id.add_adrs_act_no_txt));
        assertEquals("Asha Rao", text(card, R.id.add_adrs_act_bil_name));
        // The card joins house number, street, landmark, city and postal code with commas and no
        // spaces.
        assertEquals("12,Main Rd,Near Park,Pune,411001", text(card, R.id.add_adrs_act_bil_add));

        card.findViewById(R.id.add_adrs_act_edit_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        AddEditAddressActivity form = Robolectric.buildActivity(AddEditAddressActivity.class, edit.intent).setup().get();
        // The edit form opens prefilled from the stored address, so the untouched last name is
        // still "Rao".
        assertEquals("Rao", ((EditText) form.findViewById(R.id.addeditadd_et_last)).getText().toString());
        type(form, R.id.addeditadd_et_first, "Meera");
        type(form, R.id.addeditadd_et_street, "Hill Rd");
        form.findViewById(R.id.addeditadd_save_btn).performClick();
        shadowOf(list).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        card = row(list.findViewById(R.id.addeditadd_act_rv), 0);
        assertEquals("Meera Rao", text(card, R.id.add_adrs_act_bil_name));
        // The edit is written to SessionData as JSON, not only to the list on screen.
        assertTrue(new SessionData(list).getObjectAsString("USER_ADDRESS_LIST").contains("Hill Rd"));

        // a fresh list screen reads the stored address back
        AddressListActivity reopened = Robolectric.buildActivity(AddressListActivity.class, new Intent()).setup().get();
        // A new list screen has only storage to read from, so this row proves that the edit was
        // persisted.
        View stored = row(reopened.findViewById(R.id.addeditadd_act_rv), 0);
        assertEquals("Meera Rao", text(stored, R.id.add_adrs_act_bil_name));

        stored.findViewById(R.id.add_adrs_act_delete_btn).performClick();
        assertEquals(View.GONE, reopened.findViewById(R.id.addeditadd_act_container).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.addeditadd_act_no_data).getVisibility());
        // Deleting the last address stores an empty JSON array rather than removing the key.
        assertEquals("[]", new SessionData(reopened).getObjectAsString("USER_ADDRESS_LIST"));
    }
}
