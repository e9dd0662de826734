/*
 * Shows one slider page: either a flash-sale banner for a FlashProduct or, when there is none, a
 * product image named by imageUrl. newInstance stores both values as arguments and onCreate reads
 * them back. onCreateView inflates the layout, and initComponents then picks which of the two
 * image views is visible and loads it with Glide. registerEvents makes the banner open
 * ProductDetailActivity. GetProductDetail fetches one product's details in the background and
 * passes the result to the hosting HomeActivity's product dialog.
 */
package com.tallavio.getnowat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallavio.getnowat.HomeActivity;
import com.tallavio.getnowat.ProductDetailActivity;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.FlashProduct;
import com.tallavio.getnowat.model.ProductAttributePojo;
import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.tallavio.getnowat.webservice.SyncServer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SliderFragment extends Fragment {
    /**
     * Bundle keys: param1 holds the FlashProduct and param2 the product image name.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "SliderFragment";
    private Context context;
    private View view;
    private FlashProduct flashProduct;
    private ImageView sliderImageView;
    /**
     * The image file name appended to the product image path. It also controls clicks: the banner
     * reacts only while this is empty.
     */
    private String imageUrl;
    private ImageView prodSliderIv;
    // Posts the delayed product image load; onDestroyView drops it if it has not run yet.
    private Handler mHandler = new Handler();


    public SliderFragment() {
        // Required empty public constructor
    }


    /**
     * Either argument may be null; initComponents chooses the banner when flashProduct is non-null
     * and the delayed product image otherwise.
     */
    public static SliderFragment newInstance(FlashProduct flashProduct, String imgUrl) {
        SliderFragment fragment = new SliderFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, flashProduct);
        args.putString(ARG_PARAM2, imgUrl);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            flashProduct = (FlashProduct) getArguments().getSerializable(ARG_PARAM1);
            imageUrl = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_slider, container, false);
        context = container.getContext();
        initComponents();
        registerEvents();
        return view;
    }


    private void registerEvents() {
        sliderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only for a flash product with an empty imageUrl, and only when its product
                // id is non-empty and not "0", which is treated as no linked product. The activity
                // receives IS_BANNER = true, the banner file name, and a pojo that carries only
                // the product id and attribute id.
                if (!Utils.isNull(flashProduct) && Utils.isNullString(imageUrl)) {
                    if (!Utils.isNullString(flashProduct.getProduct_id()) && !flashProduct.getProduct_id().equals("0")) {
                        ProductDetailPojo productDetailPojo = new ProductDetailPojo();
                        productDetailPojo.setId(flashProduct.getProduct_id());
                        productDetailPojo.setAttribute(flashProduct.getAttributeId());

                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("IS_BANNER", true);
                        intent.putExtra("BANNER", flashProduct.getApp_banner());
                        intent.putExtra("PRODUCT_SELECTED", productDetailPojo);
                        context.startActivity(intent);
                    }


                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending Runnable and message of this handler, including the
        // delayed product image load.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initComponents() {
        sliderImageView = (ImageView) view.findViewById(R.id.frag_slider_iv);
        prodSliderIv = (ImageView) view.findViewById(R.id.frag_slider_iv_prod);

        // The banner view is shown and loaded, scaled with fitCenter; the product view is hidden.
        // The other branch shows the product view, scaled with centerCrop.
        if (!Utils.isNull(flashProduct)) {
            Glide.with(context).load("http://shop.example/img/app_imgs/flashslider/" + flashProduct.getApp_banner())
                    .placeholder(R.drawable.pre_loading_large)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(sliderImageView);
            sliderImageView.setVisibility(View.VISIBLE);
            prodSliderIv.setVisibility(View.GONE);
        } else {
            sliderImageView.setVisibility(View.GONE);
            prodSliderIv.setVisibility(View.VISIBLE);
            // The product image load runs 1000 ms later on the looper of the thread that made this
            // fragment, unless the view is destroyed first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the context captured in onCreateView and the imageUrl read in onCreate.
                    Glide.with(context).load("http://shop.example/img/product/" + imageUrl)
                            .placeholder(R.drawable.pre_loading_large)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(prodSliderIv);
                }
            }, 1000);

        }

    }





    /**
     * Fetches one product's details by product and attribute id and fills a single
     * ProductDetailPojo. The context must be a HomeActivity, otherwise the casts in onPreExecute
     * and onPostExecute throw ClassCastException. onPreExecute asks the activity to build the
     * dialog, and onPostExecute either fills and shows it or shows its no-data state.
     */
    private class GetProductDetail extends AsyncTask<Void, Void, Void> {
        private SyncServer syncServer = new SyncServer(context);
        private JSONObject jsonObject;
        private String result;
        private String productId, attributeId;
        private ProductDetailPojo productDetailPojo;


        /**
         * The ids are sent as given to getProductDetail.
         */
        public GetProductDetail(String productid, String attributeid) {
            this.productId = productid;
            this.attributeId = attributeid;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The raw result goes straight into the JSONObject constructor, so any unreadable
                // or missing response is handled by the catch block.
                result = syncServer.getProductDetail(productId, attributeId);
                jsonObject = new JSONObject(result);
                if (jsonObject.getString("type").equals("success")) {
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    JSONObject productObj = new JSONObject(data.getString("Product"));
                    productDetailPojo = new Gson().fromJson(productObj.toString(), ProductDetailPojo.class);
                    // The image is set to the banner file name, so the attribute branch falls back
                    // to the banner when the attribute has no image of its own.
                    if (!Utils.isNull(productDetailPojo))
                        productDetailPojo.setImage(flashProduct.getApp_banner());

                    // Here "Attributes" is a single object, not an array, so at most one attribute
                    // entry is built.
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
                        if (Utils.isNullString(unit)) {
                            unit = "";
                        }
                        JSONObject productAttriObj = prdAttributes.getJSONObject("ProductAttribute");
                        ProductAttributePojo productAttributePojo = new Gson().fromJson(productAttriObj.toString(), ProductAttributePojo.class);
                        productAttributePojo.setUnit_name(unit);


                        // From here on the pojo is a new one built from the attribute plus the
                        // captured base values, with the same pricing rule as the product list.
                        productDetailPojo = new ProductDetailPojo();
                        productDetailPojo.setId(productAttributePojo.getProduct_id());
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
                        productDetailPojo.setAttribute(productAttributePojo.getId());

                        productDetailPojo.setShop_id(prodShopId);
                        productDetailPojo.setName(prodName);
                        productDetailPojo.setQuantity(prodQty);
                        // The same discount rule as the product list: for example, least 80 and
                        // sale 60 give 100 - 75 = 25.
                        if (productDetailPojo.getSale_price() == 0) {
                            productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                        } else {
                            double Percentage = 100 - ((productDetailPojo.getSale_price() * 100) / productDetailPojo.getLeast_price());
                            productDetailPojo.setDiscount(Percentage);
                        }


                    }else {
                        // Without attributes the base product is priced in place.
                        if (productDetailPojo.getSale_price() == 0) {
                            productDetailPojo.setSale_price(productDetailPojo.getLeast_price());
                        } else {
                            double Percentage = 100 - ((productDetailPojo.getSale_price() * 100) / productDetailPojo.getLeast_price());
                            productDetailPojo.setDiscount(Percentage);
                        }
                    }

                    // Descriptions and images are added to whichever pojo is current, either the
                    // base product or the attribute-based one.
                    if (!Utils.isNull(productDetailPojo)) {
                        if (data.has("ProductDescription")) {
                            JSONObject prdDesc = data.getJSONObject("ProductDescription");
                            productDetailPojo.setT_shortDesc(prdDesc.getString("short_desc"));
                            productDetailPojo.setT_longDesc(prdDesc.getString("description"));
                        }
                        if (data.has("ProductImage")) {
                            JSONArray imageArray = data.getJSONArray("ProductImage");
                            // Collects the "image" field of each entry in array order; an empty
                            // array leaves the pojo's image list untouched.
                            if (imageArray.length() > 0) {
                                List<String> lstImages = new ArrayList<String>();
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
                // Any exception ends parsing; productDetailPojo keeps whatever had been assigned
                // so far, so onPostExecute may still show a partly filled product.
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ((HomeActivity) context).hidePrductDetailsDialogLoading();
            // The loading state is hidden first; a non-null pojo is then shown in the dialog, and
            // a null one switches the dialog to its no-data state.
            if (!Utils.isNull(productDetailPojo)) {
                ((HomeActivity) context).populateProductDialog(productDetailPojo);
                ((HomeActivity) context).showPrductDetailsDialog();
            } else {
                ((HomeActivity) context).showProductDialogNoData();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the dialog exists before onPostExecute
            // fills it.
            super.onPreExecute();
            ((HomeActivity) context).buildProductDtailDialog();
        }
    }
}
