/*
 * Wraps calls to a shop web service behind methods that each return the raw response body as one
 * string. Each public method builds a RestAdapter for the same base address through Utils, creates
 * a HomeScreenWebservice proxy from it, calls one endpoint and reads the body line by line into a
 * StringBuilder. Four of them turn any RetrofitError into a SocketTimeoutException, while the rest
 * let it propagate. Only getProductSearchByTyping parses its result: it hands the text to
 * convertSearchResults, which uses the shared Gson instance to build ProductDetailPojo objects.
 */
package com.tallavio.getnowat.webservice;

import android.content.Context;

import com.tallavio.getnowat.model.ProductDetailPojo;
import com.tallavio.getnowat.utility.Utils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SyncServer {

    Context context;
    /*
     * Tag for this class
     */
    private static final String TAG = "SyncServer";
    /**
     * Created once in the constructor and used only by convertSearchResults to turn each "Product"
     * JSON object into a ProductDetailPojo.
     */
    private Gson gson;

    /*
     * Simple date format object for date time conversions
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Keeps the given context and creates the Gson instance; convertSearchResults depends on gson
     * being set here.
     */
    public SyncServer(Context context) {
        this.context = context;
        gson = new Gson();

    }

    /**
     * Sends the coordinates to the first-screen endpoint and returns the body text unparsed. It
     * uses the TimeOut variant of the adapter factory, unlike most methods here.
     */
    public String getFirstScreenData(double latitude, double longitude) throws Exception {
        StringBuilder builder = new StringBuilder();
        try {


            RestAdapter restAdapter = Utils.getRestAdaptorTimeOut("https://shop.example/new_app_apis");
            HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
            Response response = signupInterface.getFirstScreenData(latitude, longitude);
            // readLine drops line terminators, so the returned string is the body with its line
            // breaks removed. This is harmless for valid JSON, where raw line breaks can only be
            // whitespace between tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) builder.append(inputLine);


        } catch (RetrofitError e) {
            // Any RetrofitError, whether from the network, an HTTP error status or conversion, is
            // rethrown as a SocketTimeoutException with no message or cause, so callers see only
            // that type.
            throw new SocketTimeoutException();
        } catch (Exception e) {
            // Other exceptions, such as an IOException from reading the body, reach the caller
            // unchanged.
            throw e;
        }
        return builder.toString();
    }

    /**
     * Posts the map's entries to the second-screen endpoint; how the map is encoded is set by the
     * HomeScreenWebservice declaration. With no try block here, a RetrofitError reaches the caller
     * as it is.
     */
    public String getSecondScreenData(Map<String, String> map) throws Exception, IOException {

        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.getSecondScreenData(map);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();

    }

    /**
     * Fetches one page of products for the given id and store; page and pageSize go to the server
     * unchanged, so the server sets the numbering base of page.
     */
    public String getProductList(String id, String storeId, int page, int pageSize) throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.getProductList(id, storeId, page, pageSize);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();

    }

    /**
     * Sends a coupon code together with the caller's id and token and returns the reply text. The
     * reply is not checked here.
     */
    public String postCouponCode(String id, String token, String couponCode) throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.postCouponCode(id, token, couponCode);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();

    }

    /**
     * Sends the given id and device string to the server. Like getFirstScreenData, it uses the
     * TimeOut adapter factory and maps RetrofitError to SocketTimeoutException.
     */
    public String postGcmIdOnServer(String gmcId, String device) throws Exception {
        StringBuilder builder = new StringBuilder();
        try {

            RestAdapter restAdapter = Utils.getRestAdaptorTimeOut("https://shop.example/new_app_apis");
            HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
            Response response = signupInterface.postGcmIdOnSever(gmcId, device);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        } catch (RetrofitError e) {
            throw new SocketTimeoutException();
        } catch (Exception e) {
            throw e;
        }
        return builder.toString();
    }

    /**
     * Asks the server to generate an OTP for the user id and mobile number; the body text is
     * returned for the caller to parse.
     */
    public String generateOtp(String userId, String mobileNo) throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.generateOtp(userId, mobileNo);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();
    }

    /**
     * Submits an order with the user id, token and a map of order fields, which is passed through
     * untouched. It is one of two methods that use the plain getRestAdaptor factory and still wrap
     * RetrofitError as SocketTimeoutException.
     */
    public String placeOrder(String userId, String token, Map<String, String> productOrderPojos) throws Exception {

        StringBuilder builder = new StringBuilder();
        try {
            RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
            HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
            Response response = signupInterface.placeOrder(userId, token, productOrderPojos);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        } catch (RetrofitError e) {
            throw new SocketTimeoutException();
        } catch (Exception e) {
            throw e;
        }
        return builder.toString();
    }

    /**
     * Takes no arguments; the reply is returned raw for the caller to read.
     */
    public String forceUpdate() throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.forceUpdate();
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();

    }

    /**
     * Passes the user id and token to the orders endpoint and returns the reply text.
     */
    public String getMyOrders(String userId, String token) throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.getMyOrders(userId, token);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();

    }

    /**
     * Fetches one product's detail for a product id and an attribute id.
     */
    public String getProductDetail(String prodId, String attributeId) throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.getProductDetail(prodId, attributeId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();

    }

    /**
     * Sends the whole list of ProductDetailPojo objects in one request and returns the reply text.
     */
    public String getUpdatedProductDetail(List<ProductDetailPojo> lstProductDetailPojos) throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.getUpdatedProductDetail(lstProductDetailPojos);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();
    }

    /**
     * Returns the raw search page; getProductSearchByTyping calls the same endpoint but parses the
     * result.
     */
    public String getProductSearch(int currentPage, int limit, String searchString) throws Exception {
        StringBuilder builder = new StringBuilder();
        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);

        Response response = signupInterface.getProductSearch(currentPage, limit, searchString);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();

    }

    /**
     * Wraps RetrofitError as SocketTimeoutException even though it uses the plain getRestAdaptor
     * factory, as placeOrder does.
     */
    public String getProductDetailSearch(String id) throws Exception {
        StringBuilder builder = new StringBuilder();
        try {
            RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
            HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
            Response response = signupInterface.getProductDetailSearch(id);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        } catch (RetrofitError e) {
            throw new SocketTimeoutException();
        } catch (Exception e) {
            throw e;
        }
        return builder.toString();
    }

    /**
     * Posts a rating for an order; the rating is sent as given, with no range check here.
     */
    public String postFeedback(String orderId, int rating) throws Exception {
        StringBuilder builder = new StringBuilder();

        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);
        Response response = signupInterface.postFeedback(orderId, rating);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        return builder.toString();
    }

    /**
     * Makes the same request as getProductSearch, but the body goes to convertSearchResults. A
     * malformed reply therefore raises a JSONException instead of producing an empty list.
     */
    public List<ProductDetailPojo> getProductSearchByTyping(int currentPage, int limit, String searchString) throws Exception {
        StringBuilder builder = new StringBuilder();
        RestAdapter restAdapter = Utils.getRestAdaptor("https://shop.example/new_app_apis");
        HomeScreenWebservice signupInterface = restAdapter.create(HomeScreenWebservice.class);

        Response response = signupInterface.getProductSearch(currentPage, limit, searchString);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
        String inputLine = "";
        while ((inputLine = reader.readLine()) != null) builder.append(inputLine);
        // limit is both the page size sent to the server and the number of index keys the parser
        // checks. The two must agree for every returned product to be read.
        return convertSearchResults(builder.toString(), limit);

    }

    /*
     * Reads the products stored under the keys "0" .. limit-1 of the "data" object
     */
    private List<ProductDetailPojo> convertSearchResults(String serverResult, int limit) throws JSONException {
        // Stays empty when "type" is not "success", so a server-side failure reply yields an empty
        // list rather than an exception.
        List<ProductDetailPojo> lsProductDetailPojos = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(serverResult);
            // getString throws if "type" is missing, which goes to the catch below. The comparison
            // is exact and case-sensitive.
            if (object.getString("type").equals("success")) {
                // The "data" value is read as a string and parsed again into an object.
                JSONObject dataObject = new JSONObject(object.getString("data"));
                ProductDetailPojo productDetailPojo;
                // Example: with limit 3 and data keys "0", "2" and "5", index 1 is skipped because
                // it is absent and "5" is never reached, giving a list of two products.
                for (int index = 0; index < limit; index++) {
                    if (dataObject.has(String.valueOf(index))) {
                        JSONObject objectTemp = new JSONObject(dataObject.getString(String.valueOf(index)));
                        // Only the nested "Product" object of each entry is mapped; other fields
                        // of the entry are ignored.
                        JSONObject objectproductTemp = new JSONObject(objectTemp.getString("Product"));
                        productDetailPojo = gson.fromJson(objectproductTemp.toString(), ProductDetailPojo.class);
                        lsProductDetailPojos.add(productDetailPojo);
                    }
                }

            }

        } catch (JSONException e) {
            // A malformed answer is the caller's failure, not an empty result.
            e.printStackTrace();
            throw e;
        }
        // The list order follows the numeric keys 0 upward, not the order in which the keys appear
        // in the data object.
        return lsProductDetailPojos;
    }

}
