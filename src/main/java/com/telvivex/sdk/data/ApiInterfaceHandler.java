/*
 * Receives an asynchronous HTTP response and passes a successful string body, with the adapter
 * given at construction, to the two-argument onSuccess hook. On failure it closes the progress
 * dialog.
 */
package com.telvivex.sdk.data;

import com.telvivex.sdk.adapter.HomeShareViewAdapter;
import com.telvivex.sdk.util.Utility;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ApiInterfaceHandler extends AsyncHttpResponseHandler {

	private HomeShareViewAdapter adapter;

	public ApiInterfaceHandler(HomeShareViewAdapter adapter) {
		this.adapter = adapter;
	}
	
	public ApiInterfaceHandler() {
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String response) {
		// With the no-argument constructor the adapter stays null, so a successful response is
		// dropped without reaching the hook.
		if (adapter != null) {
			onSuccess(response, adapter);
		}
	}

	public void onSuccess(String response, HomeShareViewAdapter adapter) {

	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		Utility.closeProgressDialog();
	}

}
