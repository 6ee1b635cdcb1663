package com.telvivex.sdk.data;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvivex.sdk.util.Utility;

/**
 * 接口回调基类: 成功时不做处理, 失败时关闭进度框
 */
public class ApiHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(String response) {
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Utility.closeProgressDialog();
	}
}
