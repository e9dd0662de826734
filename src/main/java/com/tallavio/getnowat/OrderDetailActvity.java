/*
 * Shows the products of one order, which arrives as a serialized OrderData in the intent extra
 * "ORDER_HEADER". onCreate inflates the layout first. initComponents then sets up the toolbar,
 * reads the order and fills the RecyclerView with an OrderDetailAdapter over the order's product
 * list. Depending on that list, either the no-data panel or the container is shown.
 * setSnackBarTotal and setCartCount are public, so other code holding this activity can update its
 * text views.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallavio.getnowat.adapter.OrderDetailAdapter;
import com.tallavio.getnowat.model.OrderData;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;

import java.util.List;

public class OrderDetailActvity extends AppCompatActivity {

    private Context context;
    private String TAG = OrderDetailActvity.class.getSimpleName();

    /*Toolbar Related*/
    private Toolbar toolbar;
    private ImageView cartImageView, searchImageView;
    private TextView cartNumber, title;

    /*Snackbar*/
    private RelativeLayout cartContainer;
    private TextView snackBarTotal, snackBarcartNumber;

    /*Container*/
    private RecyclerView productRecyclerView;
    private LinearLayout llNoData;

    /*Data*/
    private List<ProductDetailPojo> lstProductDetailPojos;
    private OrderData orderData;

    /*Adapter*/
    private OrderDetailAdapter orderDetailAdapter;

    /*Application Class Instance*/
    private ApplicationClass applicationClass;

    /*Layout Manager*/
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        context = OrderDetailActvity.this;
        initComponents();
        registerEvents();
    }

    private void registerEvents() {

    }

    private void initComponents() {
        initActionBar();
        // The extra must be present: a missing one leaves orderData null, and the
        // getLstProductDetailPojos call below then throws.
        orderData = (OrderData) getIntent().getSerializableExtra("ORDER_HEADER");
        applicationClass = (ApplicationClass) getApplicationContext();

        // Recycler View
        productRecyclerView = (RecyclerView) findViewById(R.id.orddet_act_rv);

        // No Data Panel
        llNoData = (LinearLayout) findViewById(R.id.orddet_act_no_data);

        // Cart Container
        cartContainer = (RelativeLayout) findViewById(R.id.orddet_act_container);

        // Init Layout Manager
        layoutManager = new LinearLayoutManager(context);
        productRecyclerView.setLayoutManager(layoutManager);
        // Utils.isNull decides the branch; the adapter is given the list exactly as OrderData
        // returns it, with no copy made here.
        if (!Utils.isNull(orderData.getLstProductDetailPojos())) {
            lstProductDetailPojos = orderData.getLstProductDetailPojos();
            orderDetailAdapter = new OrderDetailAdapter(context, lstProductDetailPojos);
            productRecyclerView.setAdapter(orderDetailAdapter);
            llNoData.setVisibility(View.GONE);
            cartContainer.setVisibility(View.VISIBLE);
        } else {
            // Without a list no adapter is set, so the RecyclerView stays empty behind the no-data
            // panel.
            llNoData.setVisibility(View.VISIBLE);
            cartContainer.setVisibility(View.GONE);
        }

    }

    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        cartImageView = (ImageView) findViewById(R.id.toolbar_cart);
        searchImageView = (ImageView) findViewById(R.id.toolbar_search);
        RelativeLayout cartLayout = (RelativeLayout) findViewById(R.id.toolbar_cart_rl);
        // The cart layout and the search icon are hidden on this screen, which only shows details.
        cartLayout.setVisibility(View.GONE);

        searchImageView.setVisibility(View.GONE);

        cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);
        cartNumber.setText("199");

        title.setTypeface(Utils.getOpneSansRegular(context));
        // Here the built-in title is cleared before setSupportActionBar; the visible heading comes
        // from the toolbar_title TextView, which is set at the end.
        setTitle("");
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        title.setText("Details");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The exit animation matches the push_right pair that onBackPressed also plays.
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


    public void setSnackBarTotal(double total) {
        // The double is concatenated as plain text after the rupee sign, with no rounding or
        // grouping: 250.5 becomes "₹ 250.5" and 250 becomes "₹ 250.0".
        snackBarTotal.setText("\u20b9 " + total);
    }


    public void setCartCount(int count) {
        // Zero hides the badge; any other value, negatives included, is shown as its decimal text,
        // so 3 shows "3".
        if (count != 0) {
            cartNumber.setText(count + "");
            cartNumber.setVisibility(View.VISIBLE);
        } else {
            cartNumber.setVisibility(View.GONE);
        }

    }

}
