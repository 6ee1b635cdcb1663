// Stand-in for the old WeChat SDK (sign-in/pay service, not served): sign-in answers with a code derived from this device/app; pay answers unpaid (ERR_COMM) unless a test set another code. Answers go to the last handler given to handleIntent, on the main thread.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static int testPayErrCode = BaseResp.ErrCode.ERR_COMM;

	public static void testSetPayErrCode(int errCode) {
		testPayErrCode = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			public boolean registerApp(String id) {
				return true;
			}

			// Only keeps the handler and returns false; WeChat's SDK reads the intent and calls
			// that handler.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
				handler = h;
				return false;
			}

			public boolean sendReq(final BaseReq req) {
				final BaseResp resp;
				if (req instanceof SendAuth.Req) {
					SendAuth.Resp auth = new SendAuth.Resp();
					String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					auth.code = "wx" + Integer.toHexString((context.getPackageName() + device).hashCode());
					resp = auth;
				} else {
					resp = new BaseResp() {
						public int getType() {
							return req.getType();
						}
					};
					resp.errCode = testPayErrCode;
				}
				final IWXAPIEventHandler h = handler;
				if (h != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							h.onResp(resp);
						}
					});
				}
				return true;
			}
		};
	}
}
