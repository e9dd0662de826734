/*
 * Shows one delivered order and sends the user's star rating for it to the server. The order is
 * read from the JSON stored in SessionData under FEEDBACK_POJO when the screen is built, and its
 * dates are shown reformatted. Each rating change made by the user starts a PostFeedback task
 * while a modal progress dialog is shown. A success reply removes the stored order and closes the
 * screen, and any other outcome leaves both in place and shows a toast so the user can rate again.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallavio.getnowat.model.FeedbackPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.google.gson.Gson;

import java.util.Date;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity
{
    private static final String TAG = "FeedbackActivity";
    private Context context;
    private Toolbar toolbar;
    private TextView title;
    private RatingBar ratingBar;
    private SessionData sessionData;
    /**
     * Read once in initComponents and used both for display and for the order id sent with each
     * rating.
     */
    private FeedbackPojo feedbackPojo;
    private TextView orderNumber,orderDate,orderDelivered;
    /**
     * Replaced by a new dialog on each post; only the latest one is dismissed in onPostExecute and
     * onDestroy.
     */
    private MaterialDialog progressMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        context = this;
        initActionBar();
        initComponents();
        registerEvents();
        // Setting the title after initActionBar works because that method only fetched the view
        // and cleared the activity's own title.
        title.setText("Feedback");
    }

    private void registerEvents()
    {
        // There is no submit step: every rating change by the user starts a post. A change made
        // in code, such as the rating restored after rotation, posts nothing.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                if(!fromUser){
                    return;
                }
                // Without a network the chosen stars stay on the bar, but nothing is sent until
                // the user changes the rating again.
                if(Utils.isNetwrokAvial(context)){
                    new PostFeedback().execute();

                }else{
                    Utils.showLongToast(context,getResources().getString(R.string.error_internet));
                }
            }
        });
    }

    private void initComponents()
    {
        Typeface openSnas = Utils.getOpneSansRegular(context);
        sessionData = new SessionData(context);
        // Every field shown and the order id posted later come from this one parsed object.
        feedbackPojo = new Gson().fromJson(sessionData.getObjectAsString("FEEDBACK_POJO"), FeedbackPojo.class);
        ratingBar = (RatingBar) findViewById(R.id.feedback_ratingBar);
        orderNumber = (TextView) findViewById(R.id.feedback_ordno_txt);
        orderDate = (TextView) findViewById(R.id.feedback_orddate_txt);
        ((TextView) findViewById(R.id.feedback_ordno_lbl)).setTypeface(openSnas);
        ((TextView) findViewById(R.id.feedback_orddate_lbl)).setTypeface(openSnas);
        ((TextView) findViewById(R.id.feedback_orddeldate_lbl)).setTypeface(openSnas);
        ((TextView) findViewById(R.id.feedback_rate_lbl)).setTypeface(openSnas);
        orderDelivered = (TextView) findViewById(R.id.feedback_orddeldate_txt);
        // A stored date in yyyy-MM-dd form is shown as dd-MM-yyyy, the same day with the parts
        // reversed.
        Date orderDat = Utils.parseStringToDate(feedbackPojo.getCretedDate(),"yyyy-MM-dd");
        Date delivDat = Utils.parseStringToDate(feedbackPojo.getDeliverDate(),"yyyy-MM-dd");
        orderNumber.setText(feedbackPojo.getOrdNumber());
        orderDate.setText(Utils.parseDateToString(orderDat,"dd-MM-yyyy"));
        orderDelivered.setText(Utils.parseDateToString(delivDat,"dd-MM-yyyy"));
        orderNumber.setTypeface(Utils.getOpneSansRegular(context));
        orderDate.setTypeface(Utils.getOpneSansRegular(context));
        orderDelivered.setTypeface(Utils.getOpneSansRegular(context));
    }

    private void initActionBar()
    {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        this.setTitle("");
    }
    private void buildProgressDialog()
    {
        progressMaterialDialog = new MaterialDialog.Builder(this)
                .content("Please wait")
                .progress(true, 0)
                .cancelable(false)
                .show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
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
    protected void onDestroy()
    {
        super.onDestroy();
        // A post still running must not dismiss the dialog of a destroyed screen, so it goes here.
        if(progressMaterialDialog != null){
            progressMaterialDialog.dismiss();
        }
    }

    private class PostFeedback extends AsyncTask<Void, Void, Void>
    {
        /**
         * Defaults to false, so both a non-success reply and a thrown exception lead to the retry
         * toast.
         */
        boolean isSuccess;
        private JSONObject jsonObject;
        private String result;
        private SyncServer syncServer = new SyncServer(context);

        @Override
        protected Void doInBackground(Void... voids)
        {

            try{
                // The float rating is rounded to a whole number, so 3.5 stars is sent as 4.
                int rating = Math.round(ratingBar.getRating());
                result = syncServer.postFeedback(feedbackPojo.getOrdId(),rating);
                jsonObject = new JSONObject(result);
                // Only an exact "success" type counts; a missing type key throws and is caught
                // below.
                if(jsonObject.getString("type").equals("success")){
                    isSuccess =true;
                }else
                {
                    isSuccess =false;
                }
            }catch(Exception e){
                e.printStackTrace();
                Log.e(TAG,e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // The progress dialog is closed before either outcome, so the toast shows on an
            // unblocked screen.
            progressMaterialDialog.dismiss();
            if(isSuccess){
                // The stored order is cleared only after a success; on failure it stays, so the
                // same order can be rated again.
                sessionData.removeObject("FEEDBACK_POJO");
                finish();
            }else{
                Utils.showLongToast(context,"Problem in saving feedback please try again");
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog is built on the main thread before doInBackground starts.
            buildProgressDialog();
        }
    }
}
