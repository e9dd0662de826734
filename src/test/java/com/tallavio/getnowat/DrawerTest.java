/*
 * Exercises the drawer's menu items on HomeActivity with a stored login, checking the intent each
 * item starts. The FAQ test opens the drawer by stepping the main looper and drawing frames, then
 * builds FaqActivity and checks the URL its WebView loaded. The logout test first cancels the
 * confirm dialog, then accepts it. It checks that only accepting empties the cart database, hides
 * the badge, swaps the login and logout items, and stores a logged-out LOGIN_DATA.
 */
package com.tallavio.getnowat;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's extras: FAQ page, call us, share, rate, logout. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Set before each test from Robolectric's application, which also serves as the Context for
     * DBHelper and SessionData.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShopServer.ensureRunning();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * performIdentifierAction runs an item's handler as a tap would. Only the FAQ test opens the
     * drawer first.
     */
    private static Menu drawer(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void faqOpensTheFaqPage() {
        ShopServer.saveLogin(false, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The burger opens the drawer; its slide runs as frames are drawn.
        shadowOf(home).clickMenuItem(android.R.id.home);
        // The bitmap is only a surface to draw onto. Thirty 20 ms steps give the slide 600 ms of
        // looper time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        drawer(home).performIdentifierAction(R.id.nav_faq, 0);
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("FAQ", ShopServer.text(faq.getWindow().getDecorView(), R.id.toolbar_title));
        // The page URL is the server base followed by the FAQ path.
        assertEquals(Utils.PHP_SERVER_URL + Utils.PHP_FAQ_URL,
                shadowOf((WebView) faq.findViewById(R.id.faq_act_wv)).getLastLoadedUrl());
    }

    @Test
    public void callShareAndRateOpenTheirApps() {
        ShopServer.saveLogin(false, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawer(home).performIdentifierAction(R.id.nav_contact, 0);
        Intent call = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
        drawer(home).performIdentifierAction(R.id.nav_share, 0);
        // Share is started as a chooser, and the send intent is carried inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.tallavio.getnowat"));
        drawer(home).performIdentifierAction(R.id.nav_rate, 0);
        // Rate opens the store's market URI for this package.
        assertEquals("market://details?id=com.tallavio.getnowat", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutAsksThenEmptiesTheCartAndShowsLoginAgain() {
        // Logs in with a phone number, which the drawer header then shows as the user name.
        ShopServer.saveLogin(true, "9876543210");
        ProductDetailPojo product = new ProductDetailPojo();
        product.setId("1");
        product.setQuantity("2");
        DBHelper cart = new DBHelper(app);
        cart.addToCart(product);
        ((ApplicationClass) app).setCartCount(cart.getCartCount());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(drawer(home).findItem(R.id.nav_logout).isVisible());
        assertEquals("9876543210", ShopServer.text(home.getWindow().getDecorView(), R.id.user_name_txt));

        drawer(home).performIdentifierAction(R.id.nav_logout, 0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Logout?", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(drawer(home).findItem(R.id.nav_logout).isVisible());
        // Cancelling leaves the login and the cart line untouched.
        assertEquals(1, cart.getCartCount());

        drawer(home).performIdentifierAction(R.id.nav_logout, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming clears the cart database through the same DBHelper data.
        assertEquals(0, cart.getCartCount());
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_cart_number).getVisibility());
        assertTrue(drawer(home).findItem(R.id.nav_login).isVisible());
        assertFalse(drawer(home).findItem(R.id.nav_logout).isVisible());
        // The stored LOGIN_DATA is rewritten as logged out rather than deleted, since it still
        // parses into a LoginPojo.
        assertFalse(new Gson().fromJson(new SessionData(app).getObjectAsString(Utils.LOGIN_DATA), LoginPojo.class).isLoggedIn());
    }
}
