/*
 * Shows the notification messages read from DBHelper in a vertical RecyclerView, and keeps the
 * list current while the screen is open. onCreate sets the context, builds the toolbar, loads the
 * list, and then registers a receiver for the "NOTIFICATION" action. That order matters:
 * initComponents writes to the title view found in initActionBar, and the receiver uses dbHelper
 * and the views that initComponents assigns. The receiver lives from onCreate until onDestroy
 * unregisters it, and each reload replaces the list field and the adapter. Either the no-data
 * panel or the list container is visible, never both.
 */
package com.tallavio.getnowat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavio.getnowat.adapter.NotificationAdapter;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.NotificationPojo;
import com.tallavio.getnowat.utility.Utils;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    private static final String TAG = NotificationActivity.class.getSimpleName();
    private Context context;
    /*Toolbar Related*/
    private Toolbar toolbar;
    private TextView title;

    /*Container*/
    private RecyclerView notificationRecyclerView;
    private LinearLayout llLodaingPanel;
    private LinearLayout llDataNotFound;
    private LinearLayout llNoInternet;
    private LinearLayout containerLayout;

    /*Adapter*/
    private NotificationAdapter notificationAdapter;

    /*Data*/
    private List<NotificationPojo> lstNotificationPojo;

    /*Broadcast Receiver*/
    private BroadcastReceiver notificationReceiever;

    /*Database*/
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation is the push_left pair; the home and back handlers below play the
        // push_right pair when leaving.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_notification);
        context = NotificationActivity.this;
        initActionBar();
        initComponents();
        initBroadCastReceiver();
        registerEvents();
    }

    /**
     * Init broadcast receiver
     */
    private void initBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTIFICATION");
        // The receiver is an anonymous inner class, so it holds this activity and reads its fields
        // directly; unregistering it in onDestroy drops that reference.
        notificationReceiever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts with the NEW_NOTIFICATION extra reload. The whole list is
                // re-read, a fresh adapter replaces the old one, and the panels follow the list as
                // in initComponents.
                if (intent.hasExtra("NEW_NOTIFICATION")) {
                    lstNotificationPojo = dbHelper.getMessages();
                    // The context used here is onReceive's own argument, which shadows the
                    // activity's context field.
                    notificationAdapter = new NotificationAdapter(context, lstNotificationPojo);
                    notificationRecyclerView.setAdapter(notificationAdapter);
                    llDataNotFound.setVisibility(lstNotificationPojo.isEmpty() ? View.VISIBLE : View.GONE);
                    containerLayout.setVisibility(lstNotificationPojo.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        };

        registerReceiver(notificationReceiever, intentFilter);
    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setTypeface(Utils.getOpneSansRegular(context));
        setSupportActionBar(toolbar);
        // The action bar is non-null only after setSupportActionBar has run, so the calls below
        // depend on that order.
        final ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        // Clears the action bar's built-in title; the visible heading is the toolbar_title
        // TextView, which initComponents fills.
        setTitle("");
    }

    private void initComponents() {
        dbHelper = new DBHelper(context);
        notificationRecyclerView = (RecyclerView) findViewById(R.id.noti_act_rv);
        llLodaingPanel = (LinearLayout) findViewById(R.id.noti_act_loadingPanel);
        llDataNotFound = (LinearLayout) findViewById(R.id.noti_act_no_data);
        llNoInternet = (LinearLayout) findViewById(R.id.noti_act_no_internet);
        containerLayout = (LinearLayout) findViewById(R.id.noti_act_container);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        notificationRecyclerView.setLayoutManager(linearLayoutManager);
        // Messages are read synchronously on the main thread during onCreate; the receiver repeats
        // the same call for each reload.
        lstNotificationPojo = dbHelper.getMessages();
        notificationAdapter = new NotificationAdapter(context, lstNotificationPojo);
        notificationRecyclerView.setAdapter(notificationAdapter);

        // For example, zero stored messages shows only the no-data panel, while one or more shows
        // only the container holding the list.
        if (lstNotificationPojo.isEmpty()) {
            llDataNotFound.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
        } else {
            llDataNotFound.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
        }


        title.setText("Notifications");

    }

    private void registerEvents() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call in onCreate; unregistering a receiver that
        // is not registered throws, so this stays the only unregister call.
        unregisterReceiver(notificationReceiever);
    }
}
