/*
 * Drives LoginActivity under Robolectric against the stub servers. It logs in first with a wrong
 * password and then with the stored one, and it logs in through the two third-party entries. Each
 * check waits for a toast or for the activity to finish, and then reads the global Utility state
 * and the saved preferences.
 */
package com.telvivex.android;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void wrongPasswordShowsServerMessageThenStoredUserLogsIn() {
		Store.User u = Accounts.newUser("secret1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Accounts.type(a, R.id.userName, u.username);
		Accounts.type(a, R.id.password, "wrong1");
		a.findViewById(R.id.login_btn).performClick();
		// The wrong password only shows this toast; the screen stays open for a retry.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		Accounts.type(a, R.id.password, "secret1");
		a.findViewById(R.id.login_btn).performClick();
		// Finishing the activity is the sign that the login succeeded.
		waitFor(a::isFinishing);
		assertTrue(Utility.IS_LOGIN);
		assertEquals(u.id, Utility.user.getUserid());
		// The login is also saved to preferences and placed at the head of the stored account
		// list.
		assertEquals(u.id, TelvivexUserKeeper.readUserId(a));
		assertEquals(u.id, UserListKeeper.getUserList(a).get(0).getUserid());
	}

	@Test
	public void qqAndWeiboLoginThroughThirdUserLogin() {
		// The stub store assigns the new third-party account, so the test looks it up afterwards
		// by the id the app ended up with.
		StubServers.start();
		for (String kind : new String[] {"qq", "sina"}) {
			LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			ListView sns = (ListView) a.findViewById(R.id.cornerListView1);
			// Row 0 of the list is QQ and row 1 is Weibo ("sina"); tapping a row runs the whole
			// third-party login with no typed input.
			sns.performItemClick(null, kind.equals("qq") ? 0 : 1, 0);
			waitFor(a::isFinishing);
			assertEquals(kind, Utility.user.getUserKind());
			Store.User u = StubServers.store().user(Utility.user.getUserid());
			assertEquals(kind, u.snsType);
			assertEquals(u.snsUsername, Utility.user.getUsername());
		}
	}
}
