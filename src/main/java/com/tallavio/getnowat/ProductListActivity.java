/*
 * Shows the products of a second-level category as tabs, one per third-level category, each tab
 * holding a ProductFragment, under a toolbar with cart and search shortcuts and a cart snack bar.
 * If the level-two category arrives in the intent without children, an AsyncTask fetches them from
 * the server before the tabs are built. A bottom-sheet product dialog is driven through public
 * methods: buildProductDtailDialog must run first, because populateProductDialog and
 * setupSliderViewPager use the views it finds. The dialog's add and remove buttons write to
 * DBHelper, copy the cart count and total into the application object, then refresh the badges and
 * the current tab's list.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavio.getnowat.fragment.ProductFragment;
import com.tallavio.getnowat.fragment.SliderFragment;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LevelOneCategoryPojo;
import com.tallavio.getnowat.model.LevelThreeCategoryPojo;
import com.tallavio.getnowat.model.LevelTwoCategoryPojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.model.StorePojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.app.BottomSheetDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends AppCompatActivity {

    private String TAG = ProductListActivity.class.getSimpleName();
    /**
     * Set in onCreate before initComponents runs, because DBHelper, Glide and the typeface helper
     * all receive it there.
     */
    private Context context;
    /**
     * The first panel belongs to the activity layout and the second to the product dialog; the
     * same pairing holds for the no-data panels below.
     */
    private LinearLayout llLodaingPanel, llLodaingPanelProdDialog;
    private LinearLayout llDataNotFound, llDataNotFoundProdDialog;
    private LinearLayout llNoInternet;
    private RelativeLayout containerLayout;
    private ViewPager viewPager;
    private BottomSheetDialog mProductDetailDialog;

    private TabLayout tabLayout;
    private FragmentManager mFragmentManager;
    private ApplicationClass applicationClass;
    private LevelOneCategoryPojo levelOneCategoryPojo;
    private LevelTwoCategoryPojo levelTwoCategoryPojo;

    private TextView snackBarTotal, snackBarcartNumber;
    private DBHelper dbHelper;
    private Adapter viewPagerAdapter;
    private View llSnackBar;
    private StorePojo storePojo;

    private Toolbar toolbar;
    private TextView title;
    private TextView cartNumber;
    private ImageView cartImageView;
    private ImageView searchImageView;

    private TextView prodDiaNameTextView, prodDiaSubNameTextView, prodDiaPriceTextView, prodDiaOfferPriceTextView,
            prodDiaShortDescTextView, prodDiaQtyTextView;
    private ImageView prodDiaProdImageView;
    private ImageView prodDiaAddtoCartImageButton, prodDiaRemovefromCartImageButton;
    private ImageButton prodDiaCloseDialog;
    private RelativeLayout prodDiaContainer;
    private ViewPager prodDiaSliderPager;
    private Adapter sliderAdapter;
    private Timer slideSwipeTimer;
    /**
     * Created during activity construction on the main thread, so runnables posted from the
     * Timer's background thread run on the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Index of the next slider page to show; it is not reset when a new slider is set up, and
     * Update wraps it instead.
     */
    private int viewPagerItem;
    /**
     * Advances the product dialog's slider by one page and wraps back to the first page. With
     * three pages it shows 0, 1 and 2, and then the value 3 fails the count check and is reset to
     * 0. It reads sliderAdapter and prodDiaSliderPager, so it must only run after
     * setupSliderViewPager has set both.
     */
    Runnable Update = new Runnable() {
        public void run() {

            if (viewPagerItem >= sliderAdapter.getCount()) {
                viewPagerItem = 0;
            }

            // Post-increment: the current index is shown and the next tick uses the index one
            // higher.
            prodDiaSliderPager.setCurrentItem(viewPagerItem++, true);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in animation; the push-right pair used on back and home reverses it.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_prduct_list);
        context = this;
        // Must come before registerEvents, which attaches listeners to views that initComponents
        // looks up.
        initComponents();
        registerEvents();
    }

    private void registerEvents() {
        // The snack bar and the toolbar cart icon both open the cart screen.
        llSnackBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CartActivity.class);
                startActivity(intent);
            }
        });

        cartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CartActivity.class);
                startActivity(intent);

            }
        });
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchProductNew.class);
                startActivity(intent);
            }
        });
    }

    private void initComponents() {


        // Runs first because it finds the title view that the store name or category name is
        // written into below.
        initActionBar();
        mFragmentManager = getSupportFragmentManager();
        applicationClass = (ApplicationClass) getApplicationContext();
        dbHelper = new DBHelper(context);
        // The level-two extra must be present: its name, or its child list, is read
        // unconditionally below. The level-one extra supplies the header image name.
        levelOneCategoryPojo = (LevelOneCategoryPojo) getIntent().getSerializableExtra("LEVEL_ONE_CAT");
        levelTwoCategoryPojo = (LevelTwoCategoryPojo) getIntent().getSerializableExtra("LEVEL_TWO_CAT");


        // With a store, the title shows the shop name and the store is passed to every product
        // tab; otherwise storePojo stays null and the category name is the title.
        if (getIntent().hasExtra("STORE_DATA")) {
            storePojo = (StorePojo) getIntent().getSerializableExtra("STORE_DATA");
            title.setText(storePojo.getShop_name() + "");
        } else {
            title.setText(levelTwoCategoryPojo.getName() + "");
        }


        llSnackBar = findViewById(R.id.pro_act_snack);
        llDataNotFound = (LinearLayout) findViewById(R.id.pro_act_no_data);
        llNoInternet = (LinearLayout) findViewById(R.id.pro_act_no_internet);
        llLodaingPanel = (LinearLayout) findViewById(R.id.pro_act_loadingPanel);
        containerLayout = (RelativeLayout) findViewById(R.id.pro_act_container);
        snackBarTotal = (TextView) findViewById(R.id.snack_bar_cart_total);
        snackBarcartNumber = (TextView) findViewById(R.id.snack_bar_cart_number);


        viewPager = (ViewPager) findViewById(R.id.pro_act_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.pro_act_tabs);

        // Tabs are built at once when the category already carries third-level children. Otherwise
        // they are fetched, and with no network only the no-internet panel is shown.
        if (!Utils.isNull(levelTwoCategoryPojo.getLstLevelThreeCategory()) && !levelTwoCategoryPojo.getLstLevelThreeCategory().isEmpty()) {
            setViewPagerAndTablayout();
        } else {
            if (Utils.isNetwrokAvial(context))
                new GetLeveThreeCatData().execute();
            else {
                llNoInternet.setVisibility(View.VISIBLE);
                containerLayout.setVisibility(View.GONE);
            }
        }

        ImageView headerImageView = (ImageView) findViewById(R.id.pro_act_header_iv);

        // The header image path is the subcategory image folder followed by the level-one
        // category's image name; all decoded and original sizes are cached on disk.
        Glide.with(context)
                .load(
                        "http://shop.example/img/subcategory/"
                                + levelOneCategoryPojo.getNew_app_image())
                .placeholder(R.drawable.pre_loading_large)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop().into(headerImageView);

        // Fills the badge and snack bar from the application-wide cart values; onResume repeats
        // this whenever the screen returns.
        setCartCount(applicationClass.getCartCount());
        setSnackBarTotal(applicationClass.getCartTotal());

    }


    /**
     * method to setup view pager and tab layout
     */
    private void setViewPagerAndTablayout() {

        setupViewPager();
        // Must follow setupViewPager so the tab strip takes its titles from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);

    }// end of setViewPagerAndTablayout()-

    /**
     * setup slider view pager for particular product
     */

    public void setupSliderViewPager(List<String> lstImages) {
        // A new adapter replaces any earlier slider. Each image becomes one SliderFragment page
        // with an empty title, and pages keep the order of lstImages.
        sliderAdapter = new Adapter(mFragmentManager);

        for (String image : lstImages) {

            sliderAdapter.addFragment(
                    SliderFragment.newInstance(null, image), "");

        }

        prodDiaSliderPager.setAdapter(sliderAdapter);

        setScrollingViewPager();
    }

    /**
     * method to set autoScrollviewpager
     */
    private void setScrollingViewPager() {
        // Every call starts a new Timer, after cancelling the one stored here; that one is also
        // cancelled on close and in onDestroy.
        if (!Utils.isNull(slideSwipeTimer)) {
            slideSwipeTimer.cancel();
        }
        slideSwipeTimer = new Timer();
        // First tick after 5 seconds, then every 5 seconds on the Timer's own thread. The tick
        // only posts Update to the main-thread Handler.
        slideSwipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(Update);
            }
        }, 5000L, 5000L);

    }

    /**
     * method to build product detail dialog
     */

    public void buildProductDtailDialog() {

        // Each call builds a fresh dialog and re-finds every dialog view, so the prodDia fields
        // always point into the most recent dialog.
        mProductDetailDialog = new BottomSheetDialog(context, R.style.Material_App_BottomSheetDialog);
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_detail_dialog, null);

        prodDiaNameTextView = (TextView) itemView
                .findViewById(R.id.pro_dia_mainpro_name);

        prodDiaContainer = (RelativeLayout) itemView
                .findViewById(R.id.pro_dia_container);

        prodDiaSubNameTextView = (TextView) itemView
                .findViewById(R.id.pro_dia_subpro_name);

        prodDiaPriceTextView = (TextView) itemView.findViewById(R.id.pro_dia_price);

        prodDiaOfferPriceTextView = (TextView) itemView
                .findViewById(R.id.pro_dia_offerprice);

        prodDiaShortDescTextView = (TextView) itemView
                .findViewById(R.id.pro_dia_shordesc);

        prodDiaQtyTextView = (TextView) itemView.findViewById(R.id.pro_dia_qty);

        prodDiaProdImageView = (ImageView) itemView.findViewById(R.id.pro_dia_iv);

        prodDiaAddtoCartImageButton = (ImageView) itemView
                .findViewById(R.id.pro_dia_add_btn);

        prodDiaRemovefromCartImageButton = (ImageView) itemView
                .findViewById(R.id.pro_dia_remove_btn);

        prodDiaCloseDialog = (ImageButton) itemView
                .findViewById(R.id.pro_dia_close_btn);


        prodDiaSliderPager = (ViewPager) itemView.findViewById(R.id.pro_dia_viewpager);
        Log.d(TAG, "prodDiaSliderPager=" + prodDiaSliderPager);

        prodDiaNameTextView.setTypeface(Utils.getOpneSansRegular(context));
        prodDiaSubNameTextView.setTypeface(Utils.getOpneSansRegular(context));
        prodDiaPriceTextView.setTypeface(Utils.getOpneSansRegular(context));
        prodDiaOfferPriceTextView.setTypeface(Utils.getOpneSansRegular(context));


        llLodaingPanelProdDialog = (LinearLayout) itemView
                .findViewById(R.id.prod_dia_loadingPanel);

        llDataNotFoundProdDialog = (LinearLayout) itemView
                .findViewById(R.id.prod_dia_no_data);

        // Full-height sheet that the user may cancel, opening over 500 ms. It is shown in its
        // loading state until showPrductDetailsDialog swaps the content in.
        mProductDetailDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);
        mProductDetailDialog.contentView(itemView);
        mProductDetailDialog.setCancelable(true);
        mProductDetailDialog.inDuration(500);
        showProductDialogLoading();
        mProductDetailDialog.show();

    }


    /**
     * method to populate product detail dialog
     *
     * @param productDetailPojo
     */
    public void populateProductDialog(final ProductDetailPojo productDetailPojo) {


        // A one-element array, because the anonymous click listeners below can only capture
        // effectively final locals but must change the count.
        final int[] quantity = {0};

        // In both branches the single product image is loaded at 150 by 150 pixels and the slider
        // stays hidden.
        if (!Utils.isNull(productDetailPojo.getT_lstImages()) && productDetailPojo.getT_lstImages().size() > 1) {
            prodDiaSliderPager.setVisibility(View.GONE);
            prodDiaProdImageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(
                            "http://shop.example/img/product/"
                                    + productDetailPojo.getImage())
                    .placeholder(R.drawable.pre_loading_large)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(150, 150)
                    .centerCrop().into(prodDiaProdImageView);

            prodDiaSliderPager.setVisibility(View.GONE);
            prodDiaProdImageView.setVisibility(View.VISIBLE);

        } else {
            Glide.with(context)
                    .load(
                            "http://shop.example/img/product/"
                                    + productDetailPojo.getImage())
                    .placeholder(R.drawable.pre_loading_large)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(150, 150)
                    .centerCrop().into(prodDiaProdImageView);

            prodDiaSliderPager.setVisibility(View.GONE);
            prodDiaProdImageView.setVisibility(View.VISIBLE);

        }


        // The quantity stays 0 when the product has none; a non-numeric string would make parseInt
        // throw NumberFormatException.
        if (!Utils.isNullString(productDetailPojo.getQuantity())) {
            quantity[0] = Integer.parseInt(productDetailPojo.getQuantity());
            prodDiaQtyTextView.setText("" + quantity[0]);
        }

        prodDiaNameTextView.setText(productDetailPojo.getName());
        // The sub-name line, such as value plus unit, is shown only when both parts are present.
        if (!Utils.isNullString(productDetailPojo.getValue())
                && !Utils.isNullString(productDetailPojo.getUnit())) {
            prodDiaSubNameTextView.setText(productDetailPojo.getValue() + " "
                    + productDetailPojo.getUnit());
            prodDiaSubNameTextView.setVisibility(View.VISIBLE);
        } else prodDiaSubNameTextView.setVisibility(View.GONE);


        if (!Utils.isNullString(productDetailPojo.getT_shortDesc())) {
            // The short description is HTML, so it is rendered as styled text rather than shown
            // raw.
            prodDiaShortDescTextView.setText(Html.fromHtml(productDetailPojo.getT_shortDesc()));
            prodDiaShortDescTextView.setVisibility(View.VISIBLE);
        } else prodDiaShortDescTextView.setVisibility(View.GONE);
        // A non-zero sale price is the displayed price; a sale price of 0 means the least price is
        // shown instead.
        if (productDetailPojo.getSale_price() != 0)
            prodDiaPriceTextView.setText("\u20b9 "
                    + productDetailPojo.getSale_price());
        else
            prodDiaPriceTextView.setText("\u20b9 "
                    + productDetailPojo.getLeast_price());


        // A struck-through original price appears only for a real discount. With sale 80 and least
        // 100, the main price shows 80 and 100 appears crossed out. With sale 0, or sale not below
        // least, it is hidden.
        if (productDetailPojo.getSale_price() != 0
                && productDetailPojo.getLeast_price() != 0
                && productDetailPojo.getSale_price() < productDetailPojo
                .getLeast_price()) {
            prodDiaOfferPriceTextView.setText("\u20b9 " + productDetailPojo.getLeast_price());

            prodDiaOfferPriceTextView.setPaintFlags(
                    prodDiaOfferPriceTextView.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
            prodDiaOfferPriceTextView.setVisibility(View.VISIBLE);

        } else
            prodDiaOfferPriceTextView.setVisibility(View.GONE);


        // Each tap raises the quantity by one and mirrors it in the dialog and on the product
        // object before the database is touched.
        prodDiaAddtoCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity[0]++;
                prodDiaQtyTextView.setText(quantity[0] + "");
                productDetailPojo.setQuantity(quantity[0] + "");

                // updateQuantity returns the number of rows changed; 0 means the product is not
                // yet in the cart, so a new row is inserted instead.
                long result = dbHelper.updateQuantity("" + productDetailPojo.getCid(), productDetailPojo.getId(), quantity[0] + "");
                if (result == 0) {
                    result = dbHelper.addToCart(productDetailPojo);

                    // The insert returns the new row id, or -1 on failure. The id is stored as cid
                    // so that later updates and deletes find this row.
                    if (result != -1)
                        productDetailPojo.setCid(result);
                    else if (result == -1) {
                        Toast.makeText(context, "Cannot add item in cart", Toast.LENGTH_SHORT).show();
                    }
                    // The item count changes only when a row is inserted; a plain quantity update
                    // leaves it as it was.
                    applicationClass.setCartCount(dbHelper
                            .getCartCount());

                } else {
                    Log.d(TAG, "Cart Updated=" + result);
                }


                // The total is re-read from the database on every tap, because any quantity change
                // alters it.
                applicationClass.setCartTotal(dbHelper.getCartTotal());
                setCartCount(applicationClass.getCartCount());
                setSnackBarTotal(applicationClass.getCartTotal());
                // getItem returns the ProductFragment instance that setupViewPager stored, so the
                // visible tab's list is redrawn with the new quantity.
                int index = viewPager.getCurrentItem();
                ProductFragment productFragment = (ProductFragment) viewPagerAdapter.getItem(index);
                productFragment.getProductAdapter().notifyDataSetChanged();
            }
        });


        prodDiaRemovefromCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps at quantity 0 do nothing, so the count never goes negative.
                if (quantity[0] > 0) {
                    quantity[0] = quantity[0] - 1;
                    prodDiaQtyTextView.setText(quantity[0] + "");
                    productDetailPojo.setQuantity(quantity[0] + "");


                    if (quantity[0] == 0) {
                        // Reaching 0 removes the cart row by its cid instead of storing a zero
                        // quantity; a result of 0 means no row was deleted.
                        int result = dbHelper.deleteProduct(String.valueOf(productDetailPojo.getCid()));


                        if (result == 0)
                            Toast.makeText(context, "Cannot remove item from cart", Toast.LENGTH_SHORT).show();


                        // The item count is re-read only after a deletion. A decrement that keeps
                        // the item keeps the count, but the total below is still refreshed.
                        applicationClass.setCartCount(dbHelper
                                .getCartCount());
                    } else {
                        int result = dbHelper.updateQuantity("" + productDetailPojo.getCid(), productDetailPojo.getId(), quantity[0] + "");
                        Log.d(TAG, "removefromCartImageButton=" + result);
                        if (result == 0) {
                            Toast.makeText(context, "Cannot update item in cart", Toast.LENGTH_SHORT).show();
                        }

                    }


                    applicationClass.setCartTotal(dbHelper.getCartTotal());
                    setCartCount(applicationClass.getCartCount());
                    setSnackBarTotal(applicationClass.getCartTotal());
                    int index = viewPager.getCurrentItem();
                    ProductFragment productFragment = (ProductFragment) viewPagerAdapter.getItem(index);
                    productFragment.getProductAdapter().notifyDataSetChanged();


                }

            }
        });

        // Closing dismisses the dialog without animation and drops it. It also stops the slider
        // timer and removes an Update already posted but not yet run.
        prodDiaCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNull(mProductDetailDialog)) {

                    mProductDetailDialog.dismissImmediately();
                    mProductDetailDialog = null;
                }

                if(!Utils.isNull(slideSwipeTimer)) {
                    slideSwipeTimer.cancel();
                    mHandler.removeCallbacks(Update);
                }


            }
        });


    }


    /**
     * method to setup view pager
     */
    private void setupViewPager() {


        // One ProductFragment tab is added per third-level category, titled with its name and
        // given storePojo, which may be null. If the child list is null, no adapter is attached.
        if (!Utils.isNull(levelTwoCategoryPojo)) {
            viewPagerAdapter = new Adapter(mFragmentManager);
            if (!Utils.isNull(levelTwoCategoryPojo.getLstLevelThreeCategory())) {
                for (LevelThreeCategoryPojo levelThreeCategoryPojo : levelTwoCategoryPojo.getLstLevelThreeCategory()) {
                    viewPagerAdapter.addFragment(
                            ProductFragment.newInstance(levelThreeCategoryPojo, storePojo), levelThreeCategoryPojo.getName());
                }
                viewPager.setAdapter(viewPagerAdapter);
            }

        }
		
    }

    /**
     * method to setup custom action bar
     */
    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.pro_act_toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        cartImageView = (ImageView) findViewById(R.id.toolbar_cart);
        searchImageView = (ImageView) findViewById(R.id.toolbar_search);
        cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);

        // setCartCount replaces this text once the cart count is non-zero; with a zero count the
        // badge is hidden instead.
        cartNumber.setText("199");

        title.setTypeface(Utils.getOpneSansRegular(context));
        // The activity title is blanked so that only the custom title view in the toolbar shows
        // text.
        setTitle("");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        ab.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Pager adapter over a fixed list of prebuilt fragments. addFragment keeps the fragment and
     * title lists in step, so one position indexes both. getItem hands back the stored instance
     * rather than creating a new one.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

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


    /**
     * Sync level three data of Server with second screen data
     */
    private class GetLeveThreeCatData extends AsyncTask<Void, Void, Void> {
        /**
         * The last server reply as text; it is parsed into jsonObject in the background.
         */
        private String result;
        /**
         * Set only when an exception is thrown. A reply whose type is not success leaves it false,
         * and the later empty check then shows the no-data panel.
         */
        private boolean isError;
        private JSONObject jsonObject;
        private Map<String, String> request;
        private SyncServer syncServer = new SyncServer(context);

        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, the content and both message panels are hidden but still take up
            // space, and only the loading panel shows.
            containerLayout.setVisibility(View.INVISIBLE);
            llNoInternet.setVisibility(View.INVISIBLE);
            llDataNotFound.setVisibility(View.INVISIBLE);
            llLodaingPanel.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {


            try {

                request = new HashMap<String, String>();
                // The cat_id parameter is a JSON array holding just this category's id; for an id
                // of 12 it is ["12"].
                Type typeIds = new TypeToken<List<String>>() {
                }.getType();
                List<String> lstLevelTowIds = new ArrayList<>();
                lstLevelTowIds.add(levelTwoCategoryPojo.getId());
                request.put("cat_id", new Gson().toJson(lstLevelTowIds, typeIds));

                result = syncServer.getSecondScreenData(request);
                Log.d(TAG, result);
                jsonObject = new JSONObject(result);

                if (jsonObject.getString("type").equals("success")) {
                    isError = false;

                    JSONArray jsonLevelTwoArray = new JSONArray(jsonObject.getString("data"));

                    for (int twoLevel = 0; twoLevel < jsonLevelTwoArray.length(); twoLevel++) {
                        List<LevelThreeCategoryPojo> lstLevelThree = new ArrayList<>();

                        JSONObject jsonLevelTwoObject = jsonLevelTwoArray.getJSONObject(twoLevel);
                        JSONObject leveltwoCat = jsonLevelTwoObject.getJSONObject("Category");
                        // Each element of data replaces levelTwoCategoryPojo with a freshly parsed
                        // category, so after the loop the field holds the last element with its
                        // children attached.
                        levelTwoCategoryPojo = new Gson().fromJson(leveltwoCat.toString(), LevelTwoCategoryPojo.class);


                        JSONArray jsonLevelThreeArray = new JSONArray(jsonLevelTwoObject.getString("level_3"));
                        String levelThreeCatName = "";
                        for (int threeLevel = 0; threeLevel < jsonLevelThreeArray.length(); threeLevel++) {
                            JSONObject jsonLevelThreeObject = jsonLevelThreeArray.getJSONObject(threeLevel);
                            JSONObject levelThreeObj = jsonLevelThreeObject.getJSONObject("Category");
                            LevelThreeCategoryPojo levelThreeCategoryPojo = new Gson().
                                    fromJson(levelThreeObj.toString(), LevelThreeCategoryPojo.class);
                            lstLevelThree.add(levelThreeCategoryPojo);

                            // Names are joined with a trailing comma. The cut below removes it:
                            // for "A,B," lastIndexOf gives 3, and substring(0, 3) leaves "A,B".
                            levelThreeCatName += levelThreeCategoryPojo.getName() + ",";
                        }


                        if (!Utils.isNullString(levelThreeCatName)) {
                            int index = levelThreeCatName.lastIndexOf(",");
                            levelThreeCatName = levelThreeCatName.substring(0, index);
                            Log.d(TAG, "levelThreeCatName=" + levelThreeCatName);
                            levelTwoCategoryPojo.setT_levelThreeCatname(levelThreeCatName);
                        }

                        // The child list, possibly empty, is stored on the parsed category;
                        // onPostExecute decides between tabs and the no-data panel by whether it
                        // is empty.
                        if (!Utils.isNull(lstLevelThree))
                            levelTwoCategoryPojo.setLstLevelThreeCategory(lstLevelThree);
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            llLodaingPanel.setVisibility(View.INVISIBLE);
            // On success, tabs are built only when children arrived; an empty or absent list shows
            // the no-data panel instead.
            if (!isError) {
                if (!Utils.isNull(levelTwoCategoryPojo.getLstLevelThreeCategory()) && !levelTwoCategoryPojo.getLstLevelThreeCategory().isEmpty()) {

                    setViewPagerAndTablayout();
                    containerLayout.setVisibility(View.VISIBLE);
                    llDataNotFound.setVisibility(View.GONE);
                } else {
                    llDataNotFound.setVisibility(View.VISIBLE);
                    containerLayout.setVisibility(View.GONE);

                }
            } else {
                // On an exception, the empty container is shown together with a generic error
                // toast.
                llDataNotFound.setVisibility(View.GONE);
                containerLayout.setVisibility(View.VISIBLE);
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
            }


        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slider timer and any pending slide so that Update does not run against views
        // of a destroyed activity.
        if (!Utils.isNull(slideSwipeTimer)) {
            slideSwipeTimer.cancel();
            mHandler.removeCallbacks(Update);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen with the same reverse animation as the back
            // button.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * Hides the product content and shows the dialog's no-data panel; the loading panel is left as
     * it is.
     */
    public void showProductDialogNoData() {
        prodDiaContainer.setVisibility(View.GONE);
        llDataNotFoundProdDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the dialog's loading panel over hidden content and displays the dialog, so it needs a
     * dialog already built by buildProductDtailDialog.
     */
    public void showProductDialogLoading() {

        llLodaingPanelProdDialog.setVisibility(View.VISIBLE);
        prodDiaContainer.setVisibility(View.GONE);
        mProductDetailDialog.show();
    }

    public void hidePrductDetailsDialogLoading() {
        llLodaingPanelProdDialog.setVisibility(View.GONE);

    }

    /**
     * Swaps the loading panel for the product content, once populateProductDialog has filled it.
     */
    public void showPrductDetailsDialog() {
        llLodaingPanelProdDialog.setVisibility(View.GONE);
        prodDiaContainer.setVisibility(View.VISIBLE);

    }

    public void setSnackBarTotal(double total) {
        // The total is appended as a double after the rupee sign, so 250 appears as 250.0.
        snackBarTotal.setText("\u20b9 " + total);
    }

    public void setCartCount(int count) {
        // A zero count hides both badges and leaves their old text in place; any other count is
        // written to both and shown.
        if (count != 0) {
            cartNumber.setText("" + count);
            snackBarcartNumber.setText("" + count);
            cartNumber.setVisibility(View.VISIBLE);
            snackBarcartNumber.setVisibility(View.VISIBLE);
        } else {
            cartNumber.setVisibility(View.GONE);
            snackBarcartNumber.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the application-wide cart values, so the badge and total match them again when
        // the screen returns to the foreground.
        setCartCount(applicationClass.getCartCount());
        setSnackBarTotal(applicationClass.getCartTotal());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground dismisses and drops the product dialog, and the next product tap
        // builds a new one.
        if (!Utils.isNull(mProductDetailDialog)) {
            mProductDetailDialog.dismissImmediately();
            mProductDetailDialog = null;
        }
    }
}
