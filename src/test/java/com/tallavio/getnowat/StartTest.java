/*
 * Robolectric tests of the launcher start, run against the local shop server. launch() does what a
 * launcher and the system would: it starts the splash, runs the registration service the splash
 * may start, and returns the intent the splash opens next. The first test calls it twice in one
 * run, so the second start sees the session, the registration id and the cart database left by the
 * first. The second test removes the active network and checks that the splash reports it and
 * starts nothing.
 */
package com.tallavio.getnowat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallavio.getnowat.gcm.StoreGcmOnServerIntentService;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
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
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher on a fresh install, then a second start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set fresh before each test; phone is the application's shadow, whose queues of started
     * activities and services launch reads.
     */
    private Application app;
    private ShadowApplication phone;

    @Before
    public void setUp() throws Exception {
        ShopServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        phone = shadowOf(app);
    }

    /** Launches SplashActivity as the launcher does; returns the intent it opens Home with. */
    private Intent launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Waits for either queue to get an entry, because on a fresh install the splash starts the
        // service first and only the service leads on to Home.
        ShopServer.until(() -> phone.peekNextStartedActivity() != null || phone.peekNextStartedService() != null);
        Intent service = phone.getNextStartedService();
        if (service != null) {
            assertEquals(StoreGcmOnServerIntentService.class.getName(), service.getComponent().getClassName());
            // The recorded service does not run by itself; building it and calling startCommand
            // runs the registration, after which it starts the next activity.
            Robolectric.buildIntentService(StoreGcmOnServerIntentService.class, service).create().startCommand(0, 1);
            ShopServer.until(() -> phone.peekNextStartedActivity() != null);
        }
        // getNextStartedActivity takes the intent off the queue, so a later launch() only sees
        // what that start produced.
        return phone.getNextStartedActivity();
    }

    @Test
    public void freshInstallRegistersAndOpensHome_secondStartReusesTheGuest() throws Exception {
        SessionData session = new SessionData(app);
        Intent home = launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        LoginPojo guest = new Gson().fromJson(session.getObjectAsString(Utils.LOGIN_DATA), LoginPojo.class);
        assertFalse(guest.isLoggedIn());
        // The registration id saved during the start is used below to ask the server which guest
        // user it belongs to.
        String regId = session.getObjectAsString(Utils.GOOGLE_PLAY_REG_ID);
        // The server's guest user for this registration id.
        assertEquals(new JSONObject(new SyncServer(app).postGcmIdOnServer(regId, null)).getJSONObject("data").getString("user_id"),
                guest.getUserId());
        // The version code the app holds after starting must equal the version the server's
        // forceUpdate answer gives.
        String serverVersion = new JSONObject(new SyncServer(app).forceUpdate()).getJSONObject("data").getString("version");
        assertEquals(serverVersion, ((ApplicationClass) app).getVersionCode());

        // Home on a fresh install: no place yet, so the no-data panel with "change place".
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, homeActivity.findViewById(R.id.home_act_no_data).getVisibility());
        assertEquals(View.VISIBLE, homeActivity.findViewById(R.id.home_act_changeloc_btn).getVisibility());

        // A second start (the process restarted with a line in the cart) registers nothing again,
        // keeps the guest and restores the cart badge from the cart database.
        ProductDetailPojo product = new ProductDetailPojo();
        product.setId("1");
        product.setQuantity("2");
        // One cart line with quantity 2 is stored, and the in-memory cart count is reset to 0 to
        // act as a restarted process.
        new DBHelper(app).addToCart(product);
        ((ApplicationClass) app).setCartCount(0);
        home = launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A second start with a saved registration id starts no service, and the id and guest user
        // id stay as they were.
        assertNull(phone.getNextStartedService());
        assertEquals(regId, session.getObjectAsString(Utils.GOOGLE_PLAY_REG_ID));
        assertEquals(guest.getUserId(),
                new Gson().fromJson(session.getObjectAsString(Utils.LOGIN_DATA), LoginPojo.class).getUserId());
        homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The badge reads "1", which matches the single cart line rather than the quantity of 2,
        // and comes from the database because the in-memory count was reset to 0.
        assertEquals("1", ((TextView) homeActivity.findViewById(R.id.toolbar_cart_number)).getText().toString());
    }

    @Test
    public void withoutNetworkTheLauncherSaysSoAndStays() {
        // A null active network means no connection; the splash must show the error_internet text
        // and start neither an activity nor a service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(app.getString(R.string.error_internet),
                ((TextView) splash.findViewById(R.id.splash_txt)).getText().toString());
        assertNull(phone.getNextStartedActivity());
        assertNull(phone.getNextStartedService());
    }
}
