/*
 * Drives ProductDetailActivity end to end against ShopServer. A product row of the FreshMart dairy
 * list and Home's first flash slide each start the detail screen, which open() builds and then
 * waits on until its content shows. The milk run checks the shown fields, then checks add and
 * remove clicks against both the toolbar badge and the DBHelper cart. The milk intent is then
 * replayed with requests held, to cover leaving the screen during a load. The rice run relies on
 * the cart the milk run emptied, so its total counts the rice alone.
 */
package com.tallavio.getnowat;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tallavio.getnowat.fragment.SliderFragment;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static com.tallavio.getnowat.ShopServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ProductDetailActivity opened from a product row and from Home's flash slide shows the
 * product (productdetail) and adds and removes it to the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Before
    public void server() throws Exception {
        // Every test talks to the local shop server, so it must be up before any screen is built.
        ShopServer.ensureRunning();
    }

    static ProductDetailActivity open(Intent intent) throws Exception {
        final ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        final View container = screen.findViewById(R.id.pro_dia_container);
        // The container stays hidden until the product has loaded, so its visibility shows that
        // the request finished and the fields are filled.
        ShopServer.until(() -> container.getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void productRowAndFlashSlideOpenTheDetail_addAndRemoveToCart() throws Exception {
        ProductListActivity list = ProductListActivityTest.openDairyOfFreshMart();
        ProductListActivityTest.row(list, 0).findViewById(R.id.pro_adp_container).performClick();
        // The click only records the started intent, which is reused below to open the same
        // product a second time.
        Intent milkIntent = shadowOf(list).getNextStartedActivity();
        View milk = open(milkIntent).getWindow().getDecorView();
        assertEquals("Toned Milk", text(milk, R.id.pro_dia_mainpro_name));
        assertEquals("500 ml", text(milk, R.id.pro_dia_subpro_name));
        assertEquals("\u20B9 26.0", text(milk, R.id.pro_dia_price));
        assertEquals("Pasteurised toned milk.", text(milk, R.id.pro_dia_shordesc));

        milk.findViewById(R.id.pro_dia_add_btn).performClick();
        milk.findViewById(R.id.pro_dia_add_btn).performClick();
        assertEquals("2", text(milk, R.id.pro_dia_qty));
        // The badge counts cart rows, not units: two adds of one pack make quantity 2 but a single
        // row.
        assertEquals("1", text(milk, R.id.toolbar_cart_number));
        List<ProductDetailPojo> cart = new DBHelper(list).getCartProduct();
        assertEquals(1, cart.size());
        assertEquals("1008", cart.get(0).getAttribute());
        assertEquals("2", cart.get(0).getQuantity());
        // Two removes take the quantity from 2 to 0, which deletes the row and hides the badge
        // instead of showing 0.
        milk.findViewById(R.id.pro_dia_remove_btn).performClick();
        milk.findViewById(R.id.pro_dia_remove_btn).performClick();
        assertEquals(View.GONE, milk.findViewById(R.id.toolbar_cart_number).getVisibility());
        assertTrue(new DBHelper(list).getCartProduct().isEmpty());

        // Left while the product still loads, then back: the request runs again. Left for good
        // before the delayed image load: nothing is loaded into the destroyed screen.
        ActivityController<ProductDetailActivity> again = Robolectric.buildActivity(ProductDetailActivity.class, milkIntent);
        ShopServer.withRequestsHeld(() -> again.setup().pause().resume());
        ShopServer.until(() -> again.get().findViewById(R.id.pro_dia_container).getVisibility() == View.VISIBLE);
        again.pause().stop().destroy();
        // Advancing the clock two seconds runs any delayed work the destroyed screen had posted;
        // an exception from that work would fail the test here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Home's first flash slide is the 5 kg pack of Sona Masoori rice.
        HomeActivity home = CategoryActivityTest.openHome();
        SliderFragment slide = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The slide == null check keeps the first SliderFragment in the manager's list and
            // ignores later ones.
            if (fragment instanceof SliderFragment && slide == null) slide = (SliderFragment) fragment;
        }
        slide.getView().findViewById(R.id.frag_slider_iv).performClick();
        View rice = open(shadowOf(home).getNextStartedActivity()).getWindow().getDecorView();
        assertEquals("Sona Masoori Rice", text(rice, R.id.pro_dia_mainpro_name));
        assertEquals("5 kg", text(rice, R.id.pro_dia_subpro_name));
        assertEquals("\u20B9 279.0", text(rice, R.id.pro_dia_price));
        TextView before = (TextView) rice.findViewById(R.id.pro_dia_offerprice);
        assertEquals("\u20B9 299.0", before.getText().toString());
        // The regular price is drawn struck through beside the lower sale price.
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        rice.findViewById(R.id.pro_dia_add_btn).performClick();
        cart = new DBHelper(home).getCartProduct();
        assertEquals("1002", cart.get(0).getAttribute());
        // The milk was removed above, so the cart holds only one rice pack and the total uses the
        // sale price: 279, not 299.
        assertEquals(279.0, new DBHelper(home).getCartTotal(), 0.001);
    }
}
