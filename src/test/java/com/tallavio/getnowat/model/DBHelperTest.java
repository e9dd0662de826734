package com.tallavio.getnowat.model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cart and message rules of the local database that the cart, checkout and notification screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private static ProductDetailPojo line(String id, String attribute, String shop, double sale, String qty) {
        ProductDetailPojo p = new ProductDetailPojo();
        p.setId(id);
        p.setName("Product " + id);
        p.setLeast_price(sale + 10);
        p.setSale_price(sale);
        p.setShop_id(shop);
        p.setAttribute(attribute);
        p.setQuantity(qty);
        return p;
    }

    @Test
    public void cartRules() throws Exception {
        long rice = db.addToCart(line("1", "1001", "2", 58, "2"));
        long dal = db.addToCart(line("4", "0", "1", 128, "1"));
        assertEquals(2, db.getCartCount());
        assertEquals(244.0, db.getCartTotal(), 0.001);

        // the product screens find a line by product and pack size; another pack size is not in the cart
        ProductDetailPojo inCart = db.getProductFromCart("1", "1001");
        assertEquals(rice, inCart.getCid());
        assertEquals("2", inCart.getQuantity());
        assertNull(db.getProductFromCart("1", "1002"));

        // the same product again is a line of its own; the count is of lines, not of pieces
        long riceAgain = db.addToCart(line("1", "1002", "2", 279, "1"));
        assertEquals(3, db.getCartCount());
        assertEquals(523.0, db.getCartTotal(), 0.001);

        // a quantity changes only on the line with that row and product id
        assertEquals(0, db.updateQuantity(String.valueOf(rice), "4", "9"));
        assertEquals(1, db.updateQuantity(String.valueOf(rice), "1", "3"));
        assertEquals("3", db.getProductFromCart("1", "1001").getQuantity());
        assertEquals(581.0, db.getCartTotal(), 0.001);

        // per shop: the sum of that shop's lines; per product: the sale price of its last line
        assertEquals(453.0, db.checkShopAmount("2"), 0.001);
        assertEquals(0.0, db.checkShopAmount("9"), 0.001);
        assertEquals(279.0, db.checkProductAmount("1"), 0.001);

        // what checkout sends: one object per line
        JSONObject sent = db.getJsonCartProduct().getJSONObject(1);
        assertEquals("4", sent.getString("id"));
        assertEquals("1", sent.getString("quantity"));
        assertEquals("128.0", sent.getString("sale_price"));
        assertEquals("0", sent.getString("attribute"));

        assertEquals(1, db.deleteProduct(String.valueOf(dal)));
        assertEquals(0, db.deleteProduct(String.valueOf(dal)));
        assertEquals(2, db.getCartCount());
        assertEquals(453.0, db.getCartTotal(), 0.001);
        List<ProductDetailPojo> lines = db.getCartProduct();
        assertEquals(riceAgain, lines.get(1).getCid());
        assertEquals(279.0, lines.get(1).getSale_price(), 0.001);

        db.clearCart();
        assertEquals(0, db.getCartCount());
        assertEquals(0.0, db.getCartTotal(), 0.001);
    }

    @Test
    public void messageRules() {
        long greeting = db.insertMessage("Hello", "Welcome", "", "2026-12-01 10:00:00");
        long coupon = db.insertMessage("Offer", "Save 50", "WELCOME50", "2026-12-02 10:00:00");
        long later = db.insertMessage("Offer 2", "Save 20", "FRESH20", "2026-12-03 10:00:00");
        assertEquals(3, db.getMessageCount());

        assertEquals(1, db.updateMsgRead(String.valueOf(later)));
        assertEquals(0, db.updateMsgRead("999"));
        assertEquals(2, db.getMessageCount());

        // unread first, newest first within read and unread
        List<NotificationPojo> messages = db.getMessages();
        assertEquals(String.valueOf(coupon), messages.get(0).getId());
        assertEquals("WELCOME50", messages.get(0).getCouponCode());
        assertEquals("0", messages.get(0).getIsRead());
        assertEquals(String.valueOf(greeting), messages.get(1).getId());
        assertEquals(String.valueOf(later), messages.get(2).getId());
        assertEquals("1", messages.get(2).getIsRead());

        db.delteMsg(String.valueOf(coupon));
        assertEquals(1, db.getMessageCount());
        assertEquals(2, db.getMessages().size());
    }
}
