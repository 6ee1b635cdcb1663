/*
 * Shared by the rest tests: login puts a new stub-server user into the app's global user and login
 * flag, and started waits for and takes the next activity an activity has started.
 */
package com.telvivex.android.rest;

import static com.telvivex.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

/** Test fixture: a logged-in stub-server user and the next screen an activity starts. */
class Rest {

	static Store.User login() {
		StubServers.start();
		Store s = StubServers.store();
		// The user count keeps both the username and the nickname unique in a shared store.
		Store.User u = s.addUser("rest" + s.users().size(), "pw", "nick" + s.users().size());
		User user = ApiData.getInstance().doParseUser(ApiServer.ok(UserApi.userJson(s, u)));
		// The kind is set after parsing, overriding any kind the JSON gave.
		user.setUserKind(UserKindEnum.xiuchang.getKindStr());
		Utility.user = user;
		Utility.IS_LOGIN = true;
		return u;
	}

	static Intent started(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Taking the intent removes it, so repeated calls return starts in order.
		return shadowOf(a).getNextStartedActivity();
	}
}
