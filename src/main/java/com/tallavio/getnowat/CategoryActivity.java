/*
 * Shows the level-two categories under one chosen level-one category, either for one store or for
 * the specials, and opens a product list for the category tapped. onCreate reads the intent extras
 * and wires up the views. When a network is available it then starts GetCategoryData; otherwise
 * only the no-internet panel shows. The task sends the level-two ids to the server off the main
 * thread and parses the reply into level-two entries, each carrying its level-three children and a
 * joined name line. onPostExecute then copies these into the list the adapter holds, and the cart
 * badge follows the application's cart count on creation and on each resume.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallavio.getnowat.adapter.CategoryAdapter;
import com.tallavio.getnowat.model.LevelOneCategoryPojo;
import com.tallavio.getnowat.model.LevelThreeCategoryPojo;
import com.tallavio.getnowat.model.LevelTwoCategoryPojo;
import com.tallavio.getnowat.model.StorePojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private TextView title;
    private ImageView cartImageView,searchImageView;
    private TextView cartNumber;
    private Tracker mTracker;

    /**
     * Category passed in under LEVEL_ONE_CAT; it supplies the level-two ids in store mode and is
     * forwarded to the product list on every tap.
     */
    private LevelOneCategoryPojo levelOneCategoryPojo;
    /**
     * Set only when the intent carries STORE_DATA; its id goes into the request and it is
     * forwarded on taps only in store mode.
     */
    private StorePojo storePojo;
    private LevelOneCategoryPojo specialLevelOneChild;
    /**
     * Chooses between the two modes: true when the intent carried SPECIAL_OBJECT instead of
     * STORE_DATA, which switches the request to is_specials and the id source to
     * specialLevelOneChild.
     */
    private boolean isSpecial;
    /**
     * Owned by the adapter from initComponents on; it must only be changed on the main thread,
     * followed by notifyDataSetChanged.
     */
    private List<LevelTwoCategoryPojo> lstLevelTwoCategoryPojos;
    private RelativeLayout containerLayout;
    private ListView categoryListView;
    private CategoryAdapter categoryAdapter;
    private LinearLayout llLodaingPanel, llNoInternet, llDataNotFound;
    private Context context;
    private ApplicationClass applicationClass;
    private String TAG = "CategoryActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Slides the new screen in from the right; the back paths play the reverse pair after
        // finishing.
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


        setContentView(R.layout.activity_category);
        context = this;
        // initComponents must run before registerEvents and the task, because both use the views
        // and the adapter it sets up.
        initComponents();
        registerEvents();

        if(Utils.isNetwrokAvial(context)){
            new GetCategoryData().execute();
        }else{
            // The task is never started here, so no request is made until the screen is opened
            // again with a network.
            containerLayout.setVisibility(View.INVISIBLE);
            llNoInternet.setVisibility(View.VISIBLE);
        }

    }

    private void registerEvents()
    {
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The adapter's item at the tapped position is the level-two category passed on
                // below.
                LevelTwoCategoryPojo selectedLevelTwoCatogry = categoryAdapter.getItem(position);

                // Analytics is skipped when the application returned no tracker.
                if(!Utils.isNull(mTracker)) {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Category Selected")
                            .setAction("Category")
                            .setLabel(selectedLevelTwoCatogry.getName())
                            .build());
                }

                Intent intent = new Intent(context, ProductListActivity.class);
                intent.putExtra("LEVEL_ONE_CAT", levelOneCategoryPojo);

                intent.putExtra("LEVEL_TWO_CAT", selectedLevelTwoCatogry);
               // The store is forwarded only in store mode; in special mode the product list
               // receives just the two categories.
               if(!isSpecial){
                   intent.putExtra("STORE_DATA", storePojo);
               }
                startActivity(intent);
            }
        });
        cartImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(context,CartActivity.class);
                startActivity(intent);
            }
        });
        searchImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(context,SearchProductNew.class);
                startActivity(intent);
            }
        });
    }

    private void initComponents()
    {
        initActionBar();

        // The cast needs the running Application to be an ApplicationClass, otherwise it throws
        // ClassCastException at startup.
        applicationClass = (ApplicationClass)getApplicationContext();
        mTracker = ApplicationClass.tracker();

        levelOneCategoryPojo = (LevelOneCategoryPojo) getIntent().getSerializableExtra("LEVEL_ONE_CAT");
        // STORE_DATA is checked first, so an intent carrying both extras is treated as store mode.
        if (getIntent().hasExtra("STORE_DATA"))
        {
            isSpecial = false;
            storePojo = (StorePojo) getIntent().getSerializableExtra("STORE_DATA");
            // String concatenation shows a null shop name as the text "null" rather than throwing.
            title.setText(""+storePojo.getShop_name());
        }
        else if (getIntent().hasExtra("SPECIAL_OBJECT"))
        {
            isSpecial =true;
            specialLevelOneChild = (LevelOneCategoryPojo) getIntent().getSerializableExtra("SPECIAL_OBJECT");
            title.setText(""+specialLevelOneChild.getName());
        }
        containerLayout = (RelativeLayout) findViewById(R.id.cat_act_container);
        categoryListView = (ListView) findViewById(R.id.cat_act_lv);
        llLodaingPanel = (LinearLayout) findViewById(R.id.cat_act_loadingPanel);
        llDataNotFound = (LinearLayout) findViewById(R.id.cat_act_no_data);
        llNoInternet = (LinearLayout) findViewById(R.id.cat_act_no_internet);
        lstLevelTwoCategoryPojos = new ArrayList<>();
        // The adapter keeps this list, which starts empty; the task later adds to it.
        categoryAdapter = new CategoryAdapter(context, lstLevelTwoCategoryPojos);
        categoryListView.setAdapter(categoryAdapter);

        // The same badge logic runs again in onResume, so the count stays current after returning
        // from the cart or another screen.
        if (applicationClass.getCartCount() != 0)
        {
            cartNumber.setText("" + applicationClass.getCartCount());
            cartNumber.setVisibility(View.VISIBLE);
        }
        else
        {
            cartNumber.setVisibility(View.GONE);
        }
    }
    private void initActionBar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        cartImageView = (ImageView) findViewById(R.id.toolbar_cart);
        searchImageView = (ImageView) findViewById(R.id.toolbar_search);
        cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);
        // initComponents then replaces this text with the cart count or hides the badge.
        cartNumber.setText("199");
        title.setTypeface(Utils.getOpneSansRegular(context));
        this.setTitle("");
        // The toolbar becomes the action bar, so its home arrow arrives in onOptionsItemSelected
        // as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // finish closes the screen before the exit transition is set, which matches the
                // order used in onBackPressed.
                finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

@Override
protected void onResume()
{
    super.onResume();
    if (applicationClass.getCartCount() != 0)
    {
        cartNumber.setText("" + applicationClass.getCartCount());
        cartNumber.setVisibility(View.VISIBLE);
    }
    else
    {
        cartNumber.setVisibility(View.GONE);
    }

}

private class GetCategoryData extends AsyncTask<Void, Void, Void>
{

    private JSONObject jsonObject;
    private String result;
    private boolean isError;
    /**
     * The request client is built with the activity as context when the task object is created.
     */
    private SyncServer syncServer = new SyncServer(context);
    private Map<String, String> request;
    // Hides the activity's list of the same name: doInBackground fills it off the main thread and
    // onPostExecute copies it into the adapter's list, which only the main thread may change.
    private List<LevelTwoCategoryPojo> lstLevelTwoCategoryPojos = new ArrayList<>();

    @Override
    protected Void doInBackground(Void... voids)
    {
        try{
            List<Object> lstLevelTwo;
            // Ids come from the special child in special mode, otherwise from the level-one
            // category; the list holds plain Objects cast below.
            if (isSpecial){
                lstLevelTwo = specialLevelOneChild.getLstLevelTwoCategory();
            }else{
                lstLevelTwo = levelOneCategoryPojo.getLstLevelTwoCategory();
            }
            // With no level-two list nothing is sent and isError stays false, so onPostExecute
            // shows the no-data panel.
            if (!Utils.isNull(lstLevelTwo))
            {
                request = new HashMap<>();
                // The anonymous subclass keeps the generic List<String> type so Gson serialises
                // the ids as a JSON array.
                Type typeIds = new TypeToken<List<String>>()
                {
                }.getType();
                List<String> lstLevelTowIds = new ArrayList<>();
                for (Object levelTwo : lstLevelTwo)
                {
                    // A non-LevelTwoCategoryPojo element throws ClassCastException, which the
                    // catch below turns into the error path.
                    LevelTwoCategoryPojo levelTwoCategoryPojo = (LevelTwoCategoryPojo) levelTwo;
                    lstLevelTowIds.add(levelTwoCategoryPojo.getId());
                }
                if (isSpecial){
                    request.put("is_specials", "true");
                }else{
                    request.put("store_id", storePojo.getId());
                }

                // Ids "12" and "15" give cat_id the value ["12","15"].
                request.put("cat_id", new Gson().toJson(lstLevelTowIds, typeIds));
                result = syncServer.getSecondScreenData(request);
                Log.d(TAG, result);
                jsonObject = new JSONObject(result);
                // A reply whose type is not "success" adds nothing and leaves isError false, so
                // the user sees no-data without a toast.
                if (jsonObject.getString("type").equals("success"))
                {
                    isError = false;
                    // Both data and level_3 are read with getString and reparsed with new
                    // JSONArray.
                    JSONArray jsonLevelTwoArray = new JSONArray(jsonObject.getString("data"));
                    for (int twoLevel = 0; twoLevel < jsonLevelTwoArray.length(); twoLevel++)
                    {
                        List<LevelThreeCategoryPojo> lstLevelThree = new ArrayList<>();
                        JSONObject jsonLevelTwoObject = jsonLevelTwoArray.getJSONObject(twoLevel);
                        // Each data entry must hold a Category object and a level_3 array; a
                        // missing key throws JSONException and takes the error path.
                        JSONObject leveltwoCat = jsonLevelTwoObject.getJSONObject("Category");
                        LevelTwoCategoryPojo levelTwoCategoryPojo = new Gson().fromJson(leveltwoCat.toString(), LevelTwoCategoryPojo.class);

                        JSONArray jsonLevelThreeArray = new JSONArray(jsonLevelTwoObject.getString("level_3"));
                        String levelThreeCatName = "";
                        for (int threeLevel = 0; threeLevel < jsonLevelThreeArray.length(); threeLevel++)
                        {
                            JSONObject jsonLevelThreeObject = jsonLevelThreeArray.getJSONObject(threeLevel);
                            JSONObject levelThreeObj = jsonLevelThreeObject.getJSONObject("Category");
                            LevelThreeCategoryPojo levelThreeCategoryPojo = new Gson().fromJson(levelThreeObj.toString(), LevelThreeCategoryPojo.class);
                            lstLevelThree.add(levelThreeCategoryPojo);
                            // Each name is trimmed and followed by ", ", so names " Milk" and
                            // "Cheese" build "Milk, Cheese, ".
                            levelThreeCatName = levelThreeCatName + levelThreeCategoryPojo.getName().trim() + ", ";
                        }
                        if(!Utils.isNullString(levelThreeCatName)){
                            // Cutting at the last comma drops the trailing separator: "Milk,
                            // Cheese, " becomes "Milk, Cheese".
                            int index = levelThreeCatName.lastIndexOf(",");
                            levelThreeCatName = levelThreeCatName.substring(0,index);
                            Log.d(TAG,"levelThreeCatName="+levelThreeCatName);
                            levelTwoCategoryPojo.setT_levelThreeCatname(levelThreeCatName);
                        }

                        if (!Utils.isNull(lstLevelThree))
                        {
                            levelTwoCategoryPojo.setLstLevelThreeCategory(lstLevelThree);
                            // Only entries reaching this line are shown; they are collected in the
                            // task's own list, not the adapter's.
                            lstLevelTwoCategoryPojos.add(levelTwoCategoryPojo);
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // Any failure (network, JSON parsing, cast or null) lands here, and entries added
            // before the failure are never shown, because the error branch ignores the list.
            isError =true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // The loading panel is hidden on every outcome before one of the three result views is
        // picked.
        llLodaingPanel.setVisibility(View.INVISIBLE);
        if(!isError){
            if(Utils.isNull(lstLevelTwoCategoryPojos) || lstLevelTwoCategoryPojos.isEmpty()){
                llDataNotFound.setVisibility(View.VISIBLE);
                containerLayout.setVisibility(View.INVISIBLE);
            }else{
                // The qualified name reaches the adapter's list, which the task's same-named field
                // hides.
                CategoryActivity.this.lstLevelTwoCategoryPojos.addAll(lstLevelTwoCategoryPojos);
                categoryAdapter.notifyDataSetChanged();
                containerLayout.setVisibility(View.VISIBLE);
                llDataNotFound.setVisibility(View.INVISIBLE);
            }
        }else{
            llDataNotFound.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.INVISIBLE);
            // The error path shows both the no-data panel and a toast, unlike the empty-result
            // path.
            Utils.showLongToast(context,getResources().getString(R.string.error_wrong));
        }

    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Every result panel is hidden and only the loading panel shown while the request runs.
        containerLayout.setVisibility(View.INVISIBLE);
        llNoInternet.setVisibility(View.INVISIBLE);
        llDataNotFound.setVisibility(View.INVISIBLE);
        llLodaingPanel.setVisibility(View.VISIBLE);
    }
}

}
