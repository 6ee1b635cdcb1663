package com.telvivex.sdk.data;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvivex.sdk.util.Utility;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 接口回调基类: 成功时不做处理, 失败时关闭进度框
 */
public class ApiHandler extends AsyncHttpResponseHandler {

	// loopj posts the reply to a handler it holds only weakly: keep each handler until its reply is handled
	private static final Set<ApiHandler> WAITING = Collections.synchronizedSet(new HashSet<ApiHandler>());

	/**
	 * Each reply message passes here, so the handler is held before loopj posts it. Because
	 * WAITING is a set, repeated adds keep one entry.
	 */
	@Override
	protected void sendMessage(Message msg) {
		WAITING.add(this);
		super.sendMessage(msg);
	}

	@Override
	public void onFinish() {
		// The strong reference is dropped only here, after the reply has been handled.
		WAITING.remove(this);
	}

	@Override
	public void onSuccess(String response) {
	}

	/**
	 * Only failures close the progress dialog; onSuccess leaves that to subclasses.
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		Utility.closeProgressDialog();
	}
}
