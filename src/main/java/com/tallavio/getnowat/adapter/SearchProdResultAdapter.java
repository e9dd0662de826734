/*
 * Shows product search results as list rows, each with name, optional size, price, image and
 * plus/minus buttons that keep a per-row quantity in the local cart database through DBHelper.
 * Each bind reads the row's cart entry, fills the views and attaches fresh click listeners that
 * share a one-element quantity array. After each cart change the listeners recompute the cart
 * count and total from the database, store them on ApplicationClass and push them to the hosting
 * SearchProdResultActivity. Tapping a row opens the product detail screen, and an inner AsyncTask
 * fetches one product's detail JSON off the main thread.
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
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.SearchProdResultActivity;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONObject;

public class SearchProdResultAdapter extends RecyclerView.Adapter<SearchProdResultAdapter.ViewHolder> {

	/**
	 * Held by reference, not copied; binds write cart id and quantity back into these items.
	 */
	private List<ProductDetailPojo> lstProductDetailPojos;
	/**
	 * This adapter's own screen; the static ViewHolder takes its typefaces from its row view.
	 */
	private Context context;
	private DBHelper dbHelper;
	private ApplicationClass applicationClass;
	/**
	 * May be null, so both cart listeners check it before sending an analytics event.
	 */
	private Tracker mTracker;

	private static final String TAG = "SearchProdResultAdapter";

	/**
	 * Any Context builds the adapter, but the cart listeners cast it to SearchProdResultActivity,
	 * so another Context type throws ClassCastException at the first cart tap.
	 */
	public SearchProdResultAdapter(Context context, List<ProductDetailPojo> lstProductDetailPojos) {
		this.context = context;
		this.lstProductDetailPojos = lstProductDetailPojos;
		dbHelper = new DBHelper(context);
		applicationClass = (ApplicationClass) context.getApplicationContext();
		mTracker = ApplicationClass.tracker();
	}

	@Override
	public SearchProdResultAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.
				from(viewGroup.getContext()).
				inflate(R.layout.product_adapter_new, viewGroup, false);

		ViewHolder viewHolder = new ViewHolder(v);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final SearchProdResultAdapter.ViewHolder viewHolder, final int position) {
		// A one-element array lets the anonymous listeners change the count; each bind makes a new
		// array and replaces both listeners, so a recycled row never shares its count with the
		// previous product.
		final int[] qty = {0};
		final ProductDetailPojo productDetailPojo = lstProductDetailPojos.get(position);
		// The lookup uses product id plus attribute; a hit copies cid and quantity into the list
		// item so later updates hit that cart row. A null or empty quantity leaves 0, and a
		// non-numeric one would throw NumberFormatException.
		final ProductDetailPojo productDetailPojoCart = dbHelper.getProductFromCart(productDetailPojo.getId(), productDetailPojo.getAttribute());
		if (!Utils.isNull(productDetailPojoCart)) {
			Log.d(TAG, " productDetailPojoCart DB object=" + productDetailPojoCart.getCid() + " Qty=" + productDetailPojoCart.getQuantity());
			productDetailPojo.setCid(productDetailPojoCart.getCid());
			productDetailPojo.setQuantity(productDetailPojoCart.getQuantity());
			if (!Utils.isNullString(productDetailPojoCart.getQuantity())) {
				qty[0] = Integer.parseInt(productDetailPojoCart.getQuantity());
			}
		}
		// Set on every bind, so a recycled row does not keep the count of the product it showed.
		viewHolder.qtyTextView.setText(qty[0] + "");

		viewHolder.nameTextView.setText(productDetailPojo.getName());
		// The size line appears only when both parts are non-empty, e.g. value "500" and unit "g"
		// give "500 g".
		if (!Utils.isNullString(productDetailPojo.getValue()) && !Utils.isNullString(productDetailPojo.getUnit())) {
			viewHolder.subNameTextView.setVisibility(View.VISIBLE);
			viewHolder.subNameTextView.setText(productDetailPojo.getValue() + " " + productDetailPojo.getUnit());
		} else {
			viewHolder.subNameTextView.setVisibility(View.GONE);
		}

		// A sale price of 0 means no sale, so the least price is shown instead.
		if (productDetailPojo.getSale_price() != 0) {
			viewHolder.priceTextView.setText("\u20b9 " + productDetailPojo.getSale_price());
		} else {
			viewHolder.priceTextView.setText("\u20b9 " + productDetailPojo.getLeast_price());
		}

		// Sale 80 and least 100 show "₹ 80" with "₹ 100" struck through; a zero in either price,
		// or sale 100 and least 90, hides the second price.
		if (productDetailPojo.getSale_price() != 0 && productDetailPojo.getLeast_price() != 0 && productDetailPojo.getSale_price() < productDetailPojo.getLeast_price()) {
			viewHolder.offerPriceTextView.setText("\u20b9 " + productDetailPojo.getLeast_price());
			viewHolder.offerPriceTextView.setPaintFlags(viewHolder.offerPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.offerPriceTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.offerPriceTextView.setVisibility(View.GONE);
		}
		// The placeholder shows while loading, and DiskCacheStrategy.ALL lets rebinding a row
		// reuse the cached image.
		Glide.with(context).load("http://store.example/img/product/" + productDetailPojo.getImage()).placeholder(R.drawable.product_preload).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(viewHolder.prodImageView);

		viewHolder.addtoCartImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utils.isNull(mTracker)) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Cart Item").setAction("Added").setLabel(productDetailPojo.getName()).build());
				}
				// The count rises before the database call. An update returning 0 means no row
				// matched the cid, so the item is inserted and the new row id becomes its cid; -1
				// means the insert failed.
				qty[0]++;
				viewHolder.qtyTextView.setText(qty[0] + "");
				productDetailPojo.setQuantity(qty[0] + "");
				long result = dbHelper.updateQuantity(productDetailPojo.getCid() + "", productDetailPojo.getId(), qty[0] + "");
				if (result == 0) {
					result = dbHelper.addToCart(productDetailPojo);
					if (result != -1) {
						productDetailPojo.setCid(result);
					}

					if (result == -1) {
						Toast.makeText(context, "Cannot add item in cart", Toast.LENGTH_SHORT).show();
					}
					// Recounting from the database, not adding one, keeps the badge equal to the
					// stored rows even after a failed insert.
					applicationClass.setCartCount(dbHelper.getCartCount());
					((SearchProdResultActivity) context).setCartCount(applicationClass.getCartCount());
				} else {
					//existing cart row updated, so the item count stays the same
					Log.d(TAG, "Cart Updated=" + result);
				}
				// The total is refreshed on both paths because an update changes the amount even
				// when the row count does not.
				applicationClass.setCartTotal(dbHelper.getCartTotal());
				((SearchProdResultActivity) context).setSnackBarTotal(applicationClass.getCartTotal());
			}
		});


		viewHolder.removefromCartImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap at zero does nothing, so the quantity never goes negative.
				if (qty[0] > 0) {
					if (!Utils.isNull(mTracker)) {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("Cart Item").setAction("Removed").setLabel(productDetailPojo.getName()).build());
					}
					qty[0]--;
					viewHolder.qtyTextView.setText(qty[0] + "");
					productDetailPojo.setQuantity(qty[0] + "");

					//deleting record from DB
					if (qty[0] == 0) {
						// At zero the row is deleted by cid and the count refreshed; above zero
						// the row keeps existing and only its quantity changes.
						int result = dbHelper.deleteProduct(String.valueOf(productDetailPojo.getCid()));
						if (result == 0) {
							Toast.makeText(context, "Cannot remove item from cart", Toast.LENGTH_SHORT).show();
						}
						applicationClass.setCartCount(dbHelper.getCartCount());
						((SearchProdResultActivity) context).setCartCount(applicationClass.getCartCount());
					} else
					//updating record from DB
					{
						int result = dbHelper.updateQuantity(productDetailPojo.getCid() + "", productDetailPojo.getId(), qty[0] + "");
						Log.d(TAG, "removefromCartImageButton=" + result);
						if (result == 0) {
							Toast.makeText(context, "Cannot update item in cart", Toast.LENGTH_SHORT).show();
						}
					}
					// Runs after either the delete or the update, so the shown total follows every
					// decrement.
					applicationClass.setCartTotal(dbHelper.getCartTotal());
					((SearchProdResultActivity) context).setSnackBarTotal(applicationClass.getCartTotal());
				}
			}
		});

		viewHolder.prodContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				// The bound item travels whole under this key, including the cid and quantity
				// copied in during the bind.
				intent.putExtra("PRODUCT_SELECTED", productDetailPojo);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Read at call time, so changes to the list need a notify call to reach the screen.
		return lstProductDetailPojos.size();
	}

	/**
	 * Looks up each child view once per inflated row, so binds reuse the references instead of
	 * searching the layout.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView nameTextView;
		private RelativeLayout prodContainer;
		private TextView subNameTextView;
		private TextView priceTextView;
		private TextView offerPriceTextView;
		private TextView qtyTextView;
		private ImageView prodImageView;
		private ImageView addtoCartImageButton;
		private ImageView removefromCartImageButton;

		ViewHolder(View itemView) {
			super(itemView);

			nameTextView = (TextView) itemView.findViewById(R.id.pro_adp_mainpro_name);
			prodContainer = (RelativeLayout) itemView.findViewById(R.id.pro_adp_container);
			subNameTextView = (TextView) itemView.findViewById(R.id.pro_adp_subpro_name);
			priceTextView = (TextView) itemView.findViewById(R.id.pro_adp_pro_price);
			offerPriceTextView = (TextView) itemView.findViewById(R.id.pro_adp_pro_offerprice);
			qtyTextView = (TextView) itemView.findViewById(R.id.pro_adp_qty);
			prodImageView = (ImageView) itemView.findViewById(R.id.pro_adp_iv);
			addtoCartImageButton = (ImageView) itemView.findViewById(R.id.pro_adp_add_btn);
			removefromCartImageButton = (ImageView) itemView.findViewById(R.id.pro_adp_remove_btn);

			// Uses the row view's context.
			nameTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
			subNameTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
			priceTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
			offerPriceTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
		}
	}


	/**
	 * Non-static so its field initializer can use the adapter's context; it needs both ids before
	 * it runs.
	 */
	private class GetProductDetail extends AsyncTask<Void, Void, Void> {

		private SyncServer syncServer = new SyncServer(context);
		private JSONObject jsonObject;
		private String result;
		private String productId;
		private String attributeId;

		public GetProductDetail(String productId, String attributeId) {
			this.productId = productId;
			this.attributeId = attributeId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any failure, including a network error or a malformed JSON reply, is logged and
			// swallowed, leaving jsonObject null or partly set.
			try {
				result = syncServer.getProductDetail(productId, attributeId);
				jsonObject = new JSONObject(result);
				jsonObject.getString("type").equals("success");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}

			return null;
		}

		/**
		 * Both callbacks only defer to AsyncTask, so nothing reaches the UI thread when the task
		 * ends.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
