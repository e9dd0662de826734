/*
 * Holds in-memory state that activities share for the life of the process: category and
 * flash-product lists, a map from each category to its child items, the cart count and total, the
 * location, and version, postal code and city strings. These are read and written through plain
 * getters and setters, with no locking and no saving, so each starts as null or zero in a new
 * process. onCreate also builds one Google Analytics instance and tracker, reached through static
 * accessors that return null until onCreate has run.
 */
package com.tallavio.getnowat;

import android.app.Application;

import com.tallavio.getnowat.model.FlashProduct;
import com.tallavio.getnowat.model.LevelOneCategoryPojo;
import com.tallavio.getnowat.model.LocationModel;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;

public class ApplicationClass extends Application {

    private List<LevelOneCategoryPojo> lstLevelOneCategoryPojos;
    private List<FlashProduct> lsFlashProducts;
    /**
     * Lookups by category rely on the equals and hashCode of LevelOneCategoryPojo, as with any
     * HashMap key.
     */
    private HashMap<LevelOneCategoryPojo, List<Object>> lstStoreChild;

    /**
     * The count and total start at 0 and 0.0; CartActivity reads both, and a count of 0 hides its
     * badges.
     */
    private int cartCount;
    private double cartTotal;
    private LocationModel locationModel;

    private String versionCode;
    private String postalCode;
    private String city;


    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    /**
     * Static, so code without a reference to the application object can reach the analytics
     * instance once onCreate has set it.
     */
    public static GoogleAnalytics analytics() {
        return analytics;
    }

    public static Tracker tracker() {
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        // Verbose logging writes every analytics event to the device log.
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The period is in seconds, so locally queued hits are sent in batches every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0"); // provide unique tracking id
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        // Each activity start is reported as a screen view without any per-screen code.
        tracker.enableAutoActivityTracking(true);
    }


    public int getCartCount() {
        return cartCount;
    }

    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
    }

    public double getCartTotal() {
        return cartTotal;
    }

    public void setCartTotal(double cartTotal) {
        this.cartTotal = cartTotal;
    }

    public LocationModel getLocationModel() {
        return locationModel;
    }

    public void setLocationModel(LocationModel locationModel) {
        this.locationModel = locationModel;
    }

    public List<LevelOneCategoryPojo> getLstLevelOneCategoryPojos() {
        return lstLevelOneCategoryPojos;
    }

    public void setLstLevelOneCategoryPojos(List<LevelOneCategoryPojo> lstLevelOneCategoryPojos) {
        this.lstLevelOneCategoryPojos = lstLevelOneCategoryPojos;
    }

    public HashMap<LevelOneCategoryPojo, List<Object>> getLstStoreChild() {
        return lstStoreChild;
    }

    public void setLstStoreChild(HashMap<LevelOneCategoryPojo, List<Object>> lstStoreChild) {
        this.lstStoreChild = lstStoreChild;
    }

    public List<FlashProduct> getLsFlashProducts() {
        return lsFlashProducts;
    }

    public void setLsFlashProducts(List<FlashProduct> lsFlashProducts) {
        this.lsFlashProducts = lsFlashProducts;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
