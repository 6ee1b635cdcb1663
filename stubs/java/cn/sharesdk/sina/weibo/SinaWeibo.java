// Stand-in for ShareSDK's Sina Weibo platform (a sign-in/share service, not served): user info under the keys id and screen_name.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	public String getName() {
		return NAME;
	}

	protected HashMap<String, Object> userInfo(String id, String nickName) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", id);
		res.put("screen_name", nickName);
		return res;
	}
}
