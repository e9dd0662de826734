/*
 * Offers product suggestions in a dropdown while the user types a name, and opens
 * SearchProdResultActivity for the one tapped. Typing runs the adapter's Filter, which for text
 * longer than three characters starts a GetProductSearch task rather than returning results. That
 * task stores the server's answer in serverResultList, then copies it into resultList, the field
 * SearchProductAdapter reads for its count and rows, and notifies the adapter. The filter's own
 * results are always empty, so the dropdown's content comes from the task alone.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.tallavio.getnowat.wigets.DelayAutoCompleteTextView;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class SearchProductNew extends AppCompatActivity {

    private Toolbar toolbar;
    private Context context;
    private SyncServer syncServer;
    private LinearLayout llLodaing;
    private DelayAutoCompleteTextView productNameAutoComplete;

    private SearchProductAdapter searchProductAdapter;
    /**
     * Backing list of SearchProductAdapter; refilled in place by GetProductSearch.onPostExecute
     * and checked by onResume before reopening the dropdown.
     */
    private List<ProductDetailPojo> resultList = new ArrayList<ProductDetailPojo>();
    /**
     * Latest server answer, written on a task's background thread and copied into resultList when
     * that task completes.
     */
    private List<ProductDetailPojo> serverResultList = new ArrayList<ProductDetailPojo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product_new);

        context = SearchProductNew.this;
        syncServer = new SyncServer(context);

        llLodaing = (LinearLayout) findViewById(R.id.search_loadingPanel);
        productNameAutoComplete = (DelayAutoCompleteTextView) findViewById(R.id.et_book_title);
        // Filtering starts at three characters, but performFiltering only asks the server above
        // three, so e.g. "abc" starts no request and "abcd" does.
        productNameAutoComplete.setThreshold(3);
        searchProductAdapter = new SearchProductAdapter(context);
        productNameAutoComplete.setAdapter(searchProductAdapter);
        productNameAutoComplete.setLoadingIndicator((ProgressView) findViewById(R.id.pb_loading_indicator));
        productNameAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ProductDetailPojo product = (ProductDetailPojo) adapterView.getItemAtPosition(position);
                productNameAutoComplete.setText("");
                Intent intent = new Intent(context, SearchProdResultActivity.class);
                intent.putExtra("PRODUCT_SELECTED", product);
                startActivity(intent);
            }
        });
        productNameAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reopens the current suggestions on any touch; returning false leaves the touch
                // to the field's own handling.
                productNameAutoComplete.showDropDown();
                return false;
            }
        });
    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard from whichever view has focus and does nothing when none has; a
     * touch on a suggestion row calls it.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to this screen, the dropdown reopens only when suggestions remain from the
        // last search.
        if (!Utils.isNull(productNameAutoComplete) && !Utils.isNull(resultList) && !resultList.isEmpty()) {
            productNameAutoComplete.showDropDown();
        }
    }

    /**
     * Reads the activity's resultList directly rather than keeping its own copy, so a change to
     * that field or its contents shows after a notify.
     */
    public class SearchProductAdapter extends BaseAdapter implements Filterable {
        /**
         * Row count asked of the server for each typed query.
         */
        private static final int MAX_RESULTS = 15;
        private Context mContext;
        private static final String TAG = "SearchProductAdapter";

        // Page Loader
        int page = 1;
        int limit = 10;
        int pageLimit = 1;

        public SearchProductAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public ProductDetailPojo getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.prosearch_adapter, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.prosearch_adp_name)).setText(getItem(position).getName());
            // A touch on a row hides the keyboard first; returning false lets the tap still reach
            // the dropdown's item click listener.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                // Runs on the Filter's worker thread, so GetProductSearch.onPreExecute also runs
                // off the main thread; that is why the task posts its view changes with
                // runOnUiThread.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        int length_of_string = constraint.toString().length();
                        try {
                            if (length_of_string > 3) {
                                // Query the server in the background; results update the list when done
                                if (Utils.isNetwrokAvial(context)) {
                                    // Always requests page 1 with MAX_RESULTS rows.
                                    new GetProductSearch(page, MAX_RESULTS, constraint.toString()).execute();
                                } else {
                                    Utils.showLongToast(context, getResources().getString(R.string.error_internet));
                                }
                                // The returned results carry no values and a count of 0.
                                filterResults = new FilterResults();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // With the empty results from performFiltering this takes the
                    // notifyDataSetInvalidated branch; a non-empty result would replace resultList
                    // with its values.
                    if (results != null && results.count > 0) {
                        resultList = (List<ProductDetailPojo>) results.values;
                        Log.d(TAG, "resultList=" + resultList);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Fetches up to limit suggestions for one typed text and refreshes SearchProductAdapter with
     * them.
     */
    private class GetProductSearch extends AsyncTask<Void, Void, Void> {
        private int page;
        private int limit;
        private String like;

        public GetProductSearch(int page, int limit, String like) {
            this.page = page;
            this.limit = limit;
            this.like = like;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // On failure the list is emptied, so the previous query's rows are not shown again.
                serverResultList = syncServer.getProductSearchByTyping(page, limit, like);
            } catch (Exception e) {
                e.printStackTrace();
                serverResultList = new ArrayList<ProductDetailPojo>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hiding the loading panel is posted to the main thread, matching how onPreExecute
            // shows it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llLodaing.setVisibility(View.GONE);
                }
            });
            // resultList is cleared and refilled in place because the adapter reads this field
            // directly. A null or empty answer leaves no suggestions.
            resultList.clear();
            if (!Utils.isNull(serverResultList) && !serverResultList.isEmpty()) {
                resultList.addAll(serverResultList);
            }
            searchProductAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the filter thread that called execute, so the view change is
            // posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llLodaing.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
