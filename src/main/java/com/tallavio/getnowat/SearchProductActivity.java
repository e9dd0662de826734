/*
 * Searches products on a server for a submitted query and lists them, loading further pages as the
 * user scrolls to the end. Submitting resets page to 1, swaps in a fresh result list and starts a
 * GetProducts task. The task fetches one page off the main thread, parses its JSON rows, then
 * appends them to lstProductDetailPojos and either binds a new ProductAdapter (first page) or
 * notifies the current one (later pages). The search listener, the scroll listener and the task
 * share page, pageLimit, isLoading and isScrolled, which choose the loader shown and whether
 * another page may be requested.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity allow to search product based on a submitted query string
 */
public class SearchProductActivity extends AppCompatActivity {

    // Page Loader
    int page = 1;
    /**
     * Rows requested per page, and also the bound on the numeric keys "0" to limit-1 that the
     * parsers look for in a response's data object, so a row under a higher key is never read.
     */
    int limit = 10;
    /**
     * Page count from the last parsed response's "pages" value; once it equals page, paging stops.
     */
    int pageLimit = 1;
    private SyncServer syncServer;
    /**
     * Shown in place of the list while the first page of a query loads, and hidden when
     * GetProducts finishes.
     */
    private LinearLayout llLoadingPanel;
    private LinearLayout llNoInternet;
    private LinearLayout llNoData;
    /**
     * Footer loader, shown only while a page requested by scrolling (isLoading true) is loading.
     */
    private LinearLayout llLoadingBottom;

    /**
     * Component Declaration
     **/
    private Context context;
    private Toolbar toolbar;
    private TextView title;
    private SearchView searchView;

    /**
     * Event
     **/
    private String TAG = "SearchProductActivity";
    private Timer timer;
    private final static long DELAY = 2000;

    /**
     * Objects
     **/
    private ListView productListView;
    /**
     * Replaced on each first page and on each cleared query; pages loaded by scrolling only notify
     * it, so it must wrap the same list object as lstProductDetailPojos for appended rows to
     * appear.
     */
    private ProductAdapter productAdapter;
    private String queryString;
    /**
     * Holds every page of the current query; GetProducts appends to whichever list this field
     * holds when it finishes.
     */
    private List<ProductDetailPojo> lstProductDetailPojos;
    /**
     * False for a query's first page, true for a page requested by scrolling; it picks the loader
     * in onPreExecute and whether onPostExecute binds a new adapter or only notifies.
     */
    private boolean isLoading;
    /**
     * True only while more pages remain and no page request is running; the scroll listener clears
     * it before starting a request, so the many onScroll calls at the list's end start just one.
     */
    private boolean isScrolled;
    /**
     * The request under way, cancelled when a new query is submitted so that its rows do not mix
     * with the new query's.
     */
    private GetProducts getProductsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in for entering; the Up button and onBackPressed play the matching slide-out.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_search_product);
        context = this;
        initActionBar();
        initComponents();

        // Listeners are attached last because they use productListView, which initComponents looks
        // up.
        resgiterEvents();
    }

    /**
     * Event Registrar for this activity
     **/
    private void resgiterEvents() {

        // Product Item OnClick
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads from the adapter bound now, whose rows are the ones on screen.
                ProductDetailPojo productDetailPojo = productAdapter.getItem(position);
                Intent intent = new Intent(context, SearchProdResultActivity.class);
                intent.putExtra("PRODUCT_SELECTED", productDetailPojo);
                startActivity(intent);
            }
        });


        // Page load on Item Scroll
        productListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end, e.g. first 5 + visible 5 >=
                // total 10. Without network isScrolled stays true, so a later scroll at the end
                // tries again.
                if (isScrolled && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
                    if (Utils.isNetwrokAvial(context)) {
                        // page is advanced before execute because doInBackground reads this shared
                        // field when it runs.
                        page++;
                        isLoading = true;
                        isScrolled = false;
                        getProductsTask = new GetProducts(queryString);
                        getProductsTask.execute();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Initilize View Component
     **/
    private void initComponents() {
        timer = new Timer();
        syncServer = new SyncServer(context);
        productListView = (ListView) findViewById(R.id.proserch_act_lv);
        llLoadingPanel = (LinearLayout) findViewById(R.id.proserch_act_loadingPanel);
        llNoInternet = (LinearLayout) findViewById(R.id.proserch_act_no_internet);
        llNoData = (LinearLayout) findViewById(R.id.proserch_act_no_data);
        llLoadingBottom = (LinearLayout) findViewById(R.id.proserch_loadingbottom);

        // The adapter wraps this list object itself, so rows added to it show after
        // notifyDataSetChanged.
        lstProductDetailPojos = new ArrayList<ProductDetailPojo>();
        productAdapter = new ProductAdapter(context, lstProductDetailPojos);
        productListView.setAdapter(productAdapter);
    }

    /**
     * Initilize Action Bar Components
     **/
    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        // Clears the toolbar's own title so only the custom title TextView shows text.
        setTitle("");
        title.setText("Search Product");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_product, menu);
        // Set up the SearchView of the menu
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // Opens the search field at once rather than showing only its icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(OnQuerySearchView);
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Choose Item on option menu
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Closes the screen with the reverse of the entry animation, as onBackPressed
                // does.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Submit a Query Event
     **/
    private SearchView.OnQueryTextListener OnQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String like) {

            // A blank submission binds an empty adapter instead of searching.
            if (!Utils.isNullString(like) && !like.equals("")) {
                queryString = like;
                if (Utils.isNetwrokAvial(context)) {
                    // With isLoading false the task shows the full loading panel and binds a new
                    // adapter over the new list.
                    isLoading = false;
                    // A new query starts from the first page with an empty result list
                    page = 1;
                    // The adapter still wraps the old list until GetProducts.onPostExecute binds a
                    // new adapter to this one. A request still running for the old query is
                    // cancelled.
                    lstProductDetailPojos = new ArrayList<ProductDetailPojo>();
                    if (getProductsTask != null) {
                        // A cancelled AsyncTask does not run onPostExecute, so the old request
                        // adds no rows to the new list.
                        getProductsTask.cancel(true);
                    }
                    getProductsTask = new GetProducts(queryString);
                    getProductsTask.execute();
                } else {
                    Utils.showLongToast(context, getResources().getString(R.string.error_internet));
                }

            } else {
                // Only the shown rows are cleared; lstProductDetailPojos and page keep their
                // values.
                productAdapter = new ProductAdapter(context, new ArrayList<ProductDetailPojo>());
                productListView.setAdapter(productAdapter);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String like) {
            // Clearing the text empties the list right away and stops paging the old query.
            // Returning false leaves the SearchView's default handling in place.
            if (Utils.isNullString(like) || like.equals("")) {
                isScrolled = false;
                productAdapter = new ProductAdapter(context, new ArrayList<ProductDetailPojo>());
                productListView.setAdapter(productAdapter);
            }
            return false;
        }
    };

    /**
     * Parse String result to JSONObject
     **/
    private void convertSearchResults(String result) {

        // Parses one page of a search response straight into lstProductDetailPojos, using the same
        // response layout as GetProducts.doInBackground, then updates paging and visibility. Only
        // a response whose type is "success" changes the list or the panels. A JSONException at
        // any step is printed, the rest of that page is dropped, and rows already added stay.
        try {
            JSONObject jsonObject = new JSONObject(result);
            llLoadingBottom.setVisibility(View.GONE);
            timer.cancel();

            if (jsonObject.getString("type").equals("success")) {

                // data arrives as a JSON string, so it is parsed a second time; it holds "pages"
                // and the rows, keyed by their index as text.
                JSONObject data = new JSONObject(jsonObject.getString("data"));
                pageLimit = data.getInt("pages");
                for (int i = 0; i < limit; i++) {
                    if (data.has(String.valueOf(i))) {
                        // Each row wraps the product fields in a "Product" object, which Gson maps
                        // onto ProductDetailPojo.
                        JSONObject productData = new JSONObject(data.getString(String.valueOf(i)));
                        JSONObject productObj = new JSONObject(productData.getString("Product"));
                        ProductDetailPojo productDetailPojo = new Gson().fromJson(productObj.toString(), ProductDetailPojo.class);
                        lstProductDetailPojos.add(productDetailPojo);
                    }
                }
                if (!Utils.isNull(lstProductDetailPojos) && !lstProductDetailPojos.isEmpty()) {
                    // Paging stays on until the page just parsed is the last one reported.
                    if (pageLimit == page) {
                        isScrolled = false;
                    } else {
                        isScrolled = true;
                    }

                    productAdapter.notifyDataSetChanged();
                    productListView.setVisibility(View.VISIBLE);
                    llNoData.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.VISIBLE);
                    productListView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Will get product list
     **/
    private class GetProducts extends AsyncTask<Void, Void, Void> {

        /**
         * Each task makes its own SyncServer for its request.
         */
        private SyncServer syncServer;
        private JSONObject jsonObject;
        /**
         * Query text is fixed when the task is created; page and limit are read from the activity
         * when the request runs.
         */
        private String like;
        private String result;
        /**
         * Set by any exception in doInBackground, including a response that is not JSON;
         * onPostExecute then shows the generic error toast.
         */
        private boolean isError;
        // Filled off the main thread; onPostExecute adds these rows to the list the adapter reads.
        private List<ProductDetailPojo> rows = new ArrayList<ProductDetailPojo>();

        public GetProducts(String like) {
            this.like = like;
            syncServer = new SyncServer(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Runs off the main thread. A failure adds no rows, so onPostExecute shows the
                // rows already held, or the no-data panel, with an error toast.
                result = syncServer.getProductSearch(page, limit, like);
                jsonObject = new JSONObject(result);
                // A response whose type is not "success" adds no rows and sets no error, so a
                // first page ends on the no-data panel.
                if (jsonObject.getString("type").equals("success")) {
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    // Written here off the main thread and read in onPostExecute after the task
                    // completes.
                    pageLimit = data.getInt("pages");
                    // For limit 10 the keys "0" to "9" are tried; missing keys are skipped, so a
                    // short last page gives fewer rows.
                    for (int i = 0; i < limit; i++) {
                        if (data.has(String.valueOf(i))) {
                            JSONObject productData = new JSONObject(data.getString(String.valueOf(i)));
                            JSONObject productObj = new JSONObject(productData.getString("Product"));
                            ProductDetailPojo productDetailPojo = new Gson().fromJson(productObj.toString(), ProductDetailPojo.class);
                            rows.add(productDetailPojo);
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
            // Both loaders are hidden, whichever kind of page was loading.
            llLoadingPanel.setVisibility(View.INVISIBLE);
            llLoadingBottom.setVisibility(View.GONE);
            timer.cancel();
            if (isError) {
                Utils.showLongToast(context, getResources().getString(R.string.error_wrong));
            }
            lstProductDetailPojos.addAll(rows);
            // The list holds every page loaded so far for this query. A further page only notifies
            // the adapter, which keeps the scroll position; a new query binds a new adapter.
            if (!Utils.isNull(lstProductDetailPojos) && !lstProductDetailPojos.isEmpty()) {
                // Example: with pages 3, pages 1 and 2 leave paging on; after two scroll loads
                // page is 3 and paging stops.
                if (pageLimit == page) {
                    isScrolled = false;
                } else {
                    isScrolled = true;
                }

                if (isLoading) {
                    productAdapter.notifyDataSetChanged();
                } else {
                    productAdapter = new ProductAdapter(context, lstProductDetailPojos);
                    productListView.setAdapter(productAdapter);
                }
                productListView.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
            } else {
                // Reached when a first page brings no rows, since the list was emptied on submit.
                llNoData.setVisibility(View.VISIBLE);
                productListView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that called execute, the main thread in both
            // listeners, so views are changed directly.
            if (isLoading) {
                llLoadingBottom.setVisibility(View.VISIBLE);
            } else {
                // The list is hidden, not emptied, while a new query's first page loads.
                productListView.setVisibility(View.INVISIBLE);
                llLoadingPanel.setVisibility(View.VISIBLE);
            }
        }
    }


    /* inner ProductAdapter Class to Display List of Product */
    public class ProductAdapter extends ArrayAdapter<ProductDetailPojo> {
        /**
         * Rows come from getView's own layout, not from the one passed to super.
         */
        private Context context;
        /**
         * Scratch fields reused by each getView call on the main thread.
         */
        private View view;
        private ViewHolder holder;
        private List<ProductDetailPojo> productList;

        public ProductAdapter(Context context, List<ProductDetailPojo> productList) {
            super(context, android.R.layout.simple_list_item_1, productList);
            this.context = context;
            // Same list object that ArrayAdapter counts, so getCount and getView agree on its
            // contents.
            this.productList = productList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps its ViewHolder as a tag, so the TextView is looked up once per
            // inflated row.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.prosearch_adapter, null);
                holder = new ViewHolder();
                holder.lblProdname = (TextView) view.findViewById(R.id.prosearch_adp_name);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            holder = (ViewHolder) view.getTag();

            // On an empty list the row is returned without setting its text.
            if (!Utils.isNull(productList) && !productList.isEmpty()) {
                ProductDetailPojo productDetailPojo = productList.get(position);
                holder.lblProdname.setText(productDetailPojo.getName());
            }
            return view;
        }

        class ViewHolder {
            private TextView lblProdname;
        }
    }
}
