/*
 * Shows the rows for one product chosen on another screen. The product passed in the launching
 * intent supplies the toolbar title and the id to fetch. A background task fetches that product's
 * details from the server and turns them into one row per attribute, or a single row when there
 * are none. The task builds its rows in its own list off the main thread and appends them to the
 * list shared with the RecyclerView adapter only in onPostExecute. The toolbar badge and the
 * bottom bar mirror the cart count and total held by the application object, which are refreshed
 * on create and on every resume, and both open the cart screen.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallavio.getnowat.adapter.SearchProdResultAdapter;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LoginPojo;
import com.tallavio.getnowat.model.ProductAttributePojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects a serialized ProductDetailPojo under the PRODUCT_SELECTED extra: onCreate uses its id
 * and initComponents its name, so the extra is required at launch.
 */
public class SearchProdResultActivity extends AppCompatActivity {

    /**
     * Log tag, used by the background task when the attributes array comes back empty.
     */
    private String TAG = SearchProdResultActivity.class.getSimpleName();

    //Context
    private Context context;
    //Application Class
    private ApplicationClass applicationClass;
    //SessionData
    private SessionData sessionData;
    // LoginPojo
    private LoginPojo loginPojo;
    //Database Helper
    private DBHelper dbHelper;

    //LayoutManager For Recycle View
    private LinearLayoutManager layoutManager;

    //RecyclerView
    private RecyclerView productRecyclerView;

    //DataSource
    private List<ProductDetailPojo> lstProductDetailPojos;
    //Adapter
    private SearchProdResultAdapter searchProdResultAdapter;

    //LinearLayout
    private LinearLayout llLoadingPanel;
    /**
     * Shown when a fetch finishes without error but yields no rows, including an empty response or
     * a non-success type.
     */
    private LinearLayout llNoData;
    private LinearLayout llNoInternet;
    /**
     * Holds the product list; it is hidden while loading, when offline and when there is no data,
     * and shown again after a fetch error.
     */
    private RelativeLayout searchContainer;
    //Const
    private static final String PRODUCT_SELECTED = "PRODUCT_SELECTED";
    //Product Selected
    private ProductDetailPojo productSelected;

    //SnackBar
    private View llSnackBar;

    //TextView
    private TextView snackBarTotal;
    /**
     * Bottom-bar counterpart of cartNumber; setCartCount updates and hides both together.
     */
    private TextView snackBarcartNumber;

    private ImageView searchImageView;
    private ImageView cartImageView;
    private TextView cartNumber;
    /**
     * Toolbar title view, which initComponents sets to the selected product's name.
     */
    private TextView title;

    private Toolbar toolbar;

    /**
     * Order matters: initActionBar finds the title and cart badge views that initComponents then
     * writes, and initComponents reads productSelected before the fetch below uses its id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_search_prod_result);
        context = this;
        initActionBar();
        initComponents();
        registerEvents();
        // The fetch runs once per creation, not in onResume, so returning to this screen reuses
        // rows already loaded; with no network only the no-internet panel is shown.
        if (Utils.isNetwrokAvial(context)) {
            new GetProductData(productSelected.getId()).execute();
        } else {
            llNoInternet.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
        }
    }

    //registerEvent
    private void registerEvents() {
        // Both the bottom bar and the toolbar cart icon open the cart and finish this screen, so
        // backing out of the cart does not come back here.
        llSnackBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        cartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CartActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Re-reads the cart count and total from the application object on each return, then binds a
     * new adapter over the same list so every row is redrawn; the list is created in
     * initComponents, so it exists here after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setCartCount(applicationClass.getCartCount());
        setSnackBarTotal(applicationClass.getCartTotal());
        //Reset Adapter
        if (!Utils.isNull(lstProductDetailPojos)) {
            searchProdResultAdapter = new SearchProdResultAdapter(context, lstProductDetailPojos);
            productRecyclerView.setAdapter(searchProdResultAdapter);
        }
    }

    //Initilize Resources
    private void initComponents() {
        // The extra key is PRODUCT_SELECTED, and the cast assumes the sender stored a
        // ProductDetailPojo there.
        productSelected = (ProductDetailPojo) getIntent().getSerializableExtra(PRODUCT_SELECTED);
        applicationClass = (ApplicationClass) getApplicationContext();
        sessionData = new SessionData(context);
        dbHelper = new DBHelper(context);
        productRecyclerView = (RecyclerView) findViewById(R.id.seaprores_act_rv);
        llNoData = (LinearLayout) findViewById(R.id.seaprores_act_no_data);
        llNoInternet = (LinearLayout) findViewById(R.id.seaprores_act_no_internet);
        llLoadingPanel = (LinearLayout) findViewById(R.id.seaprores_act_loadingPanel);
        llSnackBar = findViewById(R.id.seaprores_act_snack);
        //SnackBar
        snackBarTotal = (TextView) findViewById(R.id.snack_bar_cart_total);
        snackBarcartNumber = (TextView) findViewById(R.id.snack_bar_cart_number);
        //Relative Layout
        searchContainer = (RelativeLayout) findViewById(R.id.seaprores_act_container);
        /* RecyclerView */
        // Create a layout manager to use with the RecycleView.
        layoutManager = new LinearLayoutManager(context);
        // Set the layout manager to your recycler view
        productRecyclerView.setLayoutManager(layoutManager);
        //init DataSource
        lstProductDetailPojos = new ArrayList<ProductDetailPojo>();
        // The adapter is bound to this list object itself, which the task later appends to, so
        // notifyDataSetChanged is enough to show results. The title then takes the selected
        // product's name, which needs the view found in initActionBar.
        searchProdResultAdapter = new SearchProdResultAdapter(context, lstProductDetailPojos);
        productRecyclerView.setAdapter(searchProdResultAdapter);
        //Setting cart count
        setCartCount(applicationClass.getCartCount());
        setSnackBarTotal(applicationClass.getCartTotal());
        //Set Title
        title.setText(productSelected.getName());
    }

    //Init Actionbar
    private void initActionBar() {
        // Search is hidden on this screen, and the default title is blanked so only the custom
        // toolbar title view shows text. The up arrow is enabled and handled in
        // onOptionsItemSelected.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        cartImageView = (ImageView) findViewById(R.id.toolbar_cart);
        searchImageView = (ImageView) findViewById(R.id.toolbar_search);
        searchImageView.setVisibility(View.GONE);
        cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);
        //Setting font for text boxes
        title.setTypeface(Utils.getOpneSansRegular(context));
        setTitle("");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    //Back Click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes with the right-slide animation, matching onBackPressed and
        // reversing the left push from onCreate; any other item falls through to the default
        // handling and its result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    //Set Cart Total
    public void setSnackBarTotal(double count) {
        // Shows the total after a fixed prefix using Java's default double text, so 150.5 appears
        // as 150.5 and 150 appears as 150.0.
        snackBarTotal.setText("\u20B9 " + count);
    }

    //Setting Cart Count
    public void setCartCount(int count) {
        // A zero count hides both badges instead of showing 0; a count of 3, for example, puts "3"
        // on both the toolbar and the bottom bar.
        if (count != 0) {
            cartNumber.setText(count + "");
            snackBarcartNumber.setText(count + "");
            cartNumber.setVisibility(View.VISIBLE);
            snackBarcartNumber.setVisibility(View.VISIBLE);
        } else {
            cartNumber.setVisibility(View.GONE);
            snackBarcartNumber.setVisibility(View.GONE);
        }
    }

    /*
   * GetProductData
   */
    private class GetProductData extends AsyncTask<Void, Void, Void> {
        /**
         * isError starts false and is set only when an exception escapes doInBackground. An empty
         * response or a non-success type therefore leaves it false with no rows, which
         * onPostExecute shows as no data.
         */
        String result;
        SyncServer syncServer;
        boolean isError;
        JSONObject jsonObject;
        String prodId;
        // Hides the activity's list of the same name: doInBackground fills it off the main thread
        // and onPostExecute copies it into the adapter's list, which only the main thread may change.
        List<ProductDetailPojo> lstProductDetailPojos = new ArrayList<ProductDetailPojo>();

        /**
         * The SyncServer is created when the task is built on the main thread, and prodId is the
         * id of the product from the intent.
         */
        public GetProductData(String prodId) {
            this.prodId = prodId;
            syncServer = new SyncServer(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The expected reply is an object with type and data; data holds a Product object and
            // optionally an attributes array. Both data and Product are read as text and parsed
            // again.
            try {
                result = syncServer.getProductDetailSearch(prodId);
                if (!Utils.isNullString(result)) {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("type").equals("success")) {
                        isError = false;
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        JSONObject productObj = new JSONObject(data.getString("Product"));
                        // Gson maps the base product, whose name, image, quantity, shop and prices
                        // are copied out next because productDetailPojo is reassigned for each
                        // attribute row.
                        ProductDetailPojo productDetailPojo = new Gson().fromJson(productObj.toString(), ProductDetailPojo.class);
                        //Check whether attribute exists
                        if (data.has("attributes")) {
                            //Get Product Attributes
                            JSONArray prdAttributes = data.getJSONArray("attributes");
                            if (prdAttributes.length() > 0) {
                                List<ProductAttributePojo> lstProductAttributePojos = new ArrayList<ProductAttributePojo>();
                                String prodName = productDetailPojo.getName();
                                String prodImage = productDetailPojo.getImage();
                                String prodQty = productDetailPojo.getQuantity();
                                String prodShopId = productDetailPojo.getShop_id();
                                double leastPrice = productDetailPojo.getLeast_price();
                                double salePrice = productDetailPojo.getSale_price();
                                // Each attribute becomes its own row: a fresh ProductDetailPojo
                                // carrying the attribute's product_id, the base name, quantity and
                                // shop, and the attribute's id, value and unit.
                                for (int attriInt = 0; attriInt < prdAttributes.length(); attriInt++) {
                                    JSONObject attribute = prdAttributes.getJSONObject(attriInt);
                                    attribute.getJSONObject("Attribute").getString("name");
                                    String unit = attribute.getJSONObject("Unit").getString("name");
                                    // A unit that Utils.isNullString rejects is replaced with an
                                    // empty string before it is stored on the attribute and the
                                    // row.
                                    if (Utils.isNullString(unit)) {
                                        unit = "";
                                    }
                                    JSONObject productAttriObj = attribute.getJSONObject("ProductAttribute");
                                    ProductAttributePojo productAttributePojo = new Gson().fromJson(productAttriObj.toString(), ProductAttributePojo.class);
                                    productAttributePojo.setUnit_name(unit);
                                    lstProductAttributePojos.add(productAttributePojo);
                                    //ProductDetailPojo
                                    productDetailPojo = new ProductDetailPojo();
                                    productDetailPojo.setId(productAttributePojo.getProduct_id());
                                    //Check Least Price and sale price of the attribute, otherwise set base product price
                                    if (productAttributePojo.getLeast_price() != 0.0) {
                                        // Only the attribute's least price is tested: an attribute
                                        // with least price 0 takes both base prices, even if its
                                        // own sale price is set.
                                        productDetailPojo.setSale_price(productAttributePojo.getSale_price());
                                        productDetailPojo.setLeast_price(productAttributePojo.getLeast_price());
                                    } else {
                                        productDetailPojo.setSale_price(salePrice);
                                        productDetailPojo.setLeast_price(leastPrice);
                                    }
                                    // The attribute's own image is used when present, otherwise
                                    // the base product image.
                                    if (!Utils.isNullString(productAttributePojo.getAttribute_image())) {
                                        productDetailPojo.setImage(productAttributePojo.getAttribute_image());
                                    } else {
                                        productDetailPojo.setImage(prodImage);
                                    }
                                    productDetailPojo.setValue(productAttributePojo.getValue());
                                    productDetailPojo.setUnit(unit);
                                    productDetailPojo.setAttribute(productAttributePojo.getId());
                                    productDetailPojo.setShop_id(prodShopId);
                                    productDetailPojo.setName(prodName);
                                    productDetailPojo.setQuantity(prodQty);
                                    // A zero sale price means no discount: the row's sale price
                                    // becomes its least price and the discount is left unset.
                                    // Otherwise the discount is the percent below least price;
                                    // sale 80 and least 100, for example, give 100 - 8000/100 =
                                    // 20.
                                    if(productDetailPojo.getSale_price()==0.0){
                                        productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                                    }else{
                                        double Percentage = 100-((productDetailPojo.getSale_price() * 100)/productDetailPojo.getLeast_price());
                                        productDetailPojo.setDiscount(Percentage);
                                    }
                                    // Rows are added to the task's own list here, and copied into
                                    // the adapter's list in onPostExecute on the main thread.
                                    lstProductDetailPojos.add(productDetailPojo);
                                }
                            } else {
                                // An empty attributes array falls back to one row for the base
                                // product, priced by the same rule as in the loop.
                                Log.d(TAG, "Else array is empty");
                                if(productDetailPojo.getSale_price()==0.0){
                                    productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                                }else{
                                    double Percentage = 100-((productDetailPojo.getSale_price() * 100)/productDetailPojo.getLeast_price());
                                    productDetailPojo.setDiscount(Percentage);
                                }
                                lstProductDetailPojos.add(productDetailPojo);
                            }
                        } else {
                            // Without an attributes key the base product likewise becomes the
                            // single row.
                            if(productDetailPojo.getSale_price()==0.0){
                                productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                            }else{
                                double Percentage = 100-((productDetailPojo.getSale_price() * 100)/productDetailPojo.getLeast_price());
                                productDetailPojo.setDiscount(Percentage);
                            }
                            lstProductDetailPojos.add(productDetailPojo);
                        }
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
            // The loading panel becomes INVISIBLE rather than GONE, so it keeps its layout space.
            llLoadingPanel.setVisibility(View.INVISIBLE);
            if (!isError) {
                // A clean run that produced no rows shows the no-data panel and hides the list.
                if (Utils.isNull(lstProductDetailPojos) || lstProductDetailPojos.isEmpty()) {
                    llNoData.setVisibility(View.VISIBLE);
                    searchContainer.setVisibility(View.GONE);
                } else {
                    //Reset Adapter
                    SearchProdResultActivity.this.lstProductDetailPojos.addAll(lstProductDetailPojos);
                    // Rows are appended to the adapter's list on the main thread before the
                    // adapter is told to redraw.
                    searchProdResultAdapter.notifyDataSetChanged();
                    searchContainer.setVisibility(View.VISIBLE);
                }
            } else {
                // On error the no-data panel stays hidden and the list is shown with whatever rows
                // it already held, which is none on a first fetch, together with a long error
                // toast.
                llNoData.setVisibility(View.GONE);
                searchContainer.setVisibility(View.VISIBLE);
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, showing the loading panel and hiding
            // the list and the no-internet panel while the request runs.
            llLoadingPanel.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.INVISIBLE);
            searchContainer.setVisibility(View.INVISIBLE);
        }
    }
}
