// Stand-in for ShareSDK (a sign-in/share service, not served): hands out one Platform per name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context, String appKey) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = SinaWeibo.NAME.equals(name) ? new SinaWeibo(context) : QZone.NAME.equals(name) ? new QZone(context) : null;
			platforms.put(name, p);
		}
		return p;
	}
}
