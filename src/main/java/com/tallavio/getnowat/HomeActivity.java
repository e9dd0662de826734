/*
 * Runs the home screen of a shopping app: an expandable list of top-level categories, whose
 * children are stores, second-level categories or other categories, with a flash-sale slider above
 * the list and a promo image below it. initComponents reads the login and saved location from
 * SessionData and does one of two things: it reuses lists cached in ApplicationClass, or it starts
 * GetHomeScreenData. That task parses the server's JSON off the main thread, then onPostExecute
 * refills the adapter's lists and caches them. A newer server version replaces the screen with a
 * dialog that finishes the activity. Cart edits made in the product bottom sheet go through
 * DBHelper and are mirrored in ApplicationClass's count and total and in the toolbar badge.
 */
package com.tallavio.getnowat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallavio.getnowat.adapter.HomeAdapter;
import com.tallavio.getnowat.fragment.SliderFragment;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.FlashProduct;
import com.tallavio.getnowat.model.LevelOneCategoryPojo;
import com.tallavio.getnowat.model.LevelTwoCategoryPojo;
import com.tallavio.getnowat.model.LocationModel;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.model.StorePojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.gson.Gson;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.widget.Button;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the Play services connection callback, failure listener and fused location
 * listener, so the client built in buildGoogleApiClient and the updates requested in
 * startLocationUpdates report back to the methods near the end of this class.
 */
public class HomeActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Request code for SearchPlacesActivity; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_CODE = 11;
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentLocation and from which
     * updateValuesFromBundle reads it back.
     */
    protected static final String LOCATION_KEY = "location-key";
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";
    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    /**
     * Passed to LocationRequest.setInterval in createLocationRequest: 10000 ms, a 10-second target
     * between fused location updates.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final String TAG = "HomeActivity";
    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value, but they may be less frequent.
     */
    private static int FATEST_INTERVAL = 5000;

    /**
     * The minimum distance to change Updates in meters
     */
    private static int DISPLACEMENT = 100;
    /**
     * Static, so the slide index is shared by all HomeActivity instances and survives recreation.
     * onPageSelected sets it to the page after the one actually shown.
     */
    private static int viewPagerItem = 0;
    private NavigationView navigationView;
    private TextView usernameTextView;
    private List<LevelOneCategoryPojo> lstLevelOneCategoryPojos;
    /**
     * Maps each group to its child list. The children are StorePojo, LevelTwoCategoryPojo or
     * LevelOneCategoryPojo depending on the group's flags, and onChildClick casts by those same
     * flags.
     */
    private HashMap<LevelOneCategoryPojo, List<Object>> lstStoreChild;
    private SessionData sessionData;
    private HomeAdapter homeAdapter;
    private ViewPager sliderViewPager;
    /**
     * Group last clicked. onGroupClick collapses it before it expands another, so taps leave at
     * most one group open; it starts at group 0.
     */
    private int lastClickedPosition;
    private ImageView cartImageView;
    private TextView cartNumber;
    private DBHelper dbHelper;
    private BroadcastReceiver locationReceiever;
    private LoginPojo loginPojo;
    private Context context;
    /**
     * homeContainer and the no-internet, no-data, loading and retry panels are toggled against
     * each other, so that one state of the screen shows at a time.
     */
    private RelativeLayout homeContainer;
    private LinearLayout llNoInternet, llLodaingPanelProdDialog, llDataNotFoundProdDialog;
    private RelativeLayout llDataNotFound, llLodaingPanel, rlRetryLayout;
    private Toolbar toolbar;
    private FragmentManager mFragmentManager;
    private ExpandableListView homeExpandableListView;
    private DrawerLayout mDrawerLayout;
    private Tracker mTracker;
    private ApplicationClass applicationClass;
    /**
     * Only one Timer is kept. setScrollingViewPager cancels the previous one before scheduling a
     * new one, and onDestroy cancels the last one.
     */
    private Timer slideSwipeTimer;
    /**
     * Replaced on each setupViewPager call; Update reads its count to know where to wrap.
     */
    private Adapter sliderAdapter;
    /**
     * Created with the activity and tied to the main thread's looper. Timer callbacks post to it
     * because the ViewPager may only be changed from the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Advances the slider one page per tick. The index wraps to 0 once it reaches the page count,
     * so with 3 slides the pages go 0, 1, 2, 0. An index left past the end by a swipe or by a
     * shorter new slider is wrapped in the same way.
     */
    Runnable Update = new Runnable() {
        public void run() {
            if (viewPagerItem >= sliderAdapter.getCount()) {
                viewPagerItem = 0;
            }
            // Post-increment shows the current index and leaves the next one for the following
            // tick; with smooth scrolling, onPageSelected then sets the same position + 1.
            sliderViewPager.setCurrentItem(viewPagerItem++, true);
        }
    };
    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;
    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;
    /**
     * Displays the location address.
     */
    private TextView locationTextView;
    private ImageView locationIv;
    private Button retryButton, changePlaceButton;
    private ImageView searchImageView;
    private TextView title;
    private RelativeLayout llLocation;
    /**
     * Null means no sheet of that kind is open. Every place that dismisses one sets the field to
     * null, and each dismiss path checks the field before touching it.
     */
    private BottomSheetDialog mPopUpDialog, mProductDetailDialog;
    /**
     * Image file names for the popup sheet and the footer, first taken from the launching intent
     * and then replaced by the server's extra block in GetHomeScreenData.
     */
    private String footerImage, popupDialogImage;
    private ImageView popupImageView;
    /**
     * Set once the user picks a place in SearchPlacesActivity; from then on onPostExecute does not
     * open the popup sheet.
     */
    private boolean isPlaceSearched = false;

    /**
     * The pager adapter backs the flash slider. Position indexes both lists, so addFragment must
     * keep them the same length. FragmentStatePagerAdapter removes the old adapter's fragments, so
     * a slider set up again after a new fetch shows its own slides.
     */
    static class Adapter extends FragmentStatePagerAdapter {
        /**
         * Position indexes this list and mFragmentTitles in parallel.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends to both lists together, so that getPageTitle(i) always has an entry for each
         * page getItem(i) can return.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    private View headerView, footerView;

    private ImageView footerImageView;

    private TextView prodDiaNameTextView, prodDiaSubNameTextView, prodDiaPriceTextView, prodDiaQtyTextView, prodDiaOfferPriceTextView, prodDiaShortDescTextView;
    private ImageView prodDiaProdImageView;
    private ImageView prodDiaAddtoCartImageButton, prodDiaRemovefromCartImageButton;
    private ImageButton prodDiaCloseDialog;

    /**
     * Builds a new adapter with one SliderFragment per flash product, each with an empty title,
     * and sets the offscreen page limit to the page count so every slide stays alive. It then
     * restarts the auto-scroll timer. The callers in this class only pass a non-empty list.
     */
    public void setupViewPager(List<FlashProduct> lsFlashProducts) {
        sliderAdapter = new Adapter(mFragmentManager);
        for (FlashProduct flashProduct : lsFlashProducts) {
            sliderAdapter.addFragment(SliderFragment.newInstance(flashProduct, ""), "");
        }
        sliderViewPager.setAdapter(sliderAdapter);
        sliderViewPager.setOffscreenPageLimit(sliderAdapter.getCount());
        setScrollingViewPager();
    }

    /**
     * The first tick comes 5000 ms after scheduling and then every 5000 ms. The TimerTask runs on
     * the Timer's own thread, so it only posts Update to mHandler.
     */
    private void setScrollingViewPager() {
        // Auto start of viewpager; the timer of an earlier slider is cancelled first.
        if (!Utils.isNull(slideSwipeTimer)) {
            slideSwipeTimer.cancel();
        }
        slideSwipeTimer = new Timer();
        slideSwipeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.post(Update);
            }
        }, 5000, 5000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in order. The receiver is registered first; initComponents looks up the
        // views and loads loginPojo; registerEvents then uses both. Any exception is caught and
        // printed, so the activity stays open with whatever was set up before the failure.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = HomeActivity.this;
        try {
            initBroadCastReceiver();
            initComponents();
            registerEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for the "LOCATION" action and reacts only when the intent has the
     * LOCATION_DATA_EXTRA extra. The address is read from ApplicationClass, not from the intent,
     * so the sender must update that model before broadcasting. onReceive runs on the main thread
     * after onCreate returns, so applicationClass is already set by then. onDestroy unregisters
     * the receiver.
     */
    private void initBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCATION");
        locationReceiever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("LOCATION_DATA_EXTRA")) {
                    Log.d(TAG, "Broadcast received");
                    if (!Utils.isNullString(applicationClass.getLocationModel().address)) {
                        locationTextView.setText("" + applicationClass.getLocationModel().address);
                        locationIv.setImageResource(R.drawable.ic_place);
                    } else {
                        locationTextView.setText("Unknown Location");
                        locationIv.setImageResource(R.drawable.ic_place_off);
                    }

                }
            }
        };
        registerReceiver(locationReceiever, filter);
    }

    /**
     * Inflates product_detail_dialog into a full-height bottom sheet, stores its views in the
     * prodDia fields and opens it in the loading state. populateProductDialog and the show/hide
     * helpers below use those fields, so this must run first.
     */
    public void buildProductDtailDialog() {
        mProductDetailDialog = new BottomSheetDialog(context,
                R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(context)
                .inflate(R.layout.product_detail_dialog, null);
        prodDiaNameTextView = (TextView) v.findViewById(R.id.pro_dia_mainpro_name);
        prodDiaContainer = (RelativeLayout) v.findViewById(R.id.pro_dia_container);
        prodDiaSubNameTextView = (TextView) v.findViewById(R.id.pro_dia_subpro_name);
        prodDiaPriceTextView = (TextView) v.findViewById(R.id.pro_dia_price);
        prodDiaOfferPriceTextView = (TextView) v.findViewById(R.id.pro_dia_offerprice);
        prodDiaShortDescTextView = (TextView) v.findViewById(R.id.pro_dia_shordesc);
        prodDiaQtyTextView = (TextView) v.findViewById(R.id.pro_dia_qty);
        prodDiaProdImageView = (ImageView) v.findViewById(R.id.pro_dia_iv);
        prodDiaAddtoCartImageButton = (ImageView) v.findViewById(R.id.pro_dia_add_btn);
        prodDiaRemovefromCartImageButton = (ImageView) v.findViewById(R.id.pro_dia_remove_btn);
        prodDiaSliderPager = (ViewPager) v.findViewById(R.id.pro_dia_viewpager);
        prodDiaCloseDialog = (ImageButton) v.findViewById(R.id.pro_dia_close_btn);


        prodDiaNameTextView.setTypeface(Utils.getOpneSansRegular(context));
        prodDiaSubNameTextView.setTypeface(Utils.getOpneSansRegular(context));
        prodDiaPriceTextView.setTypeface(Utils.getOpneSansRegular(context));
        prodDiaOfferPriceTextView.setTypeface(Utils.getOpneSansRegular(context));

        llLodaingPanelProdDialog = (LinearLayout) v.findViewById(R.id.prod_dia_loadingPanel);
        llDataNotFoundProdDialog = (LinearLayout) v.findViewById(R.id.prod_dia_no_data);
        // The sheet fills the screen height and opens with a 500 ms in-animation; back or an
        // outside touch can cancel it.
        mProductDetailDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        mProductDetailDialog.contentView(v);
        mProductDetailDialog.setCancelable(true);
        mProductDetailDialog.inDuration(500);
        showProductDialogLoading();
        mProductDetailDialog.show();
    }

    /**
     * quantity is a one-element array so that the anonymous click listeners below can change it,
     * since captured locals must be effectively final. It starts at 0 and is replaced by the cart
     * row's quantity when the product is already in the cart.
     */
    public void populateProductDialog(final ProductDetailPojo productDetailPojo) {
        final int[] quantity = {0};
        if (!Utils.isNull(productDetailPojo.getT_lstImages()) && productDetailPojo.getT_lstImages().size() > 1) {
            prodDiaSliderPager.setVisibility(View.GONE);
            prodDiaProdImageView.setVisibility(View.VISIBLE);
            // Glide appends getImage() to a fixed image path, shows the placeholder while loading,
            // caches on disk, and center-crops into the single image view; the slider pager stays
            // hidden.
            Glide.with(context).
                    load("http://images.example/img/app_imgs/flashslider/" + productDetailPojo.getImage()).
                    placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .into(prodDiaProdImageView);
        } else {
            Glide.with(context).
                    load("http://images.example/img/app_imgs/flashslider/" + productDetailPojo.getImage()).
                    placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .into(prodDiaProdImageView);
            prodDiaSliderPager.setVisibility(View.GONE);
            prodDiaProdImageView.setVisibility(View.VISIBLE);
        }
        // The cart row is looked up by product id and attribute. If a row is found, its cid and
        // quantity are copied onto the product, so later updates and deletes target that row.
        ProductDetailPojo productDetailPojoCart = dbHelper.getProductFromCart(productDetailPojo.getId(), productDetailPojo.getAttribute());
        if (!Utils.isNull(productDetailPojoCart)) {
            Log.d(TAG, " productDetailPojoCart DB object=" + productDetailPojoCart.getCid() + " Qty=" + productDetailPojoCart.getQuantity());
            productDetailPojo.setCid(productDetailPojoCart.getCid());
            productDetailPojo.setQuantity(productDetailPojoCart.getQuantity());
            if (!Utils.isNullString(productDetailPojoCart.getQuantity())) {
                // The stored quantity is parsed as an int, so a non-numeric value throws
                // NumberFormatException here.
                quantity[0] = Integer.parseInt(productDetailPojoCart.getQuantity());
                prodDiaQtyTextView.setText("" + quantity[0]);
            }
        } else {
            // Product not in the cart: the sheet shows 0 and the product's quantity is set to "0".
            prodDiaQtyTextView.setText("" + quantity[0]);
            productDetailPojo.setQuantity("" + quantity[0]);
        }

        prodDiaNameTextView.setText(productDetailPojo.getName());
        // The sub-name line shows only when both value and unit are present, for example "500 g";
        // otherwise the line is removed.
        if (!Utils.isNullString(productDetailPojo.getValue()) && !Utils.isNullString(productDetailPojo.getUnit())) {
            prodDiaSubNameTextView.setText(productDetailPojo.getValue() + " " + productDetailPojo.getUnit());
            prodDiaSubNameTextView.setVisibility(View.VISIBLE);
        } else {
            prodDiaSubNameTextView.setVisibility(View.GONE);
        }
        if (!Utils.isNullString(productDetailPojo.getT_shortDesc())) {
            prodDiaShortDescTextView.setText(Html.fromHtml(productDetailPojo.getT_shortDesc()));
            prodDiaShortDescTextView.setVisibility(View.VISIBLE);
        } else {
            prodDiaShortDescTextView.setVisibility(View.GONE);
        }
        // The displayed price is the sale price when it is non-zero, otherwise the least price.
        // With sale 80 and least 100 it shows ₹ 80; with sale 0 it shows ₹ 100.
        if (productDetailPojo.getSale_price() != 0.0) {
            prodDiaPriceTextView.setText("\u20B9 " + productDetailPojo.getSale_price());
        } else {
            prodDiaPriceTextView.setText("\u20B9 " + productDetailPojo.getLeast_price());
        }
        // The struck-through second price appears only when both prices are non-zero and the sale
        // price is lower: with sale 80 and least 100, ₹ 100 is shown crossed out. Equal prices or
        // a zero price hide it.
        if (productDetailPojo.getSale_price() != 0.0 && productDetailPojo.getLeast_price() != 0.0 && productDetailPojo.getSale_price() < productDetailPojo.getLeast_price()) {
            prodDiaOfferPriceTextView.setText("\u20B9 " + productDetailPojo.getLeast_price());
            // OR-ing keeps the view's existing paint flags and adds only the strike-through flag.
            prodDiaOfferPriceTextView.setPaintFlags(prodDiaOfferPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            prodDiaOfferPriceTextView.setVisibility(View.VISIBLE);
        } else {
            prodDiaOfferPriceTextView.setVisibility(View.GONE);
        }
        // Plus adds one and first tries to update the cart row with that cid. A result of 0 is
        // taken to mean no row was changed, so the product is inserted and the new row id becomes
        // its cid; -1 means the insert failed. The cart count is reloaded only after an insert,
        // while the total is reloaded after every tap.
        prodDiaAddtoCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity[0]++;
                prodDiaQtyTextView.setText("" + quantity[0]);
                productDetailPojo.setQuantity("" + quantity[0]);
                long result = dbHelper.updateQuantity("" + productDetailPojo.getCid(), productDetailPojo.getId(), "" + quantity[0]);
                if (result == 0) {

                    result = dbHelper.addToCart(productDetailPojo);
                    if (result != -1) {
                        productDetailPojo.setCid(result);
                    } else if (result == -1) {
                        Toast.makeText(context, "Cannot add item in cart", Toast.LENGTH_SHORT).show();
                    }
                    // update cart count and total
                    applicationClass.setCartCount(dbHelper.getCartCount());
                } else {
                    Log.d(TAG, "Cart Updated=" + result);
                }
                applicationClass.setCartTotal(dbHelper.getCartTotal());
                setCartCount(applicationClass.getCartCount());
            }
        });

        // Minus does nothing at 0, so the quantity stays at 0 or above. Going from 1 to 0 deletes
        // the row by cid and reloads the count; going from, say, 3 to 2 only updates the row's
        // quantity. The total and the badge are refreshed in both cases.
        prodDiaRemovefromCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity[0] > 0) {
                    quantity[0]--;
                    prodDiaQtyTextView.setText("" + quantity[0]);
                    productDetailPojo.setQuantity("" + quantity[0]);

                    if (quantity[0] == 0) {
                        int result = dbHelper.deleteProduct(String.valueOf(productDetailPojo.getCid()));

                        if (result == 0) {
                            Toast.makeText(context, "Cannot remove item from cart", Toast.LENGTH_SHORT).show();
                        }
                        // update cart count and total
                        applicationClass.setCartCount(dbHelper.getCartCount());
                    } else {
                        int result = dbHelper.updateQuantity("" + productDetailPojo.getCid(), productDetailPojo.getId(), "" + quantity[0]);
                        Log.d(TAG, "removefromCartImageButton=" + result);
                        if (result == 0) {
                            Toast.makeText(context, "Cannot update item in cart", Toast.LENGTH_SHORT).show();
                        }
                    }

                    applicationClass.setCartTotal(dbHelper.getCartTotal());
                    setCartCount(applicationClass.getCartCount());
                }

            }
        });

        // Closing dismisses the sheet at once, without its animation, and clears the field so that
        // onPause and onBackPressed skip it.
        prodDiaCloseDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!Utils.isNull(mProductDetailDialog)) {
                    mProductDetailDialog.dismissImmediately();
                    mProductDetailDialog = null;
                }

            }
        });

    }

    /**
     * Wrapper of the product content; the helper methods show it or hide it against the loading
     * and no-data panels.
     */
    private RelativeLayout prodDiaContainer;
    private ViewPager prodDiaSliderPager;

    /**
     * Builds and shows a full-height sheet holding one image; tapping the image closes it. The
     * caller loads the image into popupImageView after this returns.
     */
    private void buildPopupDialog() {
        mPopUpDialog = new BottomSheetDialog(context,
                R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(context)
                .inflate(R.layout.home_popup_dialog, null);
        popupImageView = (ImageView) v.findViewById(R.id.popup_iv);
        mPopUpDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopUpDialog.contentView(v);
        mPopUpDialog.setCancelable(true);
        mPopUpDialog.inDuration(500);

        popupImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!Utils.isNull(mPopUpDialog)) {
                    mPopUpDialog.dismissImmediately();
                    mPopUpDialog = null;
                }

            }
        });


        mPopUpDialog.show();


    }

    /**
     * Restores mCurrentLocation from the key onSaveInstanceState writes; a null bundle, or one
     * without that key, leaves the field as it is.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i(TAG, "Updating values from bundle");
        if (savedInstanceState != null) {
            // Update the value of mCurrentLocation from the Bundle
            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }

        }
    }

    /**
     * Sets the drawer menu for the current login state first, then wires every click and page
     * listener; the views it uses were looked up in initComponents.
     */
    private void registerEvents() {
        toggleLoginNavigationDrawer();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // handle navigation view clicks on navigation items
                switch (menuItem.getItemId()) {
                    case R.id.nav_login:
                        loginOnClick();
                        break;
                    case R.id.nav_address:
                        myAddressOnClick();
                        break;
                    case R.id.nav_orders:
                        myOrdersOnClick();
                        break;
                    case R.id.nav_notification:
                        myNotificationOnClick();
                        break;
                    case R.id.nav_contact:
                        callusOnClick();
                        break;
                    case R.id.nav_faq:
                        faqOnClick();
                        break;
                    case R.id.nav_share:
                        shareAppOnClick();
                        break;
                    case R.id.nav_rate:
                        rateUsOnClick();
                        break;
                    case R.id.nav_logout:
                        logOutOnClick();
                        break;
                    default:
                        break;
                }
                // Returning true marks the menu item as handled and shows it as selected.
                return true;
            }
        });

        sliderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the auto-slide index one past the shown page, so a manual swipe
                // changes where the timer continues from.
                viewPagerItem = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // shouldExpand is read before the collapse, because collapsing lastClickedPosition changes
        // isGroupExpanded when the same group is tapped. With group 2 open, tapping 2 closes it
        // and tapping 4 closes 2 and opens 4. The scroll target is groupPosition + 1 because the
        // header view takes flat position 0. Returning true stops the list's own expand toggle.
        homeExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                LevelOneCategoryPojo group = (LevelOneCategoryPojo) homeAdapter.getGroup(groupPosition);
                Boolean shouldExpand = !homeExpandableListView.isGroupExpanded(groupPosition);
                homeExpandableListView.collapseGroup(lastClickedPosition);
                if (shouldExpand) {
                    homeExpandableListView.expandGroup(groupPosition);
                    homeExpandableListView.smoothScrollToPositionFromTop(groupPosition + 1, 0);
                }
                lastClickedPosition = groupPosition;
                return true;
            }
        });

        // The child's type depends on the group's flags, checked in this order: a storefirst group
        // holds StorePojo children and opens CategoryActivity; a special group holds
        // LevelOneCategoryPojo children and also opens CategoryActivity; any other group holds
        // LevelTwoCategoryPojo children and opens ProductListActivity. An analytics event is sent
        // only when the tracker exists.
        homeExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                LevelOneCategoryPojo levelOneCategoryPojo = (LevelOneCategoryPojo) homeAdapter.getGroup(groupPosition);
                if (levelOneCategoryPojo.isStorefirst()) {
                    StorePojo storePojo = (StorePojo) homeAdapter.getChild(groupPosition, childPosition);
                    // send data to google analytics..
                    if (!Utils.isNull(mTracker))
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Store Selected").setAction("Store").setLabel(storePojo.getShop_name()).build());
                    // navigate to categoryActivity
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.putExtra("STORE_DATA", storePojo);
                    intent.putExtra("LEVEL_ONE_CAT", levelOneCategoryPojo);
                    startActivity(intent);
                } else if (levelOneCategoryPojo.isSpecial()) {
                    LevelOneCategoryPojo specialLevelOneChild = (LevelOneCategoryPojo) homeAdapter.getChild(groupPosition, childPosition);
                    if (!Utils.isNull(mTracker))
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Special Selected").setAction("Special").setLabel(specialLevelOneChild.getName()).build());
                    // navigate to categoryActivity
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.putExtra("SPECIAL_OBJECT", specialLevelOneChild);
                    intent.putExtra("LEVEL_ONE_CAT", levelOneCategoryPojo);
                    startActivity(intent);
                } else {
                    LevelTwoCategoryPojo levelTwoCategoryPojo = (LevelTwoCategoryPojo) homeAdapter.getChild(groupPosition, childPosition);
                    // send data to google analytics..
                    if (!Utils.isNull(mTracker))
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Category Selected").setAction("Category").setLabel(levelTwoCategoryPojo.getName()).build());
                    // navigate to productListActivity
                    Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("LEVEL_ONE_CAT", levelOneCategoryPojo);
                    intent.putExtra("LEVEL_TWO_CAT", levelTwoCategoryPojo);
                    startActivity(intent);
                }

                return true;
            }
        });

        cartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CartActivity.class);
                startActivity(intent);
            }
        });

        // When the cart has items, a confirm dialog appears first. YES resets the cart count, the
        // total and the cart table before SearchPlacesActivity opens; NO only closes the dialog.
        // autoDismiss(false) means each callback dismisses the dialog itself.
        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applicationClass.getCartCount() > 0) {
                    new MaterialDialog.Builder(context)
                            .title("Change locality")
                            .content("On changing locality you will loose your cart items")
                            .positiveText("YES")
                            .negativeText("NO")
                            .autoDismiss(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    applicationClass.setCartCount(0);
                                    applicationClass.setCartTotal(0.0);
                                    DBHelper dbHelper = new DBHelper(context);
                                    dbHelper.clearCart();
                                    Intent intent = new Intent(context, SearchPlacesActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    Intent intent = new Intent(context, SearchPlacesActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        footerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Footer Clicked");
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchProductNew.class);
                startActivity(intent);
            }
        });
        // Opens the place search directly, without the cart check the location bar applies.
        changePlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchPlacesActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // Refetches the home data with the coordinates stored in ApplicationClass; when offline it
        // hides the content and shows the no-internet panel.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetwrokAvial(context)) {
                    new GetHomeScreenData(applicationClass.getLocationModel().latitude, applicationClass.getLocationModel()
                            .longitude).execute();
                } else {
                    homeContainer.setVisibility(View.GONE);
                    llNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping the toolbar title opens product search, the same as the search icon.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchProductNew.class);
                startActivity(intent);
            }
        });
    }

    private void faqOnClick() {
        Intent intent = new Intent(context, FaqActivity.class);
        startActivity(intent);
    }

    /**
     * Expects loginPojo to be non-null. When logged in, it shows Logout and the phone number and
     * hides Login; when logged out, it does the reverse and hides the name line.
     */
    private void toggleLoginNavigationDrawer() {
        if (loginPojo.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
            usernameTextView.setText(loginPojo.getPhone());
            usernameTextView.setVisibility(View.VISIBLE);
        } else {
            navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
            usernameTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the app's store page through an ACTION_VIEW intent; when no app can handle it,
     * startActivity throws and a toast is shown.
     */
    private void rateUsOnClick() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tallavio.getnowat")));
        } catch (Exception e) {
            Utils.showLongToast(context, "Playstore not installed");
        }
    }

    private void myNotificationOnClick() {
        Intent intent = new Intent(context, NotificationActivity.class);
        startActivity(intent);
    }

    /**
     * Logged-in users go straight to their orders. Others have the drawer closed and go to
     * MobileVerificationActivity with a MY_ORDERS flag.
     */
    private void myOrdersOnClick() {
        if (loginPojo.isLoggedIn()) {
            Intent intent = new Intent(context, MyOrderActivity.class);
            startActivity(intent);
        } else {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawers();
            }
            Intent intent = new Intent(context, MobileVerificationActivity.class);
            intent.putExtra("MY_ORDERS", true);
            startActivity(intent);
        }
    }

    /**
     * Same pattern as myOrdersOnClick, with the CHANGE_ADDRESS flag passed to whichever screen
     * opens.
     */
    private void myAddressOnClick() {
        if (loginPojo.isLoggedIn()) {
            Intent intent = new Intent(context, AddressListActivity.class);
            intent.putExtra("CHANGE_ADDRESS", true);
            startActivity(intent);
        } else {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawers();
            }
            Intent intent = new Intent(context, MobileVerificationActivity.class);
            intent.putExtra("CHANGE_ADDRESS", true);
            startActivity(intent);
        }
    }

    private void loginOnClick() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        }
        Intent intent = new Intent(context, MobileVerificationActivity.class);
        intent.putExtra("LOGIN_CLICK", true);
        startActivity(intent);
    }

    /**
     * On LOGOUT the session's login record is kept but saved back with the logged-out flag. The
     * cart table, count, total and badge are cleared, and the drawer menu is switched back to show
     * Login.
     */
    private void logOutOnClick() {
        new MaterialDialog.Builder(HomeActivity.this)
                .title("Logout?")
                .content("Do you want to logout?")
                .positiveText("LOGOUT")
                .negativeText("NO")
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                            mDrawerLayout.closeDrawers();
                        }
                        loginPojo.setIsLoggedIn(false);
                        sessionData.setObjectAsString("LOGIN_DATA",
                                new Gson().toJson(loginPojo, LoginPojo.class));
                        DBHelper dbHelper = new DBHelper(context);
                        dbHelper.clearCart();
                        applicationClass.setCartCount(0);
                        applicationClass.setCartTotal(0.0);
                        setCartCount(0);
                        toggleLoginNavigationDrawer();
                        dialog.dismiss();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void callusOnClick() {
        Utils.makeCallDialog(context, "5550100123");
    }

    /**
     * Shares a plain-text download message through the system chooser; any failure is swallowed
     * without feedback.
     */
    private void shareAppOnClick() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String sAux = "\nDownload Getnow app\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=com.tallavio.getnowat&hl=en";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Share with"));
        } catch (Exception e) {
        }
    }

    /**
     * The order of steps matters. The toolbar views come first, and applicationClass must be set
     * before the saved location is read. The header and footer are added before setAdapter. An
     * adapter over empty lists is set first and replaced when ApplicationClass already holds
     * cached lists.
     */
    private void initComponents() {
        initActionBar();
        dbHelper = new DBHelper(context);
        mFragmentManager = getSupportFragmentManager();
        popupDialogImage = getIntent().getStringExtra("POPUP_DIALOG");
        footerImage = getIntent().getStringExtra("FOOTER_IMAGE");
        applicationClass = (ApplicationClass) getApplicationContext();
        mTracker = ApplicationClass.tracker();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        llLodaingPanel = (RelativeLayout) findViewById(R.id.home_act_loadingPanel);
        llDataNotFound = (RelativeLayout) findViewById(R.id.home_act_no_data);
        llNoInternet = (LinearLayout) findViewById(R.id.home_act_no_internet);
        llLocation = (RelativeLayout) findViewById(R.id.user_name_location_ll);
        rlRetryLayout = (RelativeLayout) findViewById(R.id.home_act_retry_rel);
        locationTextView = (TextView) findViewById(R.id.user_name_location);
        locationIv = (ImageView) findViewById(R.id.user_name_location_edit);
        homeContainer = (RelativeLayout) findViewById(R.id.home_act_container);
        homeExpandableListView = (ExpandableListView) findViewById(R.id.home_act_lv);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        usernameTextView = (TextView) findViewById(R.id.user_name_txt);
        changePlaceButton = (Button) findViewById(R.id.home_act_changeloc_btn);
        retryButton = (Button) findViewById(R.id.home_act_retry_btn);
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = infalInflater.inflate(R.layout.home_adp_group_header, null);
        footerView = infalInflater.inflate(R.layout.home_adp_group_footer, null);
        sliderViewPager = (ViewPager) headerView.findViewById(R.id.slider_viewpager);
        footerImageView = (ImageView) footerView.findViewById(R.id.home_adp_bottom_iv);
        homeExpandableListView.addHeaderView(headerView);
        homeExpandableListView.addFooterView(footerView);
        lstLevelOneCategoryPojos = new ArrayList<>();
        lstStoreChild = new HashMap<>();
        homeExpandableListView.setGroupIndicator(null);
        homeAdapter = new HomeAdapter(context, lstLevelOneCategoryPojos, lstStoreChild);
        homeExpandableListView.setAdapter(homeAdapter);
        sessionData = new SessionData(context);
        // Fetch login details from the session
        loginPojo = new Gson().fromJson(sessionData.getObjectAsString("LOGIN_DATA"), LoginPojo.class);
        // Fetch the saved location, if any
        LocationModel locationModel = new Gson().fromJson(sessionData.
                getObjectAsString("LOCATION_DATA"), LocationModel.class);
        if (!Utils.isNull(locationModel)) {
            applicationClass.setLocationModel(locationModel);
        }
        // The server version held in ApplicationClass is compared with the installed version code.
        // For example, a stored "12" against an app at 11 sets the flag, which skips the rest of
        // the screen setup and shows the update dialog. A non-numeric stored value throws.
        boolean isVersionUpdate = false;
        String versionUpdate = applicationClass.getVersionCode();
        if (!Utils.isNullString(versionUpdate)) {
            int version = Integer.parseInt(versionUpdate);
            if (Utils.getAppVersion(context) < version) {
                isVersionUpdate = true;
            }
        }
        if (!isVersionUpdate) {
            // The cache is used only when the group list is non-empty and the child map exists;
            // the adapter is rebuilt around those cached objects, with no fetch.
            if (!Utils.isNull(applicationClass.getLstLevelOneCategoryPojos()) && !applicationClass.getLstLevelOneCategoryPojos().isEmpty() && !Utils.isNull(applicationClass.getLstStoreChild())) {
                lstLevelOneCategoryPojos = applicationClass.getLstLevelOneCategoryPojos();
                lstStoreChild = applicationClass.getLstStoreChild();
                homeAdapter = new HomeAdapter(context, lstLevelOneCategoryPojos, lstStoreChild);
                homeExpandableListView.setAdapter(homeAdapter);
                homeAdapter.notifyDataSetChanged();
                homeContainer.setVisibility(View.VISIBLE);
                llDataNotFound.setVisibility(View.GONE);
                if (!Utils.isNull(applicationClass.getLocationModel())) {
                    if (!Utils.isNullString(applicationClass.getLocationModel().address)) {
                        locationTextView.setText("" + applicationClass.getLocationModel().address);
                        locationIv.setImageResource(R.drawable.ic_place);
                    } else {
                        locationTextView.setText("Unknown Location");
                        locationIv.setImageResource(R.drawable.ic_place_off);
                    }
                }
            } else {
                if (!Utils.isNull(applicationClass.getLocationModel())) {
                    if (!Utils.isNullString(applicationClass.getLocationModel().address)) {
                        locationTextView.setText("" + applicationClass.getLocationModel().address);
                        locationIv.setImageResource(R.drawable.ic_place);
                    } else {
                        locationTextView.setText("Unknown Location");
                        locationIv.setImageResource(R.drawable.ic_place_off);
                    }
                    if (Utils.isNetwrokAvial(context)) {

                        new GetHomeScreenData(applicationClass.getLocationModel().latitude, applicationClass.getLocationModel()
                                .longitude).execute();
                    } else {
                        homeContainer.setVisibility(View.GONE);
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } else {
                    homeContainer.setVisibility(View.GONE);
                    llDataNotFound.setVisibility(View.VISIBLE);
                }

            }
            // The slider is built from flash products cached in ApplicationClass; with none
            // cached, the header view is hidden.
            if (!Utils.isNull(applicationClass.getLsFlashProducts()) && !applicationClass.getLsFlashProducts().isEmpty()) {
                setupViewPager(applicationClass.getLsFlashProducts());
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }

            // Update User Login Details
            if (!Utils.isNull(loginPojo)) {
                if (loginPojo.isLoggedIn()) {
                    usernameTextView.setText(loginPojo.getPhone());
                    usernameTextView.setVisibility(View.VISIBLE);
                } else {
                    usernameTextView.setVisibility(View.GONE);
                }
            } else {
                usernameTextView.setVisibility(View.GONE);
            }

            // The popup and footer images here come from the intent extras; a null or empty name
            // skips the popup and hides the footer.
            if (!Utils.isNullString(popupDialogImage) && !isVersionUpdate) {
                buildPopupDialog();
                Glide.with(context).
                        load("http://images.example/img/app_imgs/" + popupDialogImage).
                        placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .into(popupImageView);
                mPopUpDialog.show();
            }
            if (!Utils.isNullString(footerImage) && !isVersionUpdate) {
                Glide.with(context).
                        load("http://images.example/img/app_imgs/" + footerImage).
                        placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                        .into(footerImageView);
                footerImageView.setVisibility(View.VISIBLE);
            } else {
                footerImageView.setVisibility(View.GONE);
            }

            // update cart count
            setCartCount(applicationClass.getCartCount());

            // Open feedback..
            if (sessionData.isPresent("FEEDBACK_POJO") && !isVersionUpdate) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
            }
        }
        if (isVersionUpdate) {
            showVersionUpdateDialog();
        }

    }

    /**
     * Each way out of this dialog, whether UPDATE, NO or a cancel, finishes the activity, so the
     * home screen cannot be used at an outdated version. UPDATE opens the store page before
     * finishing.
     */
    private void showVersionUpdateDialog() {
        new MaterialDialog.Builder(HomeActivity.this)
                .title("Update Your App")
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        HomeActivity.this.finish();
                    }
                })
                .content(getResources().getString(R.string.error_appversion))
                .positiveText("UPDATE")
                .negativeText("NO")
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        rateUsOnClick();
                        HomeActivity.this.finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        HomeActivity.this.finish();
                    }
                }).show();
    }

    /**
     * The default title is cleared because toolbar_title shows the text. The burger icon is set as
     * the home-as-up button, and onOptionsItemSelected opens the drawer from it.
     */
    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        cartImageView = (ImageView) findViewById(R.id.toolbar_cart);
        searchImageView = (ImageView) findViewById(R.id.toolbar_search);
        cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);
        cartNumber.setText("199");
        title.setTypeface(Utils.getOpneSansRegular(this));
        setTitle("");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_action_burger);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        // The location request is created together with the client, so startLocationUpdates has
        // both available.
        createLocationRequest();
    }

    /**
     * Sets up the location request.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With a 100 m minimum displacement, updates arrive only after the device moves at least
        // that far.
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }


    /**
     * Needs a connected mGoogleApiClient and the request from createLocationRequest; fixes are
     * delivered to onLocationChanged.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Removes this activity as the listener registered by startLocationUpdates.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the burger button set up in initActionBar.
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Closes an open product sheet whenever the activity leaves the foreground, so it is not
        // shown again on return.
        super.onPause();
        if (!Utils.isNull(mProductDetailDialog)) {
            mProductDetailDialog.dismissImmediately();
            mProductDetailDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cart and login can change on other screens, such as the cart or the verification flow, so
     * the badge and the drawer menu are rebuilt from ApplicationClass and the session on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (applicationClass.getCartCount() != 0) {
            cartNumber.setText("" + applicationClass.getCartCount());
            cartNumber.setVisibility(View.VISIBLE);
        } else {
            cartNumber.setVisibility(View.GONE);
        }
        if (Utils.isNull(sessionData)) {
            sessionData = new SessionData(context);
        }
        loginPojo = new Gson().fromJson(sessionData.getObjectAsString("LOGIN_DATA"), LoginPojo.class);
        toggleLoginNavigationDrawer();
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        if (mCurrentLocation == null) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the latest fix; the reverse-geocoded address is only written to the log.
        mCurrentLocation = location;
        if (!Utils.isNull(location)) {
            Log.d(TAG, "Location="
                    + getLocationByCoordinates(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Runs when the GoogleApiClient object fails to connect. A {@link ConnectionResult}
     * indicates no connection.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Runs when the GoogleApiClient object is temporarily in a suspended state.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The location is saved before super so it is in the bundle that updateValuesFromBundle
        // reads; a null location is stored as null.
        savedInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        super.onSaveInstanceState(savedInstanceState);
    }

    public LocationModel getLocationByCoordinates(Double latitude, Double longitude) {
        Geocoder geocoder;

        List<Address> addresses;
        try {
            geocoder = new Geocoder(context);
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            LocationModel locationModel = new LocationModel();
            locationModel.latitude = latitude;
            locationModel.longitude = longitude;
            try {
                locationModel.address = addresses.get(0).getAddressLine(0);
            } catch (Exception e) {
                Log.e(TAG, "empty address");
            }
            try {
                locationModel.city = addresses.get(0).getAddressLine(1);
            } catch (Exception e) {
                Log.e(TAG, "empty city");
            }
            try {
                locationModel.country = addresses.get(0).getAddressLine(2);
            } catch (Exception e) {
                Log.e(TAG, "empty country");
            }

            return locationModel;
        } catch (IOException e) {
            Log.e(TAG, "empty location");
        }
        return new LocationModel();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it. Otherwise any product sheet is dismissed
        // first and the default back behaviour runs.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            if (!Utils.isNull(mProductDetailDialog)) {
                mProductDetailDialog.dismissImmediately();
                mProductDetailDialog = null;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "result" extra carries a LocationModel on RESULT_OK and a boolean on
        // RESULT_CANCELED.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                }
                LocationModel locationModel = (LocationModel) data.getSerializableExtra("result");
                if (!Utils.isNull(locationModel)) {
                    // A picked place updates the label and starts a new fetch for its coordinates;
                    // the flag stops that fetch from opening the popup.
                    isPlaceSearched = true;
                    if (!Utils.isNullString(locationModel.address)) {
                        locationTextView.setText("" + locationModel.address);
                        locationIv.setImageResource(R.drawable.ic_place);
                    } else {
                        locationTextView.setText("Unknown Location");
                        locationIv.setImageResource(R.drawable.ic_place_off);
                    }
                    if (Utils.isNetwrokAvial(context)) {
                        new GetHomeScreenData(locationModel.latitude, locationModel
                                .longitude).execute();
                    } else {
                        homeContainer.setVisibility(View.INVISIBLE);
                        llNoInternet.setVisibility(View.VISIBLE);
                    }
                } else {
                    locationTextView.setText("Unknown Location");
                    locationIv.setImageResource(R.drawable.ic_place_off);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                boolean isNolocation = data.getBooleanExtra("result", false);
                // A cancel that reports no location closes the home screen.
                if (isNolocation) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and removing what is posted to mHandler (an Update, the popup's
        // image load) stops slide changes and loads after the views are gone.
        if (!Utils.isNull(slideSwipeTimer)) {
            slideSwipeTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with registerReceiver in initBroadCastReceiver; Android reports a receiver left
        // registered after destroy as leaked.
        unregisterReceiver(locationReceiever);
    }

    /**
     * This and the three helpers below use views set in buildProductDtailDialog, so the sheet must
     * be built first.
     */
    public void showProductDialogNoData() {
        prodDiaContainer.setVisibility(View.GONE);
        llDataNotFoundProdDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the sheet to its loading panel and shows the dialog.
     */
    public void showProductDialogLoading() {
        llLodaingPanelProdDialog.setVisibility(View.VISIBLE);
        prodDiaContainer.setVisibility(View.GONE);
        mProductDetailDialog.show();
    }


    public void hidePrductDetailsDialogLoading() {
        llLodaingPanelProdDialog.setVisibility(View.GONE);
    }

    public void showPrductDetailsDialog() {
        llLodaingPanelProdDialog.setVisibility(View.GONE);
        prodDiaContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The badge shows the count and hides at 0; for example, 3 shows "3" and 0 removes the badge.
     */
    public void setCartCount(int count) {
        if (count != 0) {
            cartNumber.setText("" + count);
            cartNumber.setVisibility(View.VISIBLE);
        } else {
            cartNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the home data for one coordinate pair. onPreExecute shows only the loading panel;
     * doInBackground parses and sets isTimeOut or isError on failure; onPostExecute picks the
     * retry, error or data outcome from those flags.
     */
    private class GetHomeScreenData extends AsyncTask<Void, Void, Void> {
        private double latitude, longitude;
        private String result;
        private SyncServer syncServer;
        private JSONObject jsonObject;
        private boolean isTimeOut, isError;
        private List<FlashProduct> lsFlashProducts;
        private String versionUpdate;
        // These hide the activity's lists of the same names: doInBackground fills them off the
        // main thread and onPostExecute copies them into the adapter's lists, which only the main
        // thread may change (a list laid out meanwhile throws).
        private List<LevelOneCategoryPojo> lstLevelOneCategoryPojos = new ArrayList<>();
        private HashMap<LevelOneCategoryPojo, List<Object>> lstStoreChild = new HashMap<>();

        /**
         * Runs on the thread that creates the task, the main thread in this class, and prepares
         * the SyncServer and flash list before execute.
         */
        public GetHomeScreenData(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            syncServer = new SyncServer(context);
            lsFlashProducts = new ArrayList<>();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            homeContainer.setVisibility(View.INVISIBLE);
            llNoInternet.setVisibility(View.INVISIBLE);
            llDataNotFound.setVisibility(View.INVISIBLE);
            rlRetryLayout.setVisibility(View.GONE);
            llLodaingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                result = syncServer.getFirstScreenData(latitude, longitude);
                Log.d(TAG, result);
                jsonObject = new JSONObject(result);
                // A "type" of "empty" clears the lists. With neither flag set, onPostExecute then
                // takes the data path and shows the no-data panel because the lists are empty.
                if (!jsonObject.getString("type").equals("empty")) {
                    isError = false;
                    isTimeOut = false;
                    // Create the object of JSONArray and pass the jsondata in array
                    JSONArray jsonLevelOneArray = new JSONArray(jsonObject.getString("data"));
                    for (int oneLevel = 0; oneLevel < jsonLevelOneArray.length(); oneLevel++) {
                        List<Object> lstLevelTwo = new ArrayList<>();
                        // Create the object of JSONObject and pass the array objects
                        JSONObject jsonLevelOneObject = jsonLevelOneArray.getJSONObject(oneLevel);
                        JSONObject leveloneCat = jsonLevelOneObject.getJSONObject("Category");
                        LevelOneCategoryPojo levelOneCategoryPojo = new Gson()
                                .fromJson(leveloneCat.toString(), LevelOneCategoryPojo.class);
                        // The storefirst flag sits on the outer object next to "Category", not
                        // inside it.
                        levelOneCategoryPojo.setStorefirst(jsonLevelOneObject.getBoolean("storefirst"));

                        JSONArray jsonLevelTwoArray = new
                                JSONArray(jsonLevelOneObject.getString("level_2"));
                        String levelTwoCatName = "";
                        for (int twoLevel = 0; twoLevel < jsonLevelTwoArray.length(); twoLevel++) {
                            JSONObject jsonLevelTwoObject = jsonLevelTwoArray.getJSONObject(twoLevel);
                            JSONObject levelTwoObj = jsonLevelTwoObject.getJSONObject("Category");
                            LevelTwoCategoryPojo levelTwoCategoryPojo = new Gson().fromJson(levelTwoObj
                                    .toString(), LevelTwoCategoryPojo.class);
                            lstLevelTwo.add(levelTwoCategoryPojo);
                            // Names are joined with ", " and the last comma is cut off. For
                            // "Fruits" and "Dairy" the string "Fruits, Dairy, " becomes "Fruits,
                            // Dairy". A null name throws and ends up as isError.
                            levelTwoCatName += levelTwoCategoryPojo.getName().trim() + ", ";
                        }
                        if (!Utils.isNullString(levelTwoCatName)) {
                            int index = levelTwoCatName.lastIndexOf(",");
                            levelTwoCatName = levelTwoCatName.substring(0, index);
                            levelOneCategoryPojo.setT_levelTwoCatname(levelTwoCatName);
                        }
                        if (!Utils.isNull(lstLevelTwo)) {
                            levelOneCategoryPojo.setLstLevelTwoCategory(lstLevelTwo);
                        }
                        // A store group is kept only if it has at least one shop, and its children
                        // are those shops. Any other group is kept only if it has at least one
                        // second-level category. Groups with no children are left out of both the
                        // list and the map.
                        if (levelOneCategoryPojo.isStorefirst()) {
                            // For stores
                            List<Object> lstStore = new ArrayList<>();
                            JSONArray jsonShopArray = new
                                    JSONArray(jsonLevelOneObject.getString("store"));
                            for (int shop = 0; shop < jsonShopArray.length(); shop++) {
                                JSONObject jsonShopObject = jsonShopArray.getJSONObject(shop);
                                JSONObject shopObj = jsonShopObject.getJSONObject("Shop");
                                StorePojo storePojo = new Gson().fromJson(shopObj.toString(),
                                        StorePojo.class);
                                lstStore.add(storePojo);
                            }

                            if (!lstStore.isEmpty()) {
                                lstStoreChild.put(levelOneCategoryPojo, lstStore);
                                lstLevelOneCategoryPojos.add(levelOneCategoryPojo);
                            }
                        } else {
                            if (!lstLevelTwo.isEmpty()) {
                                lstStoreChild.put(levelOneCategoryPojo, lstLevelTwo);
                                lstLevelOneCategoryPojos.add(levelOneCategoryPojo);
                            }
                        }
                    }
                    if (jsonObject.has("extra")) {
                        // The specials group's children are groups already parsed above whose id
                        // matches a special's id, so a special whose group was dropped is skipped.
                        // The group is added last, and only when at least one child matched.
                        JSONObject extraJsonObject = jsonObject.getJSONObject("extra");
                        if (extraJsonObject.has("specials_name")) {
                            JSONObject specialsJsonObject = extraJsonObject.getJSONObject("specials_name");
                            JSONObject specialsCat = specialsJsonObject.getJSONObject("Category");
                            LevelOneCategoryPojo levelOneCategoryPojo = new Gson().
                                    fromJson(specialsCat.toString(), LevelOneCategoryPojo.class);
                            Log.d(TAG, "special=" + levelOneCategoryPojo);
                            if (!Utils.isNull(levelOneCategoryPojo)) {
                                levelOneCategoryPojo.setIsSpecial(true);
                                JSONArray specialsJsonArray = new JSONArray(extraJsonObject.getString("specials"));
                                List<Object> lstSpecial = new ArrayList<>();
                                for (int special = 0; special < specialsJsonArray.length(); special++) {
                                    JSONObject specialsObject = specialsJsonArray.getJSONObject(special);
                                    JSONObject specialsChild = specialsObject.getJSONObject("Category");
                                    LevelOneCategoryPojo specialChild = new Gson().
                                            fromJson(specialsChild.toString(), LevelOneCategoryPojo.class);
                                    if (!lstLevelOneCategoryPojos.isEmpty()) {
                                        for (LevelOneCategoryPojo catMain : lstLevelOneCategoryPojos) {
                                            if (!Utils.isNullString(catMain.getId()) && catMain.getId().equals(specialChild.getId())) {
                                                lstSpecial.add(catMain);
                                            }
                                        }
                                    }
                                }
                                if (!Utils.isNull(levelOneCategoryPojo) && !lstSpecial.isEmpty()) {
                                    lstStoreChild.put(levelOneCategoryPojo, lstSpecial);
                                    lstLevelOneCategoryPojos.add(levelOneCategoryPojo);
                                }
                            }
                        }
                        // These overwrite the popup and footer names taken from the launching
                        // intent; onPostExecute reads the new values.
                        if (extraJsonObject.has("popup")) {
                            popupDialogImage = extraJsonObject.getString("popup");
                            Log.d(TAG, "popupDialog=" + popupDialogImage);
                        }
                        if (extraJsonObject.has("footer")) {
                            footerImage = extraJsonObject.getString("footer");
                        }
                        if (extraJsonObject.has("version")) {
                            versionUpdate = extraJsonObject.getString("version");
                            Log.d(TAG, "versionUpdate=" + versionUpdate);
                        }
                        // Every FlashSale entry is collected in server order, and the list is
                        // handed to ApplicationClass here and again in onPostExecute.
                        if (extraJsonObject.has("flash_slider")) {
                            JSONArray flashArray = new JSONArray(extraJsonObject.getString("flash_slider"));
                            for (int flash = 0; flash < flashArray.length(); flash++) {
                                JSONObject flashString = flashArray.getJSONObject(flash);
                                JSONObject flashObject = flashString.getJSONObject("FlashSale");
                                FlashProduct flashProduct = new Gson().fromJson(flashObject.toString(), FlashProduct.class);
                                lsFlashProducts.add(flashProduct);
                            }
                            if (!Utils.isNull(lsFlashProducts)) {
                                applicationClass.setLsFlashProducts(lsFlashProducts);
                            }
                        }


                    }
                } else {
                    // Empty Results
                    lstStoreChild.clear();
                    lstLevelOneCategoryPojos.clear();
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                isError = false;
                isTimeOut = true;
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
                isTimeOut = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            llLodaingPanel.setVisibility(View.GONE);
            // On a parse or server error, the content shown earlier is made visible again with an
            // error toast, and the lists are left unchanged.
            if (isError) {
                llDataNotFound.setVisibility(View.GONE);
                homeContainer.setVisibility(View.VISIBLE);
                Utils.showLongToast(context,
                        getResources().getString(R.string.error_wrong));

            } else if (isTimeOut) {

                rlRetryLayout.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);

            } else {
                // The activity's lists are refilled in place because the HomeAdapter and, after a
                // cached start, the ApplicationClass cache hold these same list objects.
                HomeActivity.this.lstLevelOneCategoryPojos.clear();
                HomeActivity.this.lstLevelOneCategoryPojos.addAll(lstLevelOneCategoryPojos);
                HomeActivity.this.lstStoreChild.clear();
                HomeActivity.this.lstStoreChild.putAll(lstStoreChild);
                homeAdapter.notifyDataSetChanged();

                // The unqualified names here are the task's own lists. The cache and the rest of
                // the screen are updated only when at least one group came back.
                if (!Utils.isNull(lstLevelOneCategoryPojos) && !lstLevelOneCategoryPojos.isEmpty()
                        && !Utils.isNull(lstStoreChild) && !lstStoreChild.isEmpty()) {
                    applicationClass.setLstLevelOneCategoryPojos(HomeActivity.this.lstLevelOneCategoryPojos);
                    applicationClass.setLstStoreChild(HomeActivity.this.lstStoreChild);
                    applicationClass.setLsFlashProducts(lsFlashProducts);
                    // The server version is stored so that the next onCreate runs the same version
                    // check before using the cache.
                    applicationClass.setVersionCode(versionUpdate);
                    boolean isVersionUpdate = false;
                    if (!Utils.isNullString(versionUpdate)) {
                        int version = Integer.parseInt(versionUpdate);
                        Log.d(TAG, "Server Ver=" + version + " App ver=" + Utils.getAppVersion(context));
                        if (Utils.getAppVersion(context) < version) {
                            isVersionUpdate = true;
                        }
                    }
                    // When an update is needed, the content stays hidden from onPreExecute and
                    // only the update dialog appears.
                    if (!isVersionUpdate) {
                        homeAdapter.notifyDataSetChanged();
                        homeContainer.setVisibility(View.VISIBLE);
                        llDataNotFound.setVisibility(View.INVISIBLE);
                    }

                    if (!Utils.isNull(applicationClass.getLsFlashProducts()) && !applicationClass.getLsFlashProducts().isEmpty() && !isVersionUpdate) {
                        setupViewPager(applicationClass.getLsFlashProducts());
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        headerView.setVisibility(View.GONE);
                    }

                    // not shown after the user picked a place from the places screen
                    if (!isPlaceSearched && !Utils.isNullString(popupDialogImage) && !isVersionUpdate) {
                        buildPopupDialog();
                        // The sheet opens now, and the image load is posted 500 ms later, the same
                        // length as the sheet's in-duration; onDestroy removes a load that is
                        // still pending.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).
                                        load("http://images.example/img/app_imgs/" + popupDialogImage).
                                        placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                                        .into(popupImageView);
                            }
                        }, 500);
                    }
                    if (!Utils.isNullString(footerImage) && !isVersionUpdate) {
                        Glide.with(context).
                                load("http://images.example/img/app_imgs/" + footerImage).
                                placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                                .into(footerImageView);
                        footerImageView.setVisibility(View.VISIBLE);
                    } else {
                        footerImageView.setVisibility(View.GONE);
                    }
                    if (isVersionUpdate) {
                        showVersionUpdateDialog();
                    }
                } else {
                    // If no data
                    llDataNotFound.setVisibility(View.VISIBLE);
                    homeContainer.setVisibility(View.GONE);
                }

            }
        }
    }


}
