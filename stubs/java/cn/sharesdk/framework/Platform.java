// Stand-in for ShareSDK's Platform (a sign-in/share service, not served): showUser signs in with an account derived from the platform name and this device/app and reports it to the listener on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final Context context;
	private PlatformActionListener listener;
	private PlatformDb db;

	protected Platform(Context context) {
		this.context = context.getApplicationContext();
	}

	public abstract String getName();

	protected abstract HashMap<String, Object> userInfo(String id, String nickName);

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; in ShareSDK, true stops sign-in from going through the installed client app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String id = Integer.toHexString((getName() + context.getPackageName() + device).hashCode());
		db = new PlatformDb(id, getName() + "-" + id);
		final HashMap<String, Object> res = userInfo(id, db.getUserName());
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			});
		}
	}

	public void removeAccount() {
		db = null;
	}
}
