/*
 * Tests UserManagerActivity, the screen listing saved accounts. It switches accounts, deletes the
 * active one, edits the profile and logs out. The account rows sit between the pull-to-refresh
 * header and the footer action rows, and positionOf and footer turn the adapter's parts into list
 * positions. Outcomes are read from Utility, TelvivexUserKeeper, UserListKeeper and the stub
 * store.
 */
package com.telvivex.android;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.sdk.UserEditActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserManagerActivityTest {

	@Test
	public void switchThenDeleteActiveAccountThenLogOut() {
		// Both accounts are saved in the list; a is logged in last, so it is the active one when
		// the screen opens.
		Store.User a = Accounts.newUser("secret1"), b = Accounts.newUser("secret2");
		UserListKeeper.addUser(RuntimeEnvironment.getApplication(), Accounts.loginAs(b));
		UserListKeeper.addUser(RuntimeEnvironment.getApplication(), Accounts.loginAs(a));
		UserManagerActivity screen = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.homeShareList)).getRefreshableView();

		// Tapping b's row switches to b, which happens asynchronously.
		list.performItemClick(null, positionOf(list, b.id), 0);
		waitFor(() -> Utility.user.getUserid() == b.id);
		assertTrue(Utility.IS_LOGIN);

		// After this button is tapped, tapping a row removes that account; b is active, so
		// removing it logs the app out.
		screen.findViewById(R.id.logig_right_text).performClick();
		list.performItemClick(null, positionOf(list, b.id), 0);
		assertFalse(Utility.IS_LOGIN);
		// Only a is left in the saved list.
		assertEquals(1, UserListKeeper.getUserList(screen).size());
		assertEquals(a.id, UserListKeeper.getUserList(screen).get(0).getUserid());

		// The logout check below needs a live login that is also saved in preferences, so both are
		// restored first.
		Accounts.loginAs(a);
		TelvivexUserKeeper.keepUserInfo(screen, Utility.user);
		// The third footer row logs out, clears the saved login and closes the screen.
		footer(screen).findViewById(R.id.me_action_lay3).performClick();
		assertFalse(Utility.IS_LOGIN);
		assertFalse(TelvivexUserKeeper.isLogin(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editProfileFromAccountScreen() {
		Store.User u = Accounts.newUser("secret1");
		Accounts.loginAs(u);
		UserManagerActivity screen = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		// The second footer row opens the profile editor.
		footer(screen).findViewById(R.id.me_action_lay2).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserEditActivity.class.getName(), intent.getComponent().getClassName());
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, intent).setup().get();
		Accounts.type(edit, R.id.nick_name, "新昵称");
		edit.findViewById(R.id.nav_right_btn).performClick();
		waitFor(edit::isFinishing);
		// The new nickname reaches both the stub store and the in-app user.
		assertEquals("新昵称", u.nick);
		assertEquals("新昵称", Utility.user.getNickname());
	}

	/** The action rows under the accounts. */
	private static View footer(UserManagerActivity screen) {
		// Renders the first footer view: its position comes right after all headers and all
		// account rows.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.homeShareList)).getRefreshableView();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		return adapter.getView(adapter.getHeadersCount() + adapter.getWrappedAdapter().getCount(), null, list);
	}

	/** List position of a shown account (after the pull-to-refresh header). */
	private static int positionOf(ListView list, int userId) {
		// Searches the wrapped adapter for the id and then adds the header count to get a position
		// the list can click; if the account is missing, the test fails with an AssertionError.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			if (((User) adapter.getWrappedAdapter().getItem(i)).getUserid() == userId) {
				return adapter.getHeadersCount() + i;
			}
		}
		throw new AssertionError("account not shown: " + userId);
	}
}
