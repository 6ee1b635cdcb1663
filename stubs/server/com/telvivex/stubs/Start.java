package com.telvivex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's start command (not a test): starts the stub servers, launches the manifest's LAUNCHER activity
 * (or -Dactivity=class) under Robolectric, follows the activities it starts, prints the screen's activity and
 * visible texts and writes target/screen.png. Run: mvn -q test -Dtest=Start [-Dactivity=...] [-Dlogin=name:password|out]
 * (-Dlogin: a later run with that user saved, as a login on an earlier run leaves it; the user is made on the server
 * if it has none; -Dlogin=out: a later run after a log-out). The phone gets a device id (-DdeviceId=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServers.start();
		// The phone's part: a phone has a device id, which the app reports at start and names its automatic account from.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(System.getProperty("deviceId", "860000000000001"));
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			saveLogin(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
		} else if (login.equals("out")) {
			// a later run after the user logged out (退出登录 leaves no saved login; the login count stays above 0)
			AppInfoKeeper.setAppLoginNum(RuntimeEnvironment.getApplication(), 1);
		}
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		}
		Activity activity = null;
		for (int hop = 0; intent != null && hop < 5; hop++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("started " + cls.getName());
			settle();
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				settle();
				settle();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("activity: " + activity.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
		System.out.println("start report on the server: " + StubServers.store().lastStartReport);
	}

	private static void saveLogin(String username, String password) {
		Store.User u = StubServers.store().userByName(username);
		if (u == null) {
			u = StubServers.store().addUser(username, password, username);
		}
		User user = ApiData.getInstance().doParseUser(ApiServer.ok(UserApi.userJson(StubServers.store(), u)));
		user.setUserKind(UserKindEnum.xiuchang.getKindStr());
		user.setUsername(username);
		user.setPassword(password);
		TelvivexUserKeeper.keepUserInfo(RuntimeEnvironment.getApplication(), user);
		AppInfoKeeper.setAppLoginNum(RuntimeEnvironment.getApplication(), 1);
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
