/*
 * Stores the shopping cart and received notification messages in a local SQLite database, with one
 * table for each. Cart rows are written by addToCart, read back as product objects or JSON, priced
 * by the total methods, and changed or removed by their cart row id. Message rows are inserted
 * unread, flagged read later and listed unread first. Each data method opens the database through
 * the helper, runs one query or write, and closes it before returning, so no handle is kept
 * between calls. Many methods catch and print exceptions instead of throwing, returning whatever
 * their result variable held, such as -1, 0, an empty or partial list, or null.
 */
package com.tallavio.getnowat.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tallavio.getnowat.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper
{
    private static final String TAG = "DBHelper";

    /**
     * File name and schema version passed to SQLiteOpenHelper; raising version makes the framework
     * call onUpgrade on devices holding an older file, which wipes both tables.
     */
    static String name = "dbGetNowNew.db";
    static int version = 11;





    /**
     * Cart table columns. Every column but id is TEXT, so prices and quantities come back as
     * strings and are parsed wherever totals are computed.
     */
    static String tblCart = "tblCart";
    static String col_id = "id";
    static String col_prd_id = "pid";
    static String col_prd_name = "name";
    static String col_prd_qty = "quantity";
    static String col_prd_saleprice = "saleprice";
    static String col_prd_leastprice = "leastprice";
    static String col_prd_shopname = "shopname";
    static String col_prd_image = "image";
    static String col_prd_discount = "discount";
    static String col_prd_isSale = "sale";
    static String col_prd_shopid = "shopid";
    static String col_prd_prdType = "prdtype";
    static String col_prd_attrubute = "attribute";
    static String col_prd_value = "value";
    static String col_prd_unit = "unit";



    /**
     * Message table columns; the table reuses col_id as its key. The read flag holds the text "0"
     * for unread and "1" for read.
     */
    static String tblMessage = "tbmessage";
    static String col_msg_title = "title";
    static String col_msg_detail = "detail";
    static String col_msg_coupon = "coupon";
    static String col_msg_datetime = "mdate_time";
    static String col_msg_read = "mread";

    public DBHelper(Context context)
    {
        // A null CursorFactory means the default cursor type is used.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // IF NOT EXISTS lets this run on an existing file without error. id is INTEGER PRIMARY
        // KEY, so SQLite fills it with the rowid when an insert leaves it out; that value is the
        // cart id later used by updateQuantity and deleteProduct.
        String str = "CREATE TABLE IF NOT EXISTS " + tblCart + " ("
                + col_id + " INTEGER PRIMARY KEY,"
                + col_prd_id + " TEXT ,"
                + col_prd_name + " TEXT,"
                + col_prd_shopname + " TEXT,"
                + col_prd_saleprice + " TEXT,"
                + col_prd_leastprice + " TEXT,"
                + col_prd_image + " TEXT,"
                + col_prd_discount + " TEXT,"
                + col_prd_shopid + " TEXT,"
                + col_prd_prdType + " TEXT,"
                + col_prd_qty + " TEXT,"
                + col_prd_isSale + " TEXT,"
                + col_prd_value + " TEXT,"
                + col_prd_unit + " TEXT,"
                + col_prd_attrubute + " TEXT)";

        db.execSQL(str);


        String msgString = "CREATE TABLE IF NOT EXISTS " + tblMessage + " ("
                + col_id + " INTEGER PRIMARY KEY,"
                + col_msg_title + " TEXT ,"
                + col_msg_coupon + " TEXT ,"
                + col_msg_detail + " TEXT ,"
                + col_msg_read + " TEXT ,"
                + col_msg_datetime + " TEXT)";

        db.execSQL(msgString);





        Log.d(TAG, "Db Created");
    }

    // Drops all tables and recreates them; stored data is lost.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tblCart);
        db.execSQL("DROP TABLE IF EXISTS " + tblMessage);
        // Reusing onCreate makes the schema after an upgrade the same as on a fresh install.
        onCreate(db);
        Log.d(TAG, "Db Updated");
    }



    /**
     * New messages are always stored unread; returns the new row id, or -1 when insert fails.
     */
    public long insertMessage(String title, String detail, String coupon, String date_time)
    {
        long l=-1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(col_msg_title, title);
        cv.put(col_msg_detail, detail);
        cv.put(col_msg_coupon, coupon);
        cv.put(col_msg_datetime, date_time);
        cv.put(col_msg_read, "0");
        l=db.insert(tblMessage, null, cv);
        db.close();
        return l;
    }



    /**
     * Each call inserts a new row, even when the same pid and attribute are already in the cart,
     * so merging an existing item takes getProductFromCart plus updateQuantity rather than this
     * method. The sale and product-type columns are not set and stay NULL. Returns the new cart
     * id, or -1 if insert failed or an exception was caught.
     */
    public long addToCart(ProductDetailPojo product)
    {
        long l= -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try {


            ContentValues cv = new ContentValues();

            cv.put(col_prd_id, product.getId());
            cv.put(col_prd_name,product.getName());
            cv.put(col_prd_discount,product.getDiscount());
            cv.put(col_prd_image,product.getImage());
            cv.put(col_prd_leastprice,product.getLeast_price());
            cv.put(col_prd_saleprice,product.getSale_price());
            cv.put(col_prd_shopid,product.getShop_id());
            cv.put(col_prd_qty,product.getQuantity());
            cv.put(col_prd_shopname,product.getShop_name());
            cv.put(col_prd_attrubute,product.getAttribute());
            cv.put(col_prd_value,product.getValue());
            cv.put(col_prd_unit,product.getUnit());
            l=db.insert(tblCart, null, cv);

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
        return l;
    }


    /**
     * Counts rows, not units: two rows with quantities "3" and "1" give 2.
     */
    public int getCartCount()
    {
        int count =0;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor c = db.query(tblCart, null, null, null, null, null, null);

            if (c != null) {
                c.moveToFirst();
                count = c.getCount();
                c.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
        return count;
    }



    /**
     * Builds one ProductDetailPojo per cart row in table order, setting cid from the row id so
     * later updates and deletes can target that exact row.
     */
    public List<ProductDetailPojo> getCartProduct()
    {
        List<ProductDetailPojo> products = new ArrayList<ProductDetailPojo>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor c = db.query(tblCart, null, null, null, null, null, null);

            if (c != null)
            {
                c.moveToFirst();

                for(int i=0;i<c.getCount();i++)
                {
                    ProductDetailPojo product = new ProductDetailPojo();

                    int cartId = c.getInt(c.getColumnIndex(col_id));
                    String dis = c.getString(c.getColumnIndex(col_prd_discount));
                    String name = c.getString(c.getColumnIndex(col_prd_name));
                    String image = c.getString(c.getColumnIndex(col_prd_image));
                    String leastprice = c.getString(c.getColumnIndex(col_prd_leastprice));
                    String saleprice = c.getString(c.getColumnIndex(col_prd_saleprice));
                    String quantity = c.getString(c.getColumnIndex(col_prd_qty));
                    String shop_name = c.getString(c.getColumnIndex(col_prd_shopname));
                    String shop_id = c.getString(c.getColumnIndex(col_prd_shopid));
                    String pid = c.getString(c.getColumnIndex(col_prd_id));
                    String atrribute = c.getString(c.getColumnIndex(col_prd_attrubute));
                    String value = c.getString(c.getColumnIndex(col_prd_value));
                    String unit = c.getString(c.getColumnIndex(col_prd_unit));

                    product.setCid(cartId);
                    product.setId(pid);
                    product.setName(name);
                    product.setImage(image);
                    // Values for which Utils.isNullString is true are skipped, leaving the pojo's
                    // default; a non-numeric price or discount throws, which ends the loop and
                    // returns only the products built so far.
                    if(!Utils.isNullString(leastprice))
                        product.setLeast_price(Double.parseDouble(leastprice));
                    if(!Utils.isNullString(saleprice))
                        product.setSale_price(Double.parseDouble(saleprice));
                    if(!Utils.isNullString(dis))
                        product.setDiscount(Double.parseDouble(dis));
                    if(!Utils.isNullString(quantity))
                        product.setQuantity(quantity);
                    if(!Utils.isNullString(value))
                        product.setValue(value);
                    if(!Utils.isNullString(unit))
                        product.setUnit(unit);

                    product.setShop_id(shop_id);
                    product.setShop_name(shop_name);
                    product.setAttribute(atrribute);
                    products.add(product);
                    c.moveToNext();
                }
                c.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
        return products;
    }



    /**
     * Changes quantity only where both the cart id and the product id match, so a pid that does
     * not belong to that cart id updates nothing. Returns the number of rows changed, 0 on no
     * match or error.
     */
    public int updateQuantity(String colId, String pid, String qty)
    {
        int i=0;

        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(col_prd_qty, qty);
            i=db.update(tblCart, cv, col_id + "=? AND " + col_prd_id + "=?", new String[]{colId, pid});

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
        return i;
    }

    /**
     * "1" is the fallback, returned when no row matches. If several rows share the pid, the first
     * row's quantity wins.
     */
    public String getQuantity(String pid)
    {
        String qty="1";

        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            // Matches on pid alone, so variants with different attributes are not told apart here.
            Cursor c = db.query(tblCart, null, col_prd_id + "=?", new String[]{pid}, null, null, null);

            if (c!= null)
            {
                if (c.moveToFirst()) {
                    qty = c.getString(c.getColumnIndex(col_prd_qty));
                }
                c.close();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();

        return qty;
    }



    /**
     * Finds the cart row for one product variant by matching pid and attribute together. Returns
     * null when nothing matches; otherwise a pojo holding only the cart id and, when present, the
     * quantity, with every other field left at its default. With several matches the first row is
     * used.
     */
    public ProductDetailPojo getProductFromCart(String pid, String attributeId)
    {

        ProductDetailPojo product = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            Cursor c = db.query(tblCart, null, col_prd_id + "=? AND " + col_prd_attrubute + "=?", new String[]{pid, attributeId}, null, null, null);

            if (c!= null  && c.getCount() != 0)
            {
                c.moveToFirst();

                product = new ProductDetailPojo();

                int cartId = c.getInt(c.getColumnIndex(col_id));
                String quantity = c.getString(c.getColumnIndex(col_prd_qty));
                product.setCid(cartId);
                if(!Utils.isNullString(quantity))
                product.setQuantity(quantity);
            }
            if (c != null)
            {
                c.close();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();

        return product;
    }

    /**
     * Deletes by cart row id, not product id; since id is the primary key, at most one row goes.
     * Returns 1 on success, 0 if no row matched or an error was caught.
     */
    public int deleteProduct(String cid)
    {
        int i=0;
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            i=db.delete(tblCart, col_id + "=?", new String[]{cid});

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        db.close();
        return i;
    }








    /**
     * Sums sale price times quantity over all cart rows. Example: rows ("2.5", "2") and ("4", "1")
     * give 2.5*2 + 4*1 = 9.0. An empty cart gives 0; a NULL or non-numeric price or quantity
     * throws inside the loop, and the sum of the rows already added is returned.
     */
    public double getCartTotal()
    {
        double tot = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor c = db.query(tblCart, null, null, null, null, null, null);

            if (c != null && c.getCount() != 0)
            {
                c.moveToFirst();

                for(int i=0;i<c.getCount();i++)
                {


                    String price = c.getString(c.getColumnIndex(col_prd_saleprice));
                    String quantity = c.getString(c.getColumnIndex(col_prd_qty));

                    double t = Double.valueOf(price)*Double.valueOf(quantity);
                    tot += t;
                    c.moveToNext();
                }

            }
            if (c != null)
            {
                c.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
        return tot;
    }



    /**
     * Same sum as getCartTotal, limited to rows with that shop id. Example: rows ("10", "3") and
     * ("1.5", "2") give 33.0; no matching rows give 0. There is no try block here, so a parse
     * error or query failure reaches the caller.
     */
    public double checkShopAmount(String shop_id)
    {
        double tot=0;

        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = col_prd_shopid + "=?";

        Cursor c = db.query(tblCart, null, whereClause, new String[]{shop_id}, null, null, null);

        if (c != null)
        {
            c.moveToFirst();

            for(int i=0;i<c.getCount();i++)
            {


                String price = c.getString(c.getColumnIndex(col_prd_saleprice));
                String quantity = c.getString(c.getColumnIndex(col_prd_qty));

                double t = Double.valueOf(price)*Double.valueOf(quantity);
                tot += t;
                c.moveToNext();
            }
            c.close();

        }
        db.close();
        return tot;
    }


    /**
     * Nothing is added up: each matching row overwrites tot, so the result is the sale price of
     * the last matching row, with quantity ignored. Example: rows priced "5" then "7.5" give 7.5;
     * no match gives 0.
     */
    public double checkProductAmount(String prod_id)
    {
        double tot = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String whereClause = col_prd_id + "=?";

            Cursor c = db.query(tblCart, null, whereClause, new String[]{prod_id}, null, null, null);

            if (c != null)
            {
                c.moveToFirst();

                for(int i=0;i<c.getCount();i++)
                {


                    String price = c.getString(c.getColumnIndex(col_prd_saleprice));
                    tot = Double.valueOf(price);
                    c.moveToNext();
                }
                c.close();

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
        return tot;
    }


    /**
     * Exports every cart row as a JSON object in table order. Keys name and discount come from the
     * column constants, the rest are fixed snake_case names; value, unit and the cart id are left
     * out. Each key is new on a fresh object, so accumulate stores the value just as put would.
     */
    public JSONArray getJsonCartProduct() throws JSONException
    {
        JSONArray array = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(tblCart, null, null, null, null, null, null);
        if (c != null)
        {
            c.moveToFirst();
            for(int i=0;i<c.getCount();i++)
            {
                String dis = c.getString(c.getColumnIndex(col_prd_discount));
                String name = c.getString(c.getColumnIndex(col_prd_name));
                String leastprice = c.getString(c.getColumnIndex(col_prd_leastprice));
                String saleprice = c.getString(c.getColumnIndex(col_prd_saleprice));
                String quantity = c.getString(c.getColumnIndex(col_prd_qty));
                String shop_name = c.getString(c.getColumnIndex(col_prd_shopname));
                String shop_id = c.getString(c.getColumnIndex(col_prd_shopid));
                String pid = c.getString(c.getColumnIndex(col_prd_id));
                String attrubute = c.getString(c.getColumnIndex(col_prd_attrubute));
                // A failure while building one object only skips that row; the cursor still
                // advances.
                try
                {
                    JSONObject prod = new JSONObject();
                    prod.accumulate(col_prd_name, name);
                    prod.accumulate(col_prd_discount, dis);
                    prod.accumulate("least_price", leastprice);
                    prod.accumulate("sale_price", saleprice);
                    prod.accumulate("quantity", quantity);
                    prod.accumulate("id", pid);
                    prod.accumulate("shop_id", shop_id);
                    prod.accumulate("shop_name", shop_name);
                    prod.accumulate("attribute", attrubute);



                    array.put(prod);

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                c.moveToNext();
            }
            c.close();
        }
        db.close();
        return array;
    }



    /**
     * Empties the cart table only; messages are kept.
     */
    public void clearCart() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            db.delete(tblCart, null, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
    }


    /**
     * Marks one message read by its row id and returns the rows changed, 0 if none or on error.
     * Once set to "1", the message no longer matches the "0" filter in getMessageCount and sorts
     * after unread ones in getMessages.
     */
    public int updateMsgRead(String mid)
    {
        int l=0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(col_msg_read, "1");
            l=db.update(tblMessage, cv, col_id + "=?", new String[]{mid});
        }
        catch(Exception e)
        {
            e.printStackTrace();

        }
        db.close();
        return l;
    }





    /**
     * Counts unread messages only, matching the text "0" written by insertMessage.
     */
    public int getMessageCount()
    {
        int count =0;
        SQLiteDatabase db = this.getReadableDatabase();
        String where = col_msg_read + "=?";
        Cursor c = db.query(tblMessage, null, where,new String[]{"0"}, null, null, null);

        if (c != null)
        {
            c.moveToFirst();
            count = c.getCount();
            c.close();
        }
        db.close();
        return count;
    }


    /**
     * Deletes by message row id; the count of deleted rows is discarded.
     */
    public void delteMsg(String mid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tblMessage, col_id + "=?", new String[]{mid});
        db.close();
    }


    // Unread messages first, newest first within each group.
    public ArrayList<NotificationPojo> getMessages()
    {
        ArrayList<NotificationPojo> lstNotificationPojos = new ArrayList<NotificationPojo>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The read flag is text and "0" sorts before "1", which puts unread rows first; newest
        // here means highest row id, not the stored date_time text.
        Cursor c = db.query(tblMessage, null, null, null, null, null, col_msg_read  + " ASC ," + col_id + " DESC");
        if (c != null)
        {
            c.moveToFirst();
            {
                for(int i=0;i<c.getCount();i++)
            {

                int id = c.getInt(c.getColumnIndex(col_id));
                String title = c.getString(c.getColumnIndex(col_msg_title));
                String detail = c.getString(c.getColumnIndex(col_msg_detail));
                String coupon = c.getString(c.getColumnIndex(col_msg_coupon));
                String dateTimme = c.getString(c.getColumnIndex(col_msg_datetime));
                String read = c.getString(c.getColumnIndex(col_msg_read));

                // The id becomes a String, matching the String mid taken by updateMsgRead and
                // delteMsg; note that read comes before coupon in this argument list.
                NotificationPojo pojo = new NotificationPojo(String.valueOf(id), title, detail, read, coupon, dateTimme);
                lstNotificationPojos.add(pojo);

                c.moveToNext();
            }

                c.close();
            }
        }
        db.close();
        return lstNotificationPojos;
    }



}
