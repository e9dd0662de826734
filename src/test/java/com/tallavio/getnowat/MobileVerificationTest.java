/*
 * Robolectric tests for MobileVerificationActivity against the test server. Before each test, a
 * guest user is registered through postGcmIdOnServer and stored as LOGIN_DATA with only its user
 * id. The tests then type a number and tap proceed. The screen stores the OTP it received in
 * LOGIN_DATA; the test waits for it, reads it back and supplies it either typed in the field or
 * inside a synthetic SMS_RECEIVED broadcast. A correct OTP marks the login as logged in and opens
 * the screen named by the caller's boolean extra. A short number or a wrong OTP leaves the user
 * logged out and the screen open.
 */
package com.tallavio.getnowat;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.webservice.SyncServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MobileVerificationActivity checks the number, asks generate_otp for an OTP,
 * logs in on the right one (typed, or read from the incoming SMS) and opens what its caller asked.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileVerificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionData session = new SessionData(app);
    /**
     * A 10-digit number starting with 9: nextInt(900000000) lies in 0..899999999, so the added
     * part lies in 100000000..999999999.
     */
    private final String phone = "9" + (100000000 + new Random().nextInt(900000000));

    @Before
    public void guestAsTheLauncherLeavesIt() throws Exception {
        ShopServer.ensureRunning();
        // A random GCM id makes the server register a new guest each time, and its reply's data
        // carries that guest's user_id.
        String reply = new SyncServer(app).postGcmIdOnServer("test-" + UUID.randomUUID(), "device");
        LoginPojo guest = new LoginPojo();
        guest.setUserId(new JSONObject(reply).getJSONObject("data").getString("user_id"));
        // The stored guest has a user id only, with no OTP, phone or logged-in flag set.
        session.setObjectAsString("LOGIN_DATA", new Gson().toJson(guest));
    }

    private LoginPojo login() {
        // Rereads the session every time, because the activity rewrites LOGIN_DATA as it goes.
        return new Gson().fromJson(session.getObjectAsString("LOGIN_DATA"), LoginPojo.class);
    }

    private MobileVerificationActivity open(String callerExtra) {
        // The boolean extra's key names the caller, and it decides which screen opens after a
        // successful login.
        Intent intent = new Intent(app, MobileVerificationActivity.class).putExtra(callerExtra, true);
        return Robolectric.buildActivity(MobileVerificationActivity.class, intent).setup().get();
    }

    /** Types the number and taps proceed; returns the OTP the server sent once it arrived. */
    private String requestOtp(MobileVerificationActivity screen, String number) throws Exception {
        ((EditText) screen.findViewById(R.id.mobveri_phone_et)).setText(number);
        screen.findViewById(R.id.mobveri_proceed_iv).performClick();
        // The OTP appears in LOGIN_DATA only after the screen has stored generate_otp's answer, so
        // this wait ensures the request finished.
        ShopServer.until(() -> login().getOtp() != null);
        return login().getOtp();
    }

    private void typeOtp(MobileVerificationActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.mobveri_code_et)).setText(otp);
        screen.findViewById(R.id.mobveri_verify_btn).performClick();
    }

    @Test
    public void typedOtpLogsInAndOpensMyOrders() throws Exception {
        MobileVerificationActivity screen = open("MY_ORDERS");
        String otp = requestOtp(screen, phone);
        // Once an OTP is issued, the code-entry panel becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mobveri_inputcode_ll).getVisibility());
        typeOtp(screen, otp);
        assertTrue(login().isLoggedIn());
        assertEquals(phone, login().getPhone());
        assertEquals(MyOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shortNumberAndWrongOtpAreRefused() throws Exception {
        MobileVerificationActivity screen = open("CHANGE_ADDRESS");
        ((EditText) screen.findViewById(R.id.mobveri_phone_et)).setText(phone.substring(1));
        // The number typed just above is 9 digits long and is refused before any request is sent.
        screen.findViewById(R.id.mobveri_proceed_iv).performClick();
        // Runs the tasks posted to the main looper so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter valid contact number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.mobveri_inputcode_ll).getVisibility());
        // No OTP was stored, which confirms that no request reached the server.
        assertNull(login().getOtp());

        String otp = requestOtp(screen, phone);
        // Picks an OTP that is always different from the real one: "000000", or "000001" when the
        // real one is "000000".
        typeOtp(screen, otp.equals("000000") ? "000001" : "000000");
        assertEquals("Please enter correct OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(login().isLoggedIn());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void otpFromIncomingSmsLogsInAndOpensAddresses() throws Exception {
        MobileVerificationActivity screen = open("CHANGE_ADDRESS");
        String otp = requestOtp(screen, phone);
        String other = otp.equals("000000") ? "000001" : "000000";
        // An SMS carrying the wrong code must not log the user in or close the screen.
        receiveSms(other + " is your GetNowAt verification code");
        assertFalse(login().isLoggedIn());
        assertFalse(screen.isFinishing());

        receiveSms(otp + " is your GetNowAt verification code");
        assertTrue(login().isLoggedIn());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), next.getComponent().getClassName());
        // The CHANGE_ADDRESS extra is passed on to the address list.
        assertTrue(next.getBooleanExtra("CHANGE_ADDRESS", false));
        assertTrue(screen.isFinishing());
    }

    /**
     * The system's SMS_RECEIVED broadcast: one 3GPP SMS-DELIVER PDU (UCS-2 text), sent as the system
     * does, to the receivers holding RECEIVE_SMS (the app asks for it; the user has granted it).
     */
    private void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UCS-2 text is carried here as UTF-16BE bytes, two per character.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0x00);                                            // no service centre address
        pdu.write(0x04);                                            // SMS-DELIVER, no more messages
        pdu.writeBytes(new byte[]{0x0C, (byte) 0x91, 0x19, 0x00, 0x00, 0x00, 0x00, 0x00}); // from +919000000000
        pdu.writeBytes(new byte[]{0x00, 0x08});                    // protocol id, UCS-2 data coding
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}); // sent 2026-12-17 12:00:00
        // For UCS-2 the length field counts octets, so body.length is written. write keeps only
        // the low 8 bits, so the text must stay under 128 characters.
        pdu.write(body.length);
        pdu.writeBytes(body);
        // The intent carries the PDUs as an array holding one byte array, plus the 3gpp format, as
        // the platform's SMS_RECEIVED_ACTION intent does.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
        // Permission is granted first because the broadcast only reaches receivers that hold
        // RECEIVE_SMS.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        app.sendBroadcast(sms, Manifest.permission.RECEIVE_SMS);
        // Idling the main looper delivers the broadcast before the caller checks the login.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
