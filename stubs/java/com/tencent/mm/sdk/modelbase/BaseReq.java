// Stand-in for the old WeChat SDK request (sign-in/pay service, not served).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
