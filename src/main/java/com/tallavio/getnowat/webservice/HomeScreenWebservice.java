/*
 * Retrofit declaration of the backend's endpoints: each method maps to a POST or GET path that
 * Retrofit joins to the adapter's endpoint. Methods returning Response run synchronously and block
 * the calling thread, so they must be called off the Android main thread. Form-encoded methods
 * send @Field values as name=value pairs, and @Body methods send their map or list through the
 * adapter's converter. The coupon, order and order-history calls pass the user id and app token as
 * headers.
 */
package com.tallavio.getnowat.webservice;

import com.tallavio.getnowat.model.ProductDetailPojo;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

public interface HomeScreenWebservice {

	@FormUrlEncoded
	@POST("/get_first_screen.json")
	Response getFirstScreenData(@Field("lat") double latitude,
								@Field("long") double longitude);

	@POST("/get_level_three_cat.json")
	Response getSecondScreenData(@Body Map<String, String> map);

	/**
	 * page and limit are sent exactly as passed; no paging defaults are applied here.
	 */
	@FormUrlEncoded
	@POST("/get_products_list.json")
	Response getProductList(
			@Field("cat_id") String subCat_id,
			@Field("shop_id") String shopid, @Field("page") int page,
			@Field("limit") int limit);

	@FormUrlEncoded
	@POST("/productdetail.json")
	Response getProductDetail(@Field("id") String productId,
							  @Field("attributeid") String attributeId);

	@POST("/.json")
	Response getUpdatedProductDetail(@Body List<ProductDetailPojo> products);

	@FormUrlEncoded
	@POST("/save_order_feedback.json")
	Response postFeedback(@Field("orderid") String oid,
						  @Field("rating") int rating);

	@FormUrlEncoded
	@POST("/coupon_details.json")
	Response postCouponCode(@Header("user-id") String userid,
							@Header("app-token") String token, @Field("code") String code);

	@FormUrlEncoded
	@POST("/generate_otp.json")
	Response generateOtp(@Field("user_id") String userid,
						 @Field("phone") String phone);

	@POST("/place_order.json")
	Response placeOrder(@Header("user-id") String userid,
						@Header("app-token") String token, @Body Map<String, String> response);

	@FormUrlEncoded
	@POST("/login.json")
	Response getLoginDetails(@Field("user_data") String json);

	@FormUrlEncoded
	@POST("/save_gcm_code_for_guest_user.json")
	Response postGcmIdOnSever(@Field("gcmid") String gcmId,
							  @Field("device_id") String device_id);

	@FormUrlEncoded
	@POST("/search.json")
	Response getProductSearch(@Field("page") int page,
							  @Field("limit") int limit, @Field("term") String search);

    /**
     * Same request as getProductSearch, but the trailing Callback makes Retrofit run it on a
     * background thread and deliver the Response through the callback executor, the main thread on
     * Android.
     */
    @FormUrlEncoded
    @POST("/search.json")
    void getProductSearchNew(@Field("page") int page,
                              @Field("limit") int limit, @Field("term") String search,Callback<Response> response);
	@FormUrlEncoded
	@POST("/product_with_all_attributes.json")
	Response getProductDetailSearch(@Field("id") String id);

	@GET("/force_update.json")
	Response forceUpdate();

	@GET("/myorders.json")
	Response getMyOrders(@Header("user-id") String userid,
						@Header("app-token") String token);



	}
