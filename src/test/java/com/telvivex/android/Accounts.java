package com.telvivex.android;

import com.telvivex.TestSupport;
import android.app.Activity;
import android.widget.TextView;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

/** Test fixture: stub-server accounts and the app's logged-in state for one of them. */
class Accounts {

	/**
	 * Both suffixes read the size before the add, so the name and the nick share a number: with
	 * three users stored, "user3" and "nick3".
	 */
	static Store.User newUser(String password) {
		StubServers.start();
		Store s = StubServers.store();
		return s.addUser("user" + s.users().size(), password, "nick" + s.users().size());
	}

	/** Leaves the app logged in as u, the way LoginActivity does. */
	static User loginAs(Store.User u) {
		return TestSupport.loginAs(u);
	}

	/**
	 * Throws ClassCastException when the view under this id is not a TextView.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
