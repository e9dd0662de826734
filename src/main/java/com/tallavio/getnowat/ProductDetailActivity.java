/*
 * Shows one product passed in the launching Intent, fetches its details from the server on a
 * background task, and lets the user change how many of it sit in the local cart database.
 * onCreate reads the Intent extras, binds the views and click handlers, then starts one of two
 * AsyncTasks chosen by the banner flag, or shows a no-internet panel when offline. Each task fills
 * or replaces the shared productDetailPojo field in doInBackground and hands it to
 * populateProductDialog on the UI thread, which merges in any saved cart quantity. The plus and
 * minus buttons write that quantity through DBHelper and refresh the cart totals held by
 * ApplicationClass and the toolbar badge.
 */
package com.tallavio.getnowat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavio.getnowat.fragment.SliderFragment;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.ProductAttributePojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends AppCompatActivity {

	private TextView prodDiaNameTextView;
	private TextView prodDiaSubNameTextView, title;
	private TextView prodDiaShortDescTextView;
	private TextView prodDiaPriceTextView;
	private TextView prodDiaOfferPriceTextView;
	private LinearLayout llLodaingPanelProdDialog;
	private LinearLayout llDataNotFoundProdDialog, llNoInternet;
	private RelativeLayout prodDiaContainer;
	private TextView prodDiaQtyTextView;
	private ImageView prodDiaAddtoCartImageButton;
	private ImageView prodDiaRemovefromCartImageButton, searchImageView;
	private ImageView prodDiaProdImageView;
	private ImageView prodDiaProdImageViewBanner;
	private ViewPager prodDiaSliderPager;

	private DBHelper dbHelper;
	private ApplicationClass applicationClass;
	private Context context;

	private Timer slideSwipeTimer;
	private Adapter sliderAdapter;
	/**
	 * Index of the next slider page Update will show; it is post-incremented on each tick and
	 * reset to 0 once it reaches the page count.
	 */
	private int viewPagerItem;

	/**
	 * Comes from the PRODUCT_SELECTED extra and is read and written by the UI thread and by the
	 * tasks' background threads; GetProductWithAttributeDetail replaces it outright, and its cid
	 * is the cart row the plus and minus buttons update.
	 */
	private ProductDetailPojo productDetailPojo;
	private GetProductDetail mTaskGetProductDetail;
	private GetProductWithAttributeDetail mTaskGetProductWithAttributeDetail;
	private Tracker mTracker;
	private TextView cartNumber;
	private ImageView cartImageView;
	private Toolbar toolbar;
	/**
	 * Quantity shown in the qty view; it starts at 0, is loaded from the cart row in
	 * populateProductDialog, and the remove handler never lets it go below 0.
	 */
	private int quantity;
	private TextView snackBarTotal, snackBarcartNumber;
	/**
	 * Taken from the IS_BANNER extra; picks both which task runs in onCreate and which image view
	 * populateProductDialog fills.
	 */
	private boolean isBanner;
	/**
	 * Image name from the BANNER extra, appended to the banner base path when isBanner is set.
	 */
	private String flashBanner;

	private String TAG = "ProductDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.activity_product_detail);
		context = this;
		// The order matters: initComponents calls setCartCount, which needs cartNumber bound by
		// initActionBar, and registerEvents needs the buttons bound by initComponents.
		initActionBar();
		initComponents();
		registerEvents();
		if (!Utils.isNull(productDetailPojo)) {
			// Banner entries use the attribute request, which rebuilds the product from the
			// response; other entries only add description and images to the product passed in.
			if (isBanner) {
				if (Utils.isNetwrokAvial(context)) {
					mTaskGetProductWithAttributeDetail = new GetProductWithAttributeDetail();
					mTaskGetProductWithAttributeDetail.execute();
				} else {
					// Offline, the content container is hidden and no task is created, so onResume
					// has nothing to restart.
					prodDiaContainer.setVisibility(View.GONE);
					llNoInternet.setVisibility(View.VISIBLE);
				}
			} else {
				if (Utils.isNetwrokAvial(context)) {
					mTaskGetProductDetail = new GetProductDetail();
					mTaskGetProductDetail.execute();
				} else {
					prodDiaContainer.setVisibility(View.GONE);
					llNoInternet.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Initialize and register the Toolbar to the Activity
	 */
	private void initActionBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		title = (TextView) findViewById(R.id.toolbar_title);
		cartImageView = (ImageView) findViewById(R.id.toolbar_cart);
		searchImageView = (ImageView) findViewById(R.id.toolbar_search);
		cartNumber = (TextView) findViewById(R.id.toolbar_cart_number);
		title.setTypeface(Utils.getOpneSansRegular(context));
		// Clearing the activity title leaves only the custom toolbar_title text view showing a
		// title in the toolbar.
		setTitle("");
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar set on the line above, so it is not null here.
		final ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Register Events
	 */
	private void registerEvents() {
		prodDiaAddtoCartImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isNull(mTracker)) {
					mTracker.send(new HitBuilders.EventBuilder().setCategory("Cart Item").setAction("Added").setLabel(productDetailPojo.getName()).build());
				}
				// The quantity is raised and copied into the product before the database write, so
				// addToCart below stores the new quantity.
				quantity++;
				prodDiaQtyTextView.setText("" + quantity);
				productDetailPojo.setQuantity("" + quantity);

				long result = dbHelper.updateQuantity(productDetailPojo.getCid() + "", productDetailPojo.getId(), quantity + "");
				// A result of 0 is taken to mean no cart row matched this cid, so the product is
				// inserted instead; the returned row id becomes the cid so later taps update that
				// row, and -1 means the insert failed. For example, the first tap from 0 gives
				// quantity 1, the update matches nothing, and addToCart creates the row.
				if (result == 0) {
					result = dbHelper.addToCart(productDetailPojo);
					if (result != -1) {
						productDetailPojo.setCid(result);
					} else if (result == -1) {
						Toast.makeText(context, "Cannot add item in cart", Toast.LENGTH_SHORT).show();
					}
					// The cart count is re-read only after an insert; the update path refreshes
					// only the total.
					applicationClass.setCartCount(dbHelper.getCartCount());
				} else {
					Log.d(TAG, "Cart Updated=" + result);
				}
				applicationClass.setCartTotal(dbHelper.getCartTotal());
				setCartCount(applicationClass.getCartCount());
			}
		});

		prodDiaRemovefromCartImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At 0 the tap does nothing at all, not even an analytics event, which keeps
				// quantity from going negative.
				if (quantity > 0) {
					if (!Utils.isNull(mTracker)) {
						mTracker.send(new HitBuilders.EventBuilder().setCategory("Cart Item").setAction("Removed").setLabel(productDetailPojo.getName()).build());
					}
					quantity--;
					prodDiaQtyTextView.setText("" + quantity);
					productDetailPojo.setQuantity("" + quantity);

					// Dropping to 0 deletes the cart row by cid and re-reads the cart count; any
					// higher value only updates the stored quantity.
					if (quantity == 0) {
						int result = dbHelper.deleteProduct(String.valueOf(productDetailPojo.getCid()));
						if (result == 0) {
							Toast.makeText(context, "Cannot remove item from cart", Toast.LENGTH_SHORT).show();
						}
						applicationClass.setCartCount(dbHelper.getCartCount());
					} else {
						int result = dbHelper.updateQuantity(productDetailPojo.getCid() + "", productDetailPojo.getId(), quantity + "");
						Log.d(TAG, "removefromCartImageButton=" + result);
						if (result == 0) {
							Toast.makeText(context, "Cannot update item in cart", Toast.LENGTH_SHORT).show();
						}
					}
					applicationClass.setCartTotal(dbHelper.getCartTotal());
					setCartCount(applicationClass.getCartCount());
				}
			}
		});

		cartImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CartActivity.class);
				startActivity(intent);
			}
		});

		searchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchProductNew.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Initiate components in activity
	 */
	private void initComponents() {
		isBanner = getIntent().getBooleanExtra("IS_BANNER", false);
		flashBanner = getIntent().getStringExtra("BANNER");
		// The remaining setup and both tasks read this product, so the activity expects the extra
		// to be present.
		productDetailPojo = (ProductDetailPojo) getIntent().getSerializableExtra("PRODUCT_SELECTED");

		// The cast requires the app's Application object to be an ApplicationClass, which holds
		// the cart count and total shared across screens.
		applicationClass = (ApplicationClass) getApplicationContext();
		mTracker = ApplicationClass.tracker();
		dbHelper = new DBHelper(context);

		prodDiaNameTextView = (TextView) findViewById(R.id.pro_dia_mainpro_name);
		prodDiaContainer = (RelativeLayout) findViewById(R.id.pro_dia_container);
		prodDiaSubNameTextView = (TextView) findViewById(R.id.pro_dia_subpro_name);
		prodDiaPriceTextView = (TextView) findViewById(R.id.pro_dia_price);
		prodDiaOfferPriceTextView = (TextView) findViewById(R.id.pro_dia_offerprice);
		prodDiaShortDescTextView = (TextView) findViewById(R.id.pro_dia_shordesc);
		prodDiaQtyTextView = (TextView) findViewById(R.id.pro_dia_qty);
		prodDiaProdImageView = (ImageView) findViewById(R.id.pro_dia_iv);
		prodDiaProdImageViewBanner = (ImageView) findViewById(R.id.pro_dia_iv_banner);
		prodDiaAddtoCartImageButton = (ImageView) findViewById(R.id.pro_dia_add_btn);
		prodDiaRemovefromCartImageButton = (ImageView) findViewById(R.id.pro_dia_remove_btn);
		prodDiaSliderPager = (ViewPager) findViewById(R.id.pro_dia_viewpager);

		prodDiaNameTextView.setTypeface(Utils.getOpneSansRegular(context));
		prodDiaSubNameTextView.setTypeface(Utils.getOpneSansRegular(context));
		prodDiaPriceTextView.setTypeface(Utils.getOpneSansRegular(context));
		prodDiaOfferPriceTextView.setTypeface(Utils.getOpneSansRegular(context));

		llLodaingPanelProdDialog = (LinearLayout) findViewById(R.id.prod_dia_loadingPanel);
		llDataNotFoundProdDialog = (LinearLayout) findViewById(R.id.prod_dia_no_data);
		llNoInternet = (LinearLayout) findViewById(R.id.prod_dia_no_internet);

		// The badge shows the stored count straight away, before any fetch finishes.
		setCartCount(applicationClass.getCartCount());
		// Falls back to a fixed title when the product has no name.
		if (!Utils.isNullString(productDetailPojo.getName())) {
			title.setText(productDetailPojo.getName());
		} else {
			title.setText("Product Detail");
		}
	}

	/**
	 * Populate Slider
	 * 
	 * @param lstImages list of slider items
	 */
	public void setupSliderViewPager(List<String> lstImages) {
		// Each call builds a new adapter with one SliderFragment per image and empty page titles,
		// then restarts the auto-scroll timer.
		sliderAdapter = new Adapter(getSupportFragmentManager());
		for (String image : lstImages) {
			sliderAdapter.addFragment(SliderFragment.newInstance(null, image), "");
		}
		prodDiaSliderPager.setAdapter(sliderAdapter);
		setScrollingViewPager();
	}

	/**
	 * Set Timer to Slider
	 */
	private void setScrollingViewPager() {
		// TimerTask runs on a background timer thread, so it only posts Update to mHandler. The
		// first tick comes after 5000 ms and then every 5000 ms. A timer from an earlier slider is
		// cancelled first.
		if (!Utils.isNull(slideSwipeTimer)) {
			slideSwipeTimer.cancel();
		}
		slideSwipeTimer = new Timer();
		slideSwipeTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.post(Update);
			}
		}, 5000, 5000);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishing with the push_right animations reverses the push_left slide played in
				// onCreate; onBackPressed does the same.
				this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Handle Back Pressed
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Populate product data in product dio box
	 * 
	 * @param productDetailPojo - ProductDetailPojo object.
	 */
	public void populateProductDialog(final ProductDetailPojo productDetailPojo) {
		// Every branch keeps the slider pager hidden and shows exactly one image view. isBanner
		// picks the view: the banner image is loaded with fitCenter into the banner view, the
		// product image with centerCrop into the product view. The image-count test only changes
		// the base path for non-banner products: with two or more images it uses the banner base
		// path, otherwise the product base path.
		if (!Utils.isNull(productDetailPojo.getT_lstImages()) && productDetailPojo.getT_lstImages().size() > 1) {
			if (isBanner) {
				// Image loads are posted through mHandler with a delay of 1000 ms for banners and
				// 500 ms for products; onDestroy removes any still pending.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Glide.with(context).load("http://images.example/img/app_imgs/flashslider/" + flashBanner).placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(prodDiaProdImageViewBanner);
					}
				}, 1000);

				prodDiaSliderPager.setVisibility(View.GONE);
				prodDiaProdImageView.setVisibility(View.GONE);
				prodDiaProdImageViewBanner.setVisibility(View.VISIBLE);
			} else {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Glide.with(context).load("http://images.example/img/app_imgs/flashslider/" + productDetailPojo.getImage()).placeholder(R.drawable.product_preload).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(prodDiaProdImageView);
					}
				}, 500);

				prodDiaSliderPager.setVisibility(View.GONE);
				prodDiaProdImageViewBanner.setVisibility(View.GONE);
				prodDiaProdImageView.setVisibility(View.VISIBLE);
			}
		} else {
			if (isBanner) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Glide.with(context).load("http://images.example/img/app_imgs/flashslider/" + flashBanner).placeholder(R.drawable.pre_loading_large).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(prodDiaProdImageViewBanner);
					}
				}, 1000);

				prodDiaSliderPager.setVisibility(View.GONE);
				prodDiaProdImageView.setVisibility(View.GONE);
				prodDiaProdImageViewBanner.setVisibility(View.VISIBLE);
			} else {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Glide.with(context).load("http://images.example/img/product/" + productDetailPojo.getImage()).placeholder(R.drawable.product_preload).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(prodDiaProdImageView);
					}
				}, 500);

				prodDiaSliderPager.setVisibility(View.GONE);
				prodDiaProdImageViewBanner.setVisibility(View.GONE);
				prodDiaProdImageView.setVisibility(View.VISIBLE);
			}
		}

		// The cart row is looked up by product id and attribute; when found, its cid and quantity
		// are copied so the buttons edit that row. For example, a stored quantity of "3" sets
		// quantity to 3. Otherwise the current quantity, 0 on first load, is written into the
		// product.
		ProductDetailPojo productDetailPojoCart = dbHelper.getProductFromCart(productDetailPojo.getId(), productDetailPojo.getAttribute());
		if (!Utils.isNull(productDetailPojoCart)) {
			Log.d(TAG, " productDetailPojoCart DB object=" + productDetailPojoCart.getCid() + " Qty=" + productDetailPojoCart.getQuantity());
			productDetailPojo.setCid(productDetailPojoCart.getCid());
			productDetailPojo.setQuantity(productDetailPojoCart.getQuantity());
			if (!Utils.isNullString(productDetailPojoCart.getQuantity())) {
				quantity = Integer.parseInt(productDetailPojoCart.getQuantity());
				prodDiaQtyTextView.setText("" + quantity);
			}
		} else {
			prodDiaQtyTextView.setText("" + quantity);
			productDetailPojo.setQuantity("" + quantity);

		}

		prodDiaNameTextView.setText(productDetailPojo.getName());
		// The sub name appears only when both value and unit are non-empty, joined by a space,
		// such as "500 g".
		if (!Utils.isNullString(productDetailPojo.getValue()) && !Utils.isNullString(productDetailPojo.getUnit())) {
			prodDiaSubNameTextView.setText(productDetailPojo.getValue() + " " + productDetailPojo.getUnit());
			prodDiaSubNameTextView.setVisibility(View.VISIBLE);
		} else {
			prodDiaSubNameTextView.setVisibility(View.GONE);
		}
		if (!Utils.isNullString(productDetailPojo.getT_shortDesc())) {
			prodDiaShortDescTextView.setText(Html.fromHtml(productDetailPojo.getT_shortDesc()));
			prodDiaShortDescTextView.setVisibility(View.VISIBLE);
		} else {
			prodDiaShortDescTextView.setVisibility(View.GONE);
		}
		// The main price is the sale price, or the least price when the sale price is 0.
		if (productDetailPojo.getSale_price() != 0) {
			prodDiaPriceTextView.setText("\u20B9 " + productDetailPojo.getSale_price());
		} else {
			prodDiaPriceTextView.setText("\u20B9 " + productDetailPojo.getLeast_price());
		}
		// The least price is struck through only when both prices are nonzero and the sale price
		// is lower. With sale 80 and least 100, 80 is the main price and 100 is struck through;
		// with sale 0, only 100 shows.
		if (productDetailPojo.getSale_price() != 0 && productDetailPojo.getLeast_price() != 0 && productDetailPojo.getSale_price() < productDetailPojo.getLeast_price()) {
			prodDiaOfferPriceTextView.setText("\u20B9 " + productDetailPojo.getLeast_price());
			prodDiaOfferPriceTextView.setPaintFlags(prodDiaOfferPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			prodDiaOfferPriceTextView.setVisibility(View.VISIBLE);
		} else {
			prodDiaOfferPriceTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Show product dialog no data
	 */
	public void showProductDialogNoData() {
		prodDiaContainer.setVisibility(View.GONE);
		llDataNotFoundProdDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Show product dialog loading
	 */
	public void showProductDialogLoading() {
		// The loading panel and the content container swap visibility; the no-data and no-internet
		// panels are never reset here.
		llLodaingPanelProdDialog.setVisibility(View.VISIBLE);
		prodDiaContainer.setVisibility(View.GONE);
	}

	/**
	 * Hide product dialog loading
	 */
	public void hidePrductDetailsDialogLoading() {
		llLodaingPanelProdDialog.setVisibility(View.GONE);
	}

	/**
	 * Hide loading and show product details
	 */
	public void showPrductDetailsDialog() {
		llLodaingPanelProdDialog.setVisibility(View.GONE);
		prodDiaContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps fragments and titles in two parallel lists, so index i of each belongs to page i;
	 * getItem returns the prebuilt fragment instead of creating one.
	 */
	static class Adapter extends FragmentPagerAdapter {

		private final List<Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {

			mFragments.add(fragment);

			mFragmentTitles.add(title);
		}

		@Override
		public Fragment getItem(int position) {

			return mFragments.get(position);

		}

		@Override
		public int getCount() {

			return mFragments.size();

		}

		@Override
		public CharSequence getPageTitle(int position) {

			return mFragmentTitles.get(position);

		}

	}

	/**
	 * Populate Cart Item Count
	 */
	public void setCartCount(int count) {
		// At zero the badge is hidden instead of showing "0".
		if (count != 0) {
			cartNumber.setText("" + count);
			cartNumber.setVisibility(View.VISIBLE);
		} else {
			cartNumber.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The count is refreshed on return because the cart may have changed on another screen,
		// such as CartActivity opened from the toolbar.
		setCartCount(applicationClass.getCartCount());
		// A request that onPause cancelled before it finished starts again.
		if (!Utils.isNull(mTaskGetProductDetail) && mTaskGetProductDetail.isCancelled()) {
			mTaskGetProductDetail = new GetProductDetail();
			mTaskGetProductDetail.execute();
		}
		if (!Utils.isNull(mTaskGetProductWithAttributeDetail) && mTaskGetProductWithAttributeDetail.isCancelled()) {
			mTaskGetProductWithAttributeDetail = new GetProductWithAttributeDetail();
			mTaskGetProductWithAttributeDetail.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A task cancelled here never reaches onPostExecute, as AsyncTask calls onCancelled
		// instead, so it does not update the views; onResume starts it again. A finished task
		// is not cancelled, so the product is not fetched again on return.
		if (!Utils.isNull(mTaskGetProductDetail) && mTaskGetProductDetail.getStatus() != AsyncTask.Status.FINISHED) {
			mTaskGetProductDetail.cancel(true);
		}
		if (!Utils.isNull(mTaskGetProductWithAttributeDetail)
				&& mTaskGetProductWithAttributeDetail.getStatus() != AsyncTask.Status.FINISHED) {
			mTaskGetProductWithAttributeDetail.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops new posts, and removing mHandler's callbacks drops an Update
		// or a delayed image load already queued, so none runs after the activity is gone.
		if (!Utils.isNull(slideSwipeTimer)) {
			slideSwipeTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	private class GetProductDetail extends AsyncTask<Void, Void, Void> {

		private String result;
		/**
		 * SyncServer is created with the activity context when the task object is constructed on
		 * the UI thread.
		 */
		private SyncServer syncServer = new SyncServer(context);
		private JSONObject jsonObject;

		public GetProductDetail() {
			super();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on a background thread; the response is JSON whose "type" must be "success"
				// before anything is read.
				result = syncServer.getProductDetail(productDetailPojo.getId(), productDetailPojo.getAttribute());

				jsonObject = new JSONObject(result);
				if (jsonObject.getString("type").equals("success")) {
					// "data" is read as a string and parsed again into its own object.
					JSONObject data = new JSONObject(jsonObject.getString("data"));

					// This mutates the same product object the UI thread holds, adding its short
					// and long descriptions and its image list.
					if (!Utils.isNull(productDetailPojo)) {
						if (data.has("ProductDescription")) {
							JSONObject prdDesc = data.getJSONObject("ProductDescription");
							productDetailPojo.setT_shortDesc(prdDesc.getString("short_desc"));
							productDetailPojo.setT_longDesc(prdDesc.getString("description"));
						}
						if (data.has("ProductImage")) {
							JSONArray imageArray = data.getJSONArray("ProductImage");
							// An empty image array leaves the product's earlier image list as it
							// was.
							if (imageArray.length() > 0) {
								List<String> lstImages = new ArrayList<>();
								for (int attriInt = 0; attriInt < imageArray.length(); attriInt++) {
									JSONObject imageObj = imageArray.getJSONObject(attriInt);
									lstImages.add(imageObj.getString("image"));
								}
								productDetailPojo.setT_lstImages(lstImages);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure, whether network, JSON parsing or a missing key, is only printed;
				// onPostExecute still shows the product with whatever was filled in before the
				// error.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hidePrductDetailsDialogLoading();
			if (!Utils.isNull(productDetailPojo)) {
				populateProductDialog(productDetailPojo);
				// This repeats showPrductDetailsDialog, leaving the loading panel hidden and the
				// content visible.
				llLodaingPanelProdDialog.setVisibility(View.GONE);
				prodDiaContainer.setVisibility(View.VISIBLE);
			} else {
				showProductDialogNoData();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProductDialogLoading();
		}
	}

	private class GetProductWithAttributeDetail extends AsyncTask<Void, Void, Void> {

		private String result;
		private SyncServer syncServer = new SyncServer(context);
		private JSONObject jsonObject;

		public GetProductWithAttributeDetail() {
			super();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The request uses the id and attribute of the product from the Intent, before the
				// field is replaced below.
				result = syncServer.getProductDetail(productDetailPojo.getId(), productDetailPojo.getAttribute());
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("type").equals("success")) {

					JSONObject data = new JSONObject(jsonObject.getString("data"));
					JSONObject productObj = new JSONObject(data.getString("Product"));
					// The Product object is mapped by Gson into a new instance that replaces the
					// field, so the cid and quantity from the Intent are lost;
					// populateProductDialog restores them from the cart.
					productDetailPojo = new Gson().fromJson(productObj.toString(), ProductDetailPojo.class);
					// With attribute data, the product's name, image, quantity, shop id and prices
					// are kept aside, then a fresh product is built from the ProductAttribute
					// entry.
					if (data.has("Attributes")) {
						JSONObject prdAttributes = data.getJSONObject("Attributes");
						String prodName = productDetailPojo.getName();
						String prodImage = productDetailPojo.getImage();
						String prodQty = productDetailPojo.getQuantity();
						String prodShopId = productDetailPojo.getShop_id();
						double leastPrice = productDetailPojo.getLeast_price();
						double salePrice = productDetailPojo.getSale_price();
						prdAttributes.getJSONObject("Attribute").getString("name");
						String unit = prdAttributes.getJSONObject("Unit").getString("name");
						// A missing unit name becomes an empty string, so populateProductDialog
						// hides the sub name.
						if (Utils.isNullString(unit)) {
							unit = "";
						}
						JSONObject productAttriObj = prdAttributes.getJSONObject("ProductAttribute");
						ProductAttributePojo productAttributePojo = new Gson().fromJson(productAttriObj.toString(), ProductAttributePojo.class);
						productAttributePojo.setUnit_name(unit);

						productDetailPojo = new ProductDetailPojo();
						productDetailPojo.setId(productAttributePojo.getProduct_id());
						// The attribute's prices are used only when its least price is nonzero;
						// otherwise the product-level prices stay.
						if (productAttributePojo.getLeast_price() != 0) {
							productDetailPojo.setSale_price(productAttributePojo.getSale_price());
							productDetailPojo.setLeast_price(productAttributePojo.getLeast_price());
						} else {
							productDetailPojo.setSale_price(salePrice);
							productDetailPojo.setLeast_price(leastPrice);
						}
						if (!Utils.isNullString(productAttributePojo.getAttribute_image())) {
							productDetailPojo.setImage(productAttributePojo.getAttribute_image());
						} else {
							productDetailPojo.setImage(prodImage);
						}
						productDetailPojo.setValue(productAttributePojo.getValue());
						productDetailPojo.setUnit(unit);
						// The attribute entry's own id becomes the product's attribute, which the
						// cart lookup in populateProductDialog matches together with product_id.
						productDetailPojo.setAttribute(productAttributePojo.getId());
						productDetailPojo.setShop_id(prodShopId);
						productDetailPojo.setName(prodName);
						productDetailPojo.setQuantity(prodQty);
						// A sale price of 0 is replaced by the least price and no discount is set.
						// Otherwise the discount is 100 minus the sale price as a percent of the
						// least price: sale 80 and least 100 give 100 - 8000/100 = 20.
						if (productDetailPojo.getSale_price() == 0) {
							productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
						} else {
							double Percentage = 100.00 - (productDetailPojo.getSale_price() * 100.00) / productDetailPojo.getLeast_price();
							productDetailPojo.setDiscount(Percentage);
						}
					} else {
						if (productDetailPojo.getSale_price() == 0) {
							productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
						} else {
							double Percentage = 100.00 - (productDetailPojo.getSale_price() * 100.00) / productDetailPojo.getLeast_price();
							productDetailPojo.setDiscount(Percentage);
						}
					}

					// After either path, descriptions and images are filled in the same way as in
					// GetProductDetail.
					if (!Utils.isNull(productDetailPojo)) {
						if (data.has("ProductDescription")) {
							JSONObject prdDesc = data.getJSONObject("ProductDescription");
							productDetailPojo.setT_shortDesc(prdDesc.getString("short_desc"));
							productDetailPojo.setT_longDesc(prdDesc.getString("description"));
						}
						if (data.has("ProductImage")) {
							JSONArray imageArray = data.getJSONArray("ProductImage");
							if (imageArray.length() > 0) {
								List<String> lstImages = new ArrayList<>();
								for (int attriInt = 0; attriInt < imageArray.length(); attriInt++) {
									JSONObject imageObj = imageArray.getJSONObject(attriInt);
									lstImages.add(imageObj.getString("image"));
								}
								productDetailPojo.setT_lstImages(lstImages);
							}
						}
					}
				}
			} catch (Exception e) {
				// On an exception, whatever productDetailPojo holds at that moment is shown,
				// whether the Intent's product, the Gson result or a partly built one.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hidePrductDetailsDialogLoading();
			if (!Utils.isNull(productDetailPojo)) {
				populateProductDialog(productDetailPojo);
				llLodaingPanelProdDialog.setVisibility(View.GONE);
				prodDiaContainer.setVisibility(View.VISIBLE);
			} else {
				showProductDialogNoData();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProductDialogLoading();
		}
	}

	/**
	 * Runs on the main thread through mHandler. With 3 pages it shows pages 0, 1 and 2 in turn,
	 * then the index reaches 3 and wraps back to 0.
	 */
	Runnable Update = new Runnable() {
		public void run() {
			if (viewPagerItem >= sliderAdapter.getCount()) {
				viewPagerItem = 0;
			}
			prodDiaSliderPager.setCurrentItem(viewPagerItem++, true);
		}
	};

	/**
	 * Created during construction on the main thread, so the no-argument Handler is bound to the
	 * main looper and every post runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
}
