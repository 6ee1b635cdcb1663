// Stand-in for ShareSDK's QZone platform (a sign-in/share service, not served): user info under the key nickname.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	public String getName() {
		return NAME;
	}

	protected HashMap<String, Object> userInfo(String id, String nickName) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", nickName);
		return res;
	}
}
