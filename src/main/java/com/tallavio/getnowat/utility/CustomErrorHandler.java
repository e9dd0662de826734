/*
 * Retrofit error hook that logs an error line when a failed call carries an HTTP 500 or 404
 * response. In every case it returns the original RetrofitError, so callers receive it unchanged.
 */
package com.tallavio.getnowat.utility;

import android.util.Log;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomErrorHandler implements ErrorHandler{
	private static final String TAG = "CustomErrorHandler";
	@Override
	public Throwable handleError(RetrofitError cause) {
		Response response = cause.getResponse();
	    if(response != null && response.getStatus() == 500){
	    	Log.e(TAG,"505 Returned");
	    }else if(response != null && response.getStatus() == 404){
	    	Log.e(TAG,"404 Returned");
	    }
	    // Unhandled exceptions we will propagate
	    return cause;
	}

}
