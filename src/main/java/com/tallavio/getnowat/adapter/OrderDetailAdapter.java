/*
 * Lists the products of one order in a RecyclerView; each ProductDetailPojo row shows its name,
 * value and unit, quantity, price and image. onBindViewHolder also sets the product's
 * added-to-cart flag from whether a quantity is present, so binding changes the model objects it
 * shows. Prices prefer the sale price, and the least price is shown struck through when the sale
 * price is lower. The ViewHolder looks up the row views and sets their fonts once per holder.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavio.getnowat.ApplicationClass;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * Adapter class to hold recycler view adapter
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {

    private static final String TAG = OrderDetailAdapter.class.getSimpleName();
    /**
     * This adapter's own screen, used to load the images.
     */
    private Context context;
    private List<ProductDetailPojo> lstProductDetailPojos;
    private DBHelper dbHelper;
    private ApplicationClass applicationClass;


    public OrderDetailAdapter(Context context, List<ProductDetailPojo> lstProductDetailPojos) {
        this.context = context;
        this.lstProductDetailPojos = lstProductDetailPojos;
        dbHelper = new DBHelper(context);
        applicationClass = (ApplicationClass) context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // infalte the item Layout
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.order_detail_adapter, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder; // view holder for adapter
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // set the data in items
        // get the data model based on position
        final int[] quantity = {0};
        final ProductDetailPojo productDetailPojo = lstProductDetailPojos.get(position);
        // The flag is reset to false first and set to true only when a quantity string is present,
        // so it always matches the data of this bind.
        productDetailPojo.setT_addedtocart(false);
        if(!Utils.isNullString(productDetailPojo.getQuantity())){ // if value present
            productDetailPojo.setT_addedtocart(true);
            // The quantity is parsed with Integer.parseInt into the one-element array. A value
            // such as "2.5", or any other text, throws NumberFormatException. When no quantity is
            // present the array stays at 0.
            quantity[0] = Integer.parseInt(productDetailPojo.getQuantity());
            viewHolder.qtyTextView.setText(quantity[0] + "");
        } else {
            // A recycled row must not keep the quantity of the product it showed before.
            viewHolder.qtyTextView.setText("");
        }
        viewHolder.nameTextView.setText(productDetailPojo.getName());
        // Value and unit are shown only when both are set, joined by a space: "500" and "g" give
        // "500 g".
        if(!Utils.isNullString(productDetailPojo.getValue())
                && !Utils.isNullString(productDetailPojo.getUnit())){ // if value present
            viewHolder.subNameTextView.setVisibility(View.VISIBLE);
            viewHolder.subNameTextView.setText(productDetailPojo.getValue() + " "
                    + productDetailPojo.getUnit());
        }else{
            viewHolder.subNameTextView.setVisibility(View.GONE);
        }

        // A sale price of exactly 0.0 means there is none. For example, a sale price of 0.0 with a
        // least price of 120.0 shows the rupee sign and "120.0", while a sale price of 80.0 shows
        // "80.0". Values print with Java's default double formatting.
        if(productDetailPojo.getSale_price() != 0.0){
            viewHolder.priceTextView.setText("\u20B9 " + (productDetailPojo.getSale_price()));
        }else{
            viewHolder.priceTextView.setText("\u20B9 " + (productDetailPojo.getLeast_price()));
        }
        // The struck least price appears only when both prices are non-zero and the sale price is
        // lower. For example, sale 80.0 and least 100.0 show 80.0 plus a struck 100.0. An equal or
        // higher sale price hides the struck price.
        if(productDetailPojo.getSale_price() != 0.0 && productDetailPojo.getLeast_price() != 0.0
                && productDetailPojo.getSale_price() < productDetailPojo.getLeast_price()){


            viewHolder.offerPriceTextView.setText("\u20B9 " + productDetailPojo.getLeast_price());
            // The strike flag is OR'd into the existing paint flags so other flags are kept. It is
            // never cleared, but the view is GONE whenever no struck price should show.
            viewHolder.offerPriceTextView.setPaintFlags(viewHolder.offerPriceTextView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.offerPriceTextView.setVisibility(View.VISIBLE);

        }else{

            viewHolder.offerPriceTextView.setVisibility(View.GONE);
        }
        // Every bind starts a Glide load from the product image path plus getImage. Glide replaces
        // any pending load on the same view, so a recycled row ends up showing this product's
        // image.
        Glide.with(context)
                .load("http://shop-images.example/img/product/"+productDetailPojo.getImage())
                .placeholder(R.drawable.product_preload)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(viewHolder.prodImageView);

    }

    @Override
    public int getItemCount() {
        return lstProductDetailPojos.size();
    }

    /**
     * Static class to hold views
     */

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // access the layout view here

        private TextView nameTextView; // main product name
        private TextView subNameTextView; // product category
        private TextView priceTextView; // product price
        private TextView offerPriceTextView; // product offer price
        /**
         * Shows the parsed quantity, or is cleared when the product has none.
         */
        private TextView qtyTextView;
        private TextView qtyTextViewlbl;

        private ImageView prodImageView; // product image
        private ImageView addtoCartImageButton;
        private ImageView removefromCartImageButton;


        /**
         * Typefaces use the row view's context.
         */
        ViewHolder(View itemView) {

            super(itemView);
            // find views from resource files

            nameTextView = (TextView) itemView.findViewById(R.id.pro_adp_mainpro_name);
            subNameTextView = (TextView) itemView.findViewById(R.id.pro_adp_subpro_name);
            priceTextView = (TextView) itemView.findViewById(R.id.pro_adp_pro_price);
            offerPriceTextView = (TextView) itemView.findViewById(R.id.pro_adp_pro_offerprice);
            qtyTextView = (TextView) itemView.findViewById(R.id.pro_adp_qty);
            qtyTextViewlbl = (TextView) itemView.findViewById(R.id.pro_adp_qty_lbl);

            prodImageView = (ImageView) itemView.findViewById(R.id.pro_adp_iv);

            // set the font for text views
            nameTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            subNameTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            priceTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            // qtyTextView and offerPriceTextView keep the layout's own font.
            qtyTextViewlbl.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));

        }
    }
}
