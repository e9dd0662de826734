/*
 * Binds a list of products into RecyclerView rows and keeps each row's on-screen quantity in step
 * with the local cart database through DBHelper. Each bind reads the cart entry for the product
 * and copies its cart id and quantity into the list item. The add and remove buttons then change
 * that quantity, write it to the database, and push the new cart count and total to
 * ApplicationClass and the hosting ProductListActivity. GetProductDetail fetches extra product
 * data from SyncServer off the UI thread and drives the activity's detail dialog, building it
 * before the fetch and filling it after. The context must be a ProductListActivity, because the
 * click handlers and the task cast it to that type.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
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
import com.tallavio.getnowat.ProductDetailActivity;
import com.tallavio.getnowat.ProductListActivity;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    /**
     * The list is held by reference, not copied, and binding and clicks mutate its items (cart id,
     * quantity), so whoever owns the list sees those changes.
     */
    private List<ProductDetailPojo> lstProductDetailPojos;
    private DBHelper dbHelper;
    private ApplicationClass applicationClass;
    private Tracker mTracker;
    /**
     * This adapter's own screen, so cart updates reach the screen that shows the row.
     */
    private Context context;

    private static final String TAG = "ProductAdapter";

    /**
     * Each adapter opens its own DBHelper on the given context, and every bind and click goes
     * through it.
     */
    public ProductAdapter(Context ctx, List<ProductDetailPojo> lstProductDetailPojos) {
        this.context = ctx;
        this.lstProductDetailPojos = lstProductDetailPojos;
        dbHelper = new DBHelper(ctx);
        applicationClass = (ApplicationClass) context.getApplicationContext();
        // The tracker can be null; both click handlers check it before sending an analytics event.
        mTracker = ApplicationClass.tracker();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.product_adapter_new, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A one-element array lets the anonymous click listeners below change this row's count;
        // every bind creates a fresh counter and sets new listeners, so a recycled row does not
        // keep the previous product's count.
        final int quantity[] = {0};
        final ProductDetailPojo productDetailPojo = lstProductDetailPojos.get(position);

        // The cart lookup matches on product id plus attribute, so variants of one product are
        // separate cart lines.
        ProductDetailPojo productDetailPojoCart = dbHelper.getProductFromCart(productDetailPojo.getId(),
                productDetailPojo.getAttribute());

        if (!Utils.isNull(productDetailPojoCart)) {
            Log.d(TAG, " productDetailPojoCart DB object="
                    + productDetailPojoCart.getCid() + " Qty="
                    + productDetailPojoCart.getQuantity());

            // Copying the cart id into the list item lets later update and delete calls target
            // this exact cart row.
            productDetailPojo.setCid(productDetailPojoCart.getCid());
            productDetailPojo.setQuantity(productDetailPojoCart.getQuantity());

            if (!Utils.isNullString(productDetailPojoCart.getQuantity())) {
                // Integer.parseInt throws NumberFormatException if the stored quantity is not a
                // plain integer.
                quantity[0] = Integer.parseInt(productDetailPojoCart.getQuantity());
                viewHolder.qtyTextView.setText("" + quantity[0]);
            }
        } else {
            // A product not in the cart shows 0, and its item is set to "0" so it does not keep an
            // old quantity.
            viewHolder.qtyTextView.setText("" + quantity[0]);
            productDetailPojo.setQuantity("" + quantity[0]);
        }

        viewHolder.nameTextView.setText(productDetailPojo.getName());

		// The subtitle appears only when both value and unit are non-empty, e.g. value "500" and
		// unit "g" show "500 g"; otherwise it is hidden so a recycled row drops an old subtitle.
		if (!Utils.isNullString(productDetailPojo.getValue())
				&& !Utils.isNullString(productDetailPojo.getUnit())) {
			viewHolder.subNameTextView.setVisibility(View.VISIBLE);
			viewHolder.subNameTextView.setText(productDetailPojo.getValue()
					+ " " + productDetailPojo.getUnit());
        } else {
            viewHolder.subNameTextView.setVisibility(View.GONE);
        }

        // A zero sale price means no sale, so the least price is shown instead, e.g. sale 0 and
        // least 50 show "₹ 50".
        if (productDetailPojo.getSale_price() != 0) {
            viewHolder.priceTextView.setText("\u20B9 " + productDetailPojo.getSale_price());
        } else {
            viewHolder.priceTextView.setText("\u20B9 " + productDetailPojo.getLeast_price());
        }

        // The struck-through older price appears only when both prices are set and the sale is
        // lower, e.g. sale 45 and least 50 show "₹ 45" with "₹ 50" struck out; any other case
        // hides it.
        if (productDetailPojo.getSale_price() != 0 &&
                productDetailPojo.getLeast_price() != 0 &&
                productDetailPojo.getSale_price() < productDetailPojo.getLeast_price()) {
            viewHolder.offerPriceTextView.setText("\u20B9 " + productDetailPojo.getLeast_price());
            viewHolder.offerPriceTextView.setPaintFlags(viewHolder.offerPriceTextView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.offerPriceTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.offerPriceTextView.setVisibility(View.GONE);
        }

        // The image name is appended to a fixed base URL, and a placeholder is shown while it
        // loads; DiskCacheStrategy.ALL keeps both the source and resized images on disk.
        Glide.with(context)
                .load("http://shop.example/img/product/" + productDetailPojo.getImage())
                .placeholder(R.drawable.product_preload)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(viewHolder.prodImageView);

        viewHolder.addtoCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isNull(mTracker))
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Cart Item")
                            .setAction("Added")
                            .setLabel(productDetailPojo.getName())
                            .build());

                // The count and label change before the database write, so the row shows the new
                // number even if the write fails.
                quantity[0] = (quantity[0] + 1);
                viewHolder.qtyTextView.setText("" + quantity[0]);
                productDetailPojo.setQuantity("" + quantity[0]);

                // A result of 0 means no cart row was updated, which the code treats as "not yet
                // in the cart" and answers with an insert.
                long result = dbHelper.updateQuantity("" + productDetailPojo.getCid(),
                        productDetailPojo.getId(), "" + quantity[0]);

                if (result == 0) {
                    // addToCart returns the new row id, which becomes the cart id for later
                    // updates, or -1 on failure, which shows a toast.
                    result = dbHelper.addToCart(productDetailPojo);
                    if (result != -1) {
                        productDetailPojo.setCid(result);
                    } else if (result == -1) {
                        Toast.makeText(context, "Cannot add item in cart", Toast.LENGTH_SHORT).show();
                    }
                    // The cart count changes only when a new line is inserted, so it is refreshed
                    // only on this path, while a plain quantity update leaves it alone.
                    applicationClass.setCartCount(dbHelper.getCartCount());
                    ((ProductListActivity) context).setCartCount(applicationClass.getCartCount());
                } else {
                    Log.d(TAG, "Cart Updated=" + result);
                }

                // The total is refreshed after every add, because the quantity changed on either
                // path.
                applicationClass.setCartTotal(dbHelper.getCartTotal());
                ((ProductListActivity) context).setSnackBarTotal(applicationClass.getCartTotal());
            }
        });

        viewHolder.removefromCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At zero the button does nothing, so the quantity never goes below 0 and no event
                // is sent.
                if (quantity[0] > 0) {
                    if (!Utils.isNull(mTracker))
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Cart Item")
                                .setAction("Removed")
                                .setLabel(productDetailPojo.getName())
                                .build());

                    quantity[0] = (quantity[0] - 1);
                    viewHolder.qtyTextView.setText("" + quantity[0]);
                    productDetailPojo.setQuantity("" + quantity[0]);

                    int result = 0;
                    // Reaching 0 deletes the cart row by cart id instead of storing a zero
                    // quantity, e.g. 1 to 0 removes the line; the cart count is then refreshed
                    // because a line is gone.
                    if (quantity[0] == 0) {
                        result = dbHelper.deleteProduct(String.valueOf(productDetailPojo.getCid()));
                        if (result == 0) {
                            Toast.makeText(context, "Cannot remove item from cart", Toast.LENGTH_SHORT).show();
                        }

                        applicationClass.setCartCount(dbHelper.getCartCount());
                        ((ProductListActivity) context).setCartCount(applicationClass.getCartCount());
                    } else {
                        // Above zero the row keeps its cart line, and only the quantity is
                        // rewritten; a result of 0 means no row was updated and shows a toast.
                        result = dbHelper.updateQuantity("" + productDetailPojo.getCid(),
                                productDetailPojo.getId(), "" + quantity[0]);

                        Log.d(TAG, "removefromCartImageButton=" + result);
                        if (result == 0) {
                            Toast.makeText(context, "Cannot update item in cart", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The total is recomputed from the database after either a delete or an
                    // update.
                    applicationClass.setCartTotal(dbHelper.getCartTotal());
                    ((ProductListActivity) context).setSnackBarTotal(applicationClass.getCartTotal());
                }
            }
        });

        viewHolder.prodContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row opens the detail screen with the whole product item as the
                // "PRODUCT_SELECTED" extra, which putExtra accepts because the item is
                // Serializable or Parcelable.
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("PRODUCT_SELECTED", productDetailPojo);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is read live from the shared list on every call.
        return lstProductDetailPojos.size();
    }

    /**
     * The order is fixed by AsyncTask: onPreExecute builds the dialog on the UI thread,
     * doInBackground fetches and parses off it, and onPostExecute hides the loading state and
     * shows the result.
     */
    private class GetProductDetail extends AsyncTask<Void, Void, Void> {
        private String result;
        private JSONObject jsonObject;
        /**
         * SyncServer is created when the task is constructed, using the outer adapter's context.
         */
        private SyncServer syncServer = new SyncServer(context);
        private ProductDetailPojo productDetailPojo;
        private int position;

        public GetProductDetail(ProductDetailPojo productDetailPojo, int position) {
            this.productDetailPojo = productDetailPojo;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The detail request uses the same id-plus-attribute key as the cart lookup.
                result = syncServer.getProductDetail(productDetailPojo.getId(), productDetailPojo.getAttribute());

                jsonObject = new JSONObject(result);
                // Only a response with type "success" is parsed further; its data field holds a
                // JSON string, so it is parsed a second time.
                if (jsonObject.getString("type").equals("success")) {
                    JSONObject data = new JSONObject(jsonObject.getString("data"));

                    if (!Utils.isNull(productDetailPojo)) {
                        // Description and images are both optional, and a missing key leaves that
                        // field of the item as it was.
                        if (data.has("ProductDescription")) {
                            JSONObject prdDesc =
                                    data.getJSONObject("ProductDescription");
                            productDetailPojo.setT_shortDesc(prdDesc.getString("short_desc"));
                            productDetailPojo.setT_longDesc(prdDesc.getString("description"));
                        }

                        if (data.has("ProductImage")) {
                            JSONArray imageArray = data.getJSONArray("ProductImage");
                            if (imageArray.length() > 0) {
                                List<String> lstImages = new ArrayList<>();
                                // The image names are collected in response order from each
                                // object's "image" key; an empty array leaves the item's image
                                // list unchanged.
                                for (int attriInt = 0; attriInt < imageArray.length(); attriInt++) {
                                    lstImages.add(imageArray.getJSONObject(attriInt).getString("image"));
                                }

                                productDetailPojo.setT_lstImages(lstImages);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, whether network or JSON, is only logged; fields filled before the
                // failure stay on the item.
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            ((ProductListActivity) context).hidePrductDetailsDialogLoading();

            // The item is the one passed to the constructor, so a failed fetch still reaches the
            // populate branch with the fields it had; the no-data dialog appears only when the
            // task was given null.
            if (!Utils.isNull(productDetailPojo)) {
                ((ProductListActivity) context).populateProductDialog(productDetailPojo);
                ((ProductListActivity) context).showPrductDetailsDialog();
            } else {
                ((ProductListActivity) context).showProductDialogNoData();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built here, before any network work starts, so onPostExecute can hide
            // its loading state and fill it.
            super.onPreExecute();
            ((ProductListActivity) context).buildProductDtailDialog();
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTextView, subNameTextView, priceTextView, qtyTextView, offerPriceTextView;
        private RelativeLayout prodContainer;
        private ImageView prodImageView, addtoCartImageButton, removefromCartImageButton;

        ViewHolder(View v) {
            super(v);

            nameTextView = (TextView) v.findViewById(R.id.pro_adp_mainpro_name);
            prodContainer = (RelativeLayout) v.findViewById(R.id.pro_adp_container);
            subNameTextView = (TextView) v.findViewById(R.id.pro_adp_subpro_name);
            priceTextView = (TextView) v.findViewById(R.id.pro_adp_pro_price);
            offerPriceTextView = (TextView) v.findViewById(R.id.pro_adp_pro_offerprice);
            qtyTextView = (TextView) v.findViewById(R.id.pro_adp_qty);
            prodImageView = (ImageView) v.findViewById(R.id.pro_adp_iv);
            addtoCartImageButton = (ImageView) v.findViewById(R.id.pro_adp_add_btn);
            removefromCartImageButton = (ImageView) v.findViewById(R.id.pro_adp_remove_btn);

            // ViewHolder is a static nested class, so it takes the context from its row view.
            nameTextView.setTypeface(Utils.getOpneSansRegular(v.getContext()));
            subNameTextView.setTypeface(Utils.getOpneSansRegular(v.getContext()));
            priceTextView.setTypeface(Utils.getOpneSansRegular(v.getContext()));
            offerPriceTextView.setTypeface(Utils.getOpneSansRegular(v.getContext()));
        }

    }
}
