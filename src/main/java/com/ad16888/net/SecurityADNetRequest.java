/*
 * A request that is always sent as POST and forwards its results to an optional CallBack, wrapping
 * each response in a SecurityADNetResponse. Without a callback, errors are logged and responses
 * are ignored.
 */
package com.ad16888.net;

import com.ad16888.util.Logger;

import org.apache.http.HttpResponse;

/**
 * Security ADNetRequest
 * <Ul> POST Method
 * 
 */
public class SecurityADNetRequest extends ADNetRequest {

	public static interface CallBack {

		public void onResponse(ADNetRequest request,
				ADNetResponse response);

		public void onErr(Exception ex);

	}

	private CallBack _callback;

	public SecurityADNetRequest(String url, String post_data, CallBack back) {
		// getBytes() encodes the string with the platform default charset.
		super(url, Method.POST, post_data == null ? null : post_data.getBytes());
		_callback = back;
	}

	public SecurityADNetRequest(String url, byte[] post_data,
			CallBack back) {
		super(url, Method.POST, post_data);
		_callback = back;
	}

	@Override
	public void onError(Exception throwable) {
		if (_callback != null) {
			_callback.onErr(throwable);
		} else {
			Logger.e("excute security ad request error", throwable);
		}
	}


	@Override
	public void onResponse(HttpResponse response) {
		if (_callback != null) {
			// The response wraps the live HttpResponse. The sender consumes its entity once this
			// call returns, so the callback must read the content before returning.
			_callback.onResponse(this, new SecurityADNetResponse(response, this));
		}
	}
}
