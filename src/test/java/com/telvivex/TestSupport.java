package com.telvivex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Idles the main looper (where loopj delivers replies) until a condition holds; logs a stored user in. */
public class TestSupport {

	/** The app's state (and saved login) as a login by name and password leaves it. */
	public static User loginAs(Store.User u) {
		User user = ApiData.getInstance().doParseUser(ApiServer.ok(UserApi.userJson(StubServers.store(), u)));
		user.setUserKind(UserKindEnum.xiuchang.getKindStr());
		user.setUsername(u.username);
		user.setPassword(u.password);
		// Saved login and in-memory state are both set, as a real login leaves them.
		TelvivexUserKeeper.keepUserInfo(RuntimeEnvironment.getApplication(), user);
		Utility.user = user;
		Utility.IS_LOGIN = true;
		Utility.amount = user.getAmount();
		return user;
	}

	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs pending main-looper work before each check, so replies posted there are
			// delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Gives background threads time between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met in time");
	}

	/** The shown view with this id (among several with the same id). */
	public static View shown(Activity a, int id) {
		View v = find(a.getWindow().getDecorView(), id);
		if (v == null) {
			fail("no shown view " + a.getResources().getResourceEntryName(id));
		}
		return v;
	}

	/** The first shown view under v with this id or this text, or null. */
	public static View find(View v, Object textOrId) {
		// A hidden view ends the search of its whole subtree, so among views sharing an id, only a
		// shown one can match.
		if (!v.isShown()) {
			return null;
		}
		// An int id arrives boxed as Integer and matches getId(). A String matches a TextView's
		// text exactly. Other types never match.
		if (textOrId.equals(v.getId()) || v instanceof TextView && textOrId.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Depth-first in child order; the first match wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), textOrId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
