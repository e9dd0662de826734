/*
 * Lists the cart's products in a RecyclerView, each row showing a price, an optional
 * struck-through higher price, an image and plus/minus buttons. Each bound row keeps its count in
 * a one-element array that its two button handlers share. Every click updates that count, the
 * row's label, the ProductDetailPojo and the DBHelper cart table, then refetches the cart count or
 * total into ApplicationClass and pushes them to CartActivity. Plus tries updateQuantity first and
 * falls back to addToCart when nothing was updated; minus deletes the cart row when the count
 * reaches zero. Tapping the row opens ProductDetailActivity.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavio.getnowat.ApplicationClass;
import com.tallavio.getnowat.CartActivity;
import com.tallavio.getnowat.ProductDetailActivity;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private static final String TAG = "ProductAdapter";
    /**
     * This adapter's own screen. The click handlers cast it to CartActivity, so it must be one.
     */
    private Context context;
    /**
     * This is the caller's list, not a copy; the click handlers change quantities on its pojos
     * directly.
     */
    private List<ProductDetailPojo> lstProductDetailPojos;
    /**
     * Holds the app-wide cart count and total. The handlers write fresh values from the database
     * into it, then read them back to pass to the activity.
     */
    private ApplicationClass applicationClass;
    /**
     * Every cart read and write in the handlers goes through this helper.
     */
    private DBHelper dbHelper;
    /**
     * Taken from the static ApplicationClass.tracker(). Each send is guarded by Utils.isNull, so
     * when it is null no analytics event goes out and the cart logic still runs.
     */
    private Tracker mTracker;

    public CartAdapter(Context context, List<ProductDetailPojo> lstProductDetailPojos) {

        this.context = context;
        this.lstProductDetailPojos = lstProductDetailPojos;
        this.dbHelper = new DBHelper(context);
        this.applicationClass = (ApplicationClass) context.getApplicationContext();
        this.mTracker = ApplicationClass.tracker();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.product_adapter_new, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // An anonymous listener can only capture effectively final locals, so the count lives in a
        // one-element array. Each bind makes a new array, shared by this row's two listeners only.
        final int quantity[] = {0};
        final ProductDetailPojo productDetailPojo = lstProductDetailPojos.get(position);

        if(!Utils.isNullString(productDetailPojo.getQuantity())){
            // A missing quantity leaves the count at 0.
            quantity[0] = Integer.parseInt(productDetailPojo.getQuantity());
        }
        // Set on every bind, so a recycled row does not keep the count of the item it showed.
        viewHolder.qtyTextView.setText(quantity[0] + "");

        viewHolder.nameTextView.setText(productDetailPojo.getName());

        if (!Utils.isNullString(productDetailPojo.getValue()) && !Utils.isNullString(productDetailPojo.getUnit())) {
            viewHolder.subNameTextView.setVisibility(View.VISIBLE);
            viewHolder.subNameTextView.setText(productDetailPojo.getValue()+" "+productDetailPojo.getUnit());
        } else {
            viewHolder.subNameTextView.setVisibility(View.GONE);
        }

        // The sale price is shown when it is nonzero, otherwise the least price: sale 0 and least
        // 50 show "₹ 50".
        if(productDetailPojo.getSale_price() != 0){
            viewHolder.priceTextView.setText("\u20B9 "+productDetailPojo.getSale_price());
        }else{
            viewHolder.priceTextView.setText("\u20B9 "+productDetailPojo.getLeast_price());
        }

        // The higher price is struck through only when both prices are nonzero and the sale price
        // is lower. Sale 40 with least 50 shows "₹ 40" plus a struck "₹ 50"; sale 60 with least 50
        // hides the second view.
        if(productDetailPojo.getSale_price()!=0 && productDetailPojo.getLeast_price() != 0 && productDetailPojo.getSale_price()<productDetailPojo.getLeast_price()){
            viewHolder.offerPriceTextView.setText("\u20B9 "+productDetailPojo.getLeast_price());
            // OR-ing the flag keeps whatever paint flags the view already has.
            viewHolder.offerPriceTextView.setPaintFlags(viewHolder.offerPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.offerPriceTextView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.offerPriceTextView.setVisibility(View.GONE);
        }

        // Appends the product's image name to a fixed base path. The placeholder shows while
        // loading, and DiskCacheStrategy.ALL keeps both the downloaded and the cropped image on
        // disk.
        Glide.with(context)
                .load("http://shop-images.example/img/product/"+productDetailPojo.getImage())
                .placeholder(R.drawable.product_preload)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(viewHolder.prodImageView);

        viewHolder.addtoCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utils.isNull(mTracker)){
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Cart Item")
                            .setAction("Added")
                            .setLabel(productDetailPojo.getName())
                            .build());
                }
                long result;
                // The count, label and pojo change first; the database write follows.
                quantity[0] = quantity[0] + 1;
                viewHolder.qtyTextView.setText(quantity[0]+"");
                productDetailPojo.setQuantity(quantity[0]+"");
                // A result of 0 is read as "no cart row with this cid and id yet", so the item is
                // inserted instead.
                result = dbHelper.updateQuantity(productDetailPojo.getCid()+"", productDetailPojo.getId(), quantity[0] + "");
                if(result == 0){
                    result = dbHelper.addToCart(productDetailPojo);
                    // A non -1 result is stored as the cid, so later updates and deletes on this
                    // row target the inserted record.
                    if(result != -1){
                        productDetailPojo.setCid(result);
                    }else if(result == -1){
                        Toast.makeText(context, "Cannot add item in cart", Toast.LENGTH_SHORT).show();
                    }
                    // The cart count is refetched only on the insert path; a plain quantity update
                    // leaves it untouched.
                    applicationClass.setCartCount(dbHelper.getCartCount());
                    ((CartActivity)context).setCartCount(applicationClass.getCartCount());
                }else{
                    Log.d(TAG,"Cart Updated="+result);
                }
                // The total is refetched after every add, whether the item was inserted or
                // updated.
                applicationClass.setCartTotal(dbHelper.getCartTotal());
                ((CartActivity)context).setSnackBarTotal(applicationClass.getCartTotal());
            }
        });

        viewHolder.removefromCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int result;
                // At zero, a minus tap does nothing: the count never goes below 0 and no event is
                // sent.
                if(quantity[0] > 0){
                    if(!Utils.isNull(mTracker)){
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Cart Item")
                                .setAction("Removed")
                                .setLabel(productDetailPojo.getName())
                                .build());
                    }
                    quantity[0] = quantity[0] - 1;
                    viewHolder.qtyTextView.setText(quantity[0]+"");
                    productDetailPojo.setQuantity(quantity[0]+"");
                    // Reaching 0 deletes the cart row by cid instead of storing a quantity of 0.
                    // The item stays in this adapter's list, showing 0.
                    if(quantity[0] == 0){
                        result = dbHelper.deleteProduct(String.valueOf(productDetailPojo.getCid()));
                        // A result of 0 is read as nothing deleted.
                        if(result == 0){
                            Toast.makeText(context, "Cannot remove item from cart", Toast.LENGTH_SHORT).show();
                        }
                        applicationClass.setCartCount(dbHelper.getCartCount()) ;
                        ((CartActivity)context).setCartCount(applicationClass.getCartCount());
                    }else{
                        // For counts above 0, only the stored quantity changes, so the cart count
                        // is not refetched here.
                        result = dbHelper.updateQuantity(productDetailPojo.getCid()+"",productDetailPojo.getId(),quantity[0]+"");
                        Log.d(TAG,"removefromCartImageButton="+result);
                        if(result == 0){
                            Toast.makeText(context, "Cannot update item in cart", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs after every decrement from a positive count, so the snackbar total
                    // follows each change.
                    applicationClass.setCartTotal(dbHelper.getCartTotal());
                    ((CartActivity)context).setSnackBarTotal(applicationClass.getCartTotal());
                }
            }
        });

        viewHolder.prodContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                // The pojo carries the quantity as last set by the plus and minus handlers.
                intent.putExtra("PRODUCT_SELECTED",productDetailPojo);
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return lstProductDetailPojos.size();
    }

    /**
     * Only the name, sub-name and price get the typeface; the offer price and quantity views keep
     * their defaults.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView,subNameTextView,priceTextView,offerPriceTextView,qtyTextView;
        private ImageView prodImageView,addtoCartImageButton,removefromCartImageButton;
        private RelativeLayout prodContainer;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView)itemView.findViewById(R.id.pro_adp_mainpro_name);
            prodContainer = (RelativeLayout)itemView.findViewById(R.id.pro_adp_container);
            subNameTextView = (TextView)itemView.findViewById(R.id.pro_adp_subpro_name);
            priceTextView = (TextView)itemView.findViewById(R.id.pro_adp_pro_price);
            offerPriceTextView = (TextView)itemView.findViewById(R.id.pro_adp_pro_offerprice);
            qtyTextView = (TextView)itemView.findViewById(R.id.pro_adp_qty);
            prodImageView = (ImageView)itemView.findViewById(R.id.pro_adp_iv);
            addtoCartImageButton = (ImageView)itemView.findViewById(R.id.pro_adp_add_btn);
            removefromCartImageButton = (ImageView)itemView.findViewById(R.id.pro_adp_remove_btn);
            nameTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            subNameTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            priceTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
        }
    }
}
