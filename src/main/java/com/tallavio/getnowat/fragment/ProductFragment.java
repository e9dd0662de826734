/*
 * Shows a paged product list for a category, optionally narrowed to one store, fetched from the
 * server ten items at a time and appended to one growing list. onCreateView resets paging, binds
 * the views and starts the first GetProductData task when the network is up. After that, the
 * scroll listener starts the next page's task once the last row comes into view. Each task parses
 * its page in the background into its own list, then on the UI thread appends it to the list the
 * adapter shares and switches between the loading, empty, no-network and content panels. page,
 * pageLimit, isScrolled and isLoading are shared by the listener and the tasks; onPause cancels an
 * unfinished task and onResume restarts a cancelled one.
 */
package com.tallavio.getnowat.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tallavio.getnowat.R;
import com.tallavio.getnowat.adapter.ProductAdapter;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.LevelThreeCategoryPojo;
import com.tallavio.getnowat.model.ProductAttributePojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.model.StorePojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;
import com.rey.material.app.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFragment extends Fragment {
    /**
     * Bundle keys: param1 holds the category and param2 the store; newInstance writes them and
     * onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "ProductFragment";
    private View view;
    private Context context;

    /**
     * Gates the scroll listener: while true, reaching the end of the list may start one more page
     * request. It is cleared when a request starts and set again by onPostExecute unless the page
     * just received equals pageLimit.
     */
    private boolean isScrolled = true;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * page is the 1-based page number sent with each request; limit is both the page size sent to
     * the server and the most entries read from one response; pageLimit is the server's page
     * count, overwritten by every successful response.
     */
    private int page = 1, limit = 10, pageLimit = 1;
    /**
     * Read by onPreExecute to pick the spinner: true for a later page (small bottom spinner, list
     * stays visible), false for the first load (full loading panel, list hidden).
     */
    private boolean isLoading;


    private LevelThreeCategoryPojo levelThreeCategoryPojo;
    private StorePojo storePojo;

    private LinearLayout llLodaingPanel, llDataNotFound, llNoInternet, llLoadingBottom;
    private RelativeLayout containerLayout;
    private LinearLayoutManager layoutManager;
    private RecyclerView productRecyclerView;
    private ProductAdapter productAdapter;
    private List<ProductDetailPojo> lstProductDetailPojos;

    private DBHelper dbHelper;


    /**
     * The most recently started task; onPause cancels it and onResume checks it to restart a
     * cut-off request.
     */
    private GetProductData mTask;

    /**
     * This fragment's own dialog, so it does not keep a destroyed screen alive. Every onCreateView
     * replaces it with a new dialog.
     */
    public BottomSheetDialog mBottomSheetDialog;


    /**
     * The category is required, because doInBackground calls levelThreeCategoryPojo.getId()
     * without a null check; the store may be null, and then requests are sent with an empty store
     * id.
     */
    public static ProductFragment newInstance(LevelThreeCategoryPojo levelThreeCategoryPojo, StorePojo storePojo) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, levelThreeCategoryPojo);
        args.putSerializable(ARG_PARAM2, storePojo);
        fragment.setArguments(args);
        return fragment;
    }

    public ProductFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            levelThreeCategoryPojo = (LevelThreeCategoryPojo) getArguments().getSerializable(ARG_PARAM1);
            storePojo = (StorePojo) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.product_fragment, container, false);
        context = container.getContext();
        // Must run before registerEvents and the first task, because both use the views and
        // layoutManager assigned here. A view made again after back-stack navigation starts over
        // from the first page, as its list does.
        page = 1;
        isScrolled = true;
        initComponents();
        registerEvents();
        buildSnackBar();
        if (Utils.isNetwrokAvial(context)) {
            // false makes onPreExecute show the full loading panel for this first page.
            isLoading = false;
            mTask = new GetProductData();
            mTask.execute();
        } else {
            containerLayout.setVisibility(View.INVISIBLE);
            llNoInternet.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Prepares a bottom sheet with the snack_bar layout: wrap-content height, not cancellable by
     * the user, and a 500 ms entry animation. It is only built here; this file never shows it.
     */
    private void buildSnackBar() {
        mBottomSheetDialog = new BottomSheetDialog(context, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.snack_bar, null);
        mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.contentView(v);
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.inDuration(500);
    }

    private void initComponents() {
        productRecyclerView = (RecyclerView) view.findViewById(R.id.pro_frag_rv);
        llLodaingPanel = (LinearLayout) view.findViewById(R.id.pro_frag_loadingPanel);
        llDataNotFound = (LinearLayout) view.findViewById(R.id.pro_frag_no_data);
        llNoInternet = (LinearLayout) view.findViewById(R.id.pro_frag_no_internet);
        llLoadingBottom = (LinearLayout) view.findViewById(R.id.pro_frag_loadingbottom);
        containerLayout = (RelativeLayout) view.findViewById(R.id.pro_frag_container);
        layoutManager = new LinearLayoutManager(context);
        productRecyclerView.setLayoutManager(layoutManager);
        // The adapter holds this same list. Each task's onPostExecute appends to it and notifies,
        // so the list must never be replaced.
        lstProductDetailPojos = new ArrayList<>();
        productAdapter = new ProductAdapter(context, lstProductDetailPojos);
        productRecyclerView.setAdapter(productAdapter);
        dbHelper = new DBHelper(context);
    }


    private void registerEvents() {
        productRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView,
                                   int dx, int dy) {
                // End-of-list test example: 4 rows on screen, the first visible at position 6, 10
                // items in total gives 4 + 6 >= 10, so the next page is requested.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if (Utils.isNetwrokAvial(context)) {
                    if (isScrolled) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the task starts, so later scroll events cannot start
                            // a second request for the same page before onPostExecute sets it
                            // again.
                            isScrolled = false;
                            // The list is already on screen, so onPreExecute shows only the bottom
                            // spinner.
                            isLoading = true;
                            page++;
                            // Stored in mTask, so onPause cancels this page's request too.
                            mTask = new GetProductData();
                            mTask.execute();
                            Log.d("...", "Last Item Wow !");
                        } else {
                            isLoading = false;
                        }
                    }
                } else {
                    // Going offline while scrolling hides the whole list, not only the pending
                    // load.
                    containerLayout.setVisibility(View.INVISIBLE);
                    llNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // With cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so the panels
        // keep their pre-request state; onResume sends again a request cut off here. A finished
        // request is not cancelled, so its page is not fetched and appended again.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // When the adapter exists, a new adapter is built over the same list and attached, so the
        // RecyclerView binds every row again; the product list itself is kept.
        if (!Utils.isNull(productAdapter)) {
            productAdapter = new ProductAdapter(context, lstProductDetailPojos);
            productRecyclerView.setAdapter(productAdapter);
        }
        // The new task reads the current page, which the scroll listener has already incremented,
        // so exactly the cut-off page is requested again. isLoading keeps its last value, so the
        // matching spinner returns.
        if (mTask != null && mTask.isCancelled()) {
            mTask = new GetProductData();
            mTask.execute();
        }
    }

    /**
     * Returns the adapter attached at the moment; onResume replaces it, so a reference taken
     * earlier may no longer be attached to the RecyclerView.
     */
    public ProductAdapter getProductAdapter() {
        return productAdapter;
    }

    /**
     * Requests page `page`, parses the products in the background, then appends them to
     * lstProductDetailPojos and updates panel visibility on the UI thread.
     */
    private class GetProductData extends AsyncTask<Void, Void, Void> {
        /**
         * Built with the fragment's context when the task is constructed, not when it executes.
         */
        private SyncServer syncServer = new SyncServer(context);
        private JSONObject jsonObject;
        /**
         * Set to false only on a success response and to true only by the catch block. A response
         * whose type is not "success", or an empty result, leaves it false, so onPostExecute
         * treats that case as a page with no products.
         */
        private boolean isError;
        private String result;
        private Map<String, String> request;
        // Hides the fragment's list of the same name: doInBackground fills it off the main thread
        // and onPostExecute appends it to the adapter's list, which only the main thread may change.
        private List<ProductDetailPojo> lstProductDetailPojos = new ArrayList<>();


        public GetProductData() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {


                Log.d(TAG, "GetProductData isCancelled()=" + isCancelled());


                // Without a store the request is sent with an empty store id.
                if (!Utils.isNull(storePojo)) {
                    result = syncServer.getProductList(levelThreeCategoryPojo.getId(), storePojo.getId(), page, limit);
                } else {
                    result = syncServer.getProductList(levelThreeCategoryPojo.getId(), "", page, limit);
                }


                if (!Utils.isNullString(result)) {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("type").equals("success")) {
                        isError = false;
                        // "data" is itself a JSON string; it holds the page count under "pages"
                        // and the products under the keys "0", "1", "2" and so on.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        pageLimit = data.getInt("pages");
                        ProductDetailPojo productDetailPojo;


                        // Reads the keys "0" to limit - 1 in order and stops at the first missing
                        // one. For example, a last page with 3 products has keys 0 to 2, and the
                        // loop breaks at i = 3.
                        for (int i = 0; i < limit; i++) {
                            if (!data.has(String.valueOf(i))) {
                                break;
                            }

                            JSONObject productData = new JSONObject(data.getString(String.valueOf(i)));
                            JSONObject productObj = new JSONObject(productData.getString("Product"));
                            // Gson maps the "Product" object onto the pojo. This base pojo is kept
                            // as is when there are no attributes, and is used as the source of
                            // defaults when there are.
                            productDetailPojo = new Gson().fromJson(productObj.toString(), ProductDetailPojo.class);


                            // A non-empty "attributes" array turns the product into one list entry
                            // per attribute; an empty or missing array adds the product itself as
                            // one entry.
                            if (productData.has("attributes")) {
                                JSONArray prdAttributes = productData.getJSONArray("attributes");
                                if (prdAttributes.length() > 0) {
                                    List<ProductAttributePojo> lstProductAttributePojos = new ArrayList<>();

                                    // The base values are captured before productDetailPojo is
                                    // replaced inside the loop, so every attribute entry copies
                                    // them from the base product, not from the previous attribute
                                    // entry.
                                    String prodName = productDetailPojo.getName();
                                    String prodImage = productDetailPojo.getImage();
                                    String prodQty = productDetailPojo.getQuantity();
                                    String prodShopId = productDetailPojo.getShop_id();
                                    double leastPrice = productDetailPojo.getLeast_price();
                                    double salePrice = productDetailPojo.getSale_price();

                                    // Each attribute becomes its own list entry, falling back to the product's values
                                    for (int attriInt = 0; attriInt < prdAttributes.length(); attriInt++) {
                                        JSONObject attribute = prdAttributes.getJSONObject(attriInt);
                                        // The name is read and discarded, but the call still
                                        // requires Attribute.name to be present; if it is missing,
                                        // the JSONException ends the page through the catch block.
                                        attribute.getJSONObject("Attribute").getString("name");
                                        String unit = attribute.getJSONObject("Unit").getString("name");
                                        if (Utils.isNullString(unit)) {
                                            unit = "";
                                        }
                                        JSONObject productAttriObj = attribute.getJSONObject("ProductAttribute");
                                        ProductAttributePojo productAttributePojo = new Gson().fromJson(productAttriObj.toString(), ProductAttributePojo.class);
                                        productAttributePojo.setUnit_name(unit);
                                        lstProductAttributePojos.add(productAttributePojo);


                                        productDetailPojo = new ProductDetailPojo();
                                        productDetailPojo.setId(productAttributePojo.getProduct_id());
                                        // An attribute with a non-zero least_price brings both of
                                        // its own prices; otherwise both prices come from the base
                                        // product, even if the attribute has its own sale_price.
                                        if (productAttributePojo.getLeast_price() != 0) {
                                            productDetailPojo.setSale_price(productAttributePojo.getSale_price());
                                            productDetailPojo.setLeast_price(productAttributePojo.getLeast_price());
                                        } else {
                                            productDetailPojo.setSale_price(salePrice);
                                            productDetailPojo.setLeast_price(leastPrice);
                                        }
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
                                        // A zero sale price is replaced by the least price and no
                                        // discount is set. Otherwise discount = 100 - sale * 100 /
                                        // least; for example, least 200 and sale 150 give 100 - 75
                                        // = 25.
                                        if (productDetailPojo.getSale_price() == 0) {
                                            productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                                        } else {
                                            double Percentage = 100 - ((productDetailPojo.getSale_price() * 100) / productDetailPojo.getLeast_price());
                                            productDetailPojo.setDiscount(Percentage);
                                        }

                                        // Added to the task's own list; it reaches the adapter's
                                        // list only in onPostExecute.
                                        lstProductDetailPojos.add(productDetailPojo);
                                    }

                                } else {
                                    Log.d(TAG, "Else array is empty");
                                    // Same pricing rule as for attribute entries, applied to the
                                    // base product.
                                    if (productDetailPojo.getSale_price() == 0) {
                                        productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                                    } else {
                                        double Percentage = 100 - ((productDetailPojo.getSale_price() * 100) / productDetailPojo.getLeast_price());
                                        productDetailPojo.setDiscount(Percentage);
                                    }
                                    lstProductDetailPojos.add(productDetailPojo);
                                }

                            } else {
                                if (productDetailPojo.getSale_price() == 0) {
                                    productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                                } else {
                                    double Percentage = 100 - ((productDetailPojo.getSale_price() * 100) / productDetailPojo.getLeast_price());
                                    productDetailPojo.setDiscount(Percentage);
                                }
                                lstProductDetailPojos.add(productDetailPojo);
                            }


                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Entries parsed earlier in this page are still appended, but onPostExecute hides
                // the list and shows the error toast.
                isError = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Appended before isError is checked, so entries parsed before a failure stay in the
            // shared list.
            ProductFragment.this.lstProductDetailPojos.addAll(lstProductDetailPojos);
            llLodaingPanel.setVisibility(View.INVISIBLE);
            llLoadingBottom.setVisibility(View.INVISIBLE);
            if (!isError) {
                // The empty check is on the whole accumulated list, so an empty later page still
                // leaves the earlier products on screen.
                if (Utils.isNull(ProductFragment.this.lstProductDetailPojos) || ProductFragment.this.lstProductDetailPojos.isEmpty()) {
                    llDataNotFound.setVisibility(View.VISIBLE);
                    containerLayout.setVisibility(View.INVISIBLE);
                } else {

                    // Receiving the last page stops scroll loading. For example, with pages = 3,
                    // isScrolled becomes false after page 3 and no fourth request is sent.
                    if (pageLimit == page) {
                        isScrolled = false;
                    } else {
                        isScrolled = true;
                    }
                    productAdapter.notifyDataSetChanged();
                    containerLayout.setVisibility(View.VISIBLE);

                }
            } else {
                llDataNotFound.setVisibility(View.VISIBLE);
                containerLayout.setVisibility(View.INVISIBLE);
                // The toast text comes from resources, so this needs the fragment to still be
                // attached when the task ends.
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and reads isLoading at that moment.
            if (isLoading) {
                llLoadingBottom.setVisibility(View.VISIBLE);
                llLodaingPanel.setVisibility(View.INVISIBLE);
            } else {
                containerLayout.setVisibility(View.INVISIBLE);
                llLoadingBottom.setVisibility(View.GONE);
                llLodaingPanel.setVisibility(View.VISIBLE);
            }
            // Each request starts by hiding both the no-internet and the data-not-found panels, so
            // a retry clears an earlier error state.
            llNoInternet.setVisibility(View.INVISIBLE);
            llDataNotFound.setVisibility(View.INVISIBLE);
        }
    }

}
