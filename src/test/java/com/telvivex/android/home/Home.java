package com.telvivex.android.home;

import com.telvivex.TestSupport;
import static com.telvivex.TestSupport.find;
import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.telvivex.android.HomeNewActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** Test fixture for the home screen: stub-server accounts, the logged-in state, finding shown views by text. */
class Home {

	static Store.User newUser() {
		StubServers.start();
		Store s = StubServers.store();
		// The count is read before the add, so the name and the nick share a number, as in "home2"
		// and "nick2".
		return s.addUser("home" + s.users().size(), "pw", "nick" + s.users().size());
	}

	/** The app's state (and saved login) as a login by name and password leaves it. */
	static User loginAs(Store.User u) {
		return TestSupport.loginAs(u);
	}

	static void loggedOut() {
		StubServers.start();
		// A user with id 0 and a cleared flag stand for no session.
		Utility.user = new User(0);
		Utility.IS_LOGIN = false;
	}

	/** Started in touch mode, as on a phone: no keyboard selection that a list keeps in view (scrolling its banner away). */
	static HomeNewActivity start(Intent intent) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Robolectric.buildActivity(HomeNewActivity.class, intent).setup().get();
	}

	/** The next screen the activity starts (waits for it). */
	static Intent started(Activity a) {
		// Peeks without consuming and then takes the intent, so the next call waits for the
		// following start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static String startedClass(Activity a) {
		return started(a).getComponent().getClassName();
	}

	/** Clicks the view or its nearest clickable parent; an adapter-view row is clicked as an item. */
	static void click(View v) {
		// Rows of an adapter view are often not clickable themselves, so the walk stops at the row
		// and clicks it as an item.
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.isClickable()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		// Runs what the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulling the list down and letting go. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10 and moves to 450 in 20 ms steps, a 440-pixel drag, then
		// lifts at 200 ms.
		int[] ys = { 10, 40, 150, 300, 450 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	/** The shown view with this text under root. */
	static View text(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			// fail throws, so null is never returned.
			fail("not shown: " + text);
		}
		return v;
	}

	/** The shown view whose text is the given one (fails when there is none). */
	static View text(Activity a, String text) {
		return text(a.getWindow().getDecorView(), text);
	}

	/**
	 * Unlike text, these report absence instead of failing.
	 */
	static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	static boolean shows(Activity a, int id) {
		return find(a.getWindow().getDecorView(), id) != null;
	}

	static boolean shows(View root, String text) {
		return find(root, text) != null;
	}
}
