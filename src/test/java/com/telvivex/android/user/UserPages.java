package com.telvivex.android.user;

import com.telvivex.TestSupport;
import static com.telvivex.TestSupport.waitFor;

import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import java.util.HashMap;
import java.util.Map;

/** Test fixture: stub-server users and hosts, the app logged in as one, and a user's card as the app fetches it. */
class UserPages {

	static Store store() {
		// Every fixture call goes through here, so the stub servers are up before the first store
		// access, whichever test runs first.
		StubServers.start();
		return StubServers.store();
	}

	static Store.User newUser() {
		Store s = store();
		// Names get the current user count as suffix, which keeps them distinct while users are
		// only ever added.
		return s.addUser("page" + s.users().size(), "pw", "nick" + s.users().size());
	}

	/** A new user who manages a new room. */
	static RoomApi.Room newHost() {
		// The count is read after newUser has added the host, so the room suffix follows the
		// user's.
		return RoomApi.addRoom(newUser(), "room" + store().users().size());
	}

	static User loginAs(Store.User u) {
		return TestSupport.loginAs(u);
	}

	/** /user/usercardInfo as the list screens call it before opening UserDetailActivity. */
	static User card(int userId) {
		final User[] card = new User[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(userId));
		// Reads the logged-in user, so call loginAs first.
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
			@Override
			public void onSuccess(String content) {
				card[0] = ApiData.getInstance().doGetUserDetailAction(content);
			}
		}, params);
		waitFor(() -> card[0] != null);
		return card[0];
	}
}
