/*
 * An API callback that keeps the view which started the request and passes that view to the
 * two-argument onSuccess when the call succeeds.
 */
package com.telvivex.sdk.data;

import android.view.View;

/**
 * 带有触发视图的接口回调: 成功时把视图一并交给 onSuccess(String, View)
 */
public class ApiViewHandler extends ApiHandler {

	private View view;

	public ApiViewHandler(View view) {
		this.view = view;
	}

	@Override
	public void onSuccess(String response) {
		onSuccess(response, view);
	}

	public void onSuccess(String response, View view) {
	}
}
