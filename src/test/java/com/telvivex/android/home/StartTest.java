/*
 * Runs the app from its launcher activity through WelcomeActivity in four start states and checks
 * that each one ends by starting HomeNewActivity and finishing the welcome screen. The cases are a
 * first run with the intro pager, a later run that logs a saved user back in, a later run after an
 * explicit log out that stays a guest, and a saved device account that waits for the network
 * before logging in. Each test sets up saved preferences or network state first and then calls
 * launch and waitForHome in that order.
 */
package com.telvivex.android.home;

import static com.telvivex.TestSupport.shown;
import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ad16888.stat.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.R;
import com.telvivex.android.UserManagerActivity;
import com.telvivex.android.WelcomeActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void reset() {
		// Each test starts logged out with the network flag cleared, so a state left by an earlier
		// test cannot decide which start path is taken.
		Home.loggedOut();
		Utility.netWorkOk = false;
	}

	/** WelcomeActivity as the launcher trampoline starts it. */
	private static WelcomeActivity launch() {
		// Builds the launcher activity and takes the intent it starts, so the welcome screen gets
		// exactly the extras the real launch would give it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
	}

	private static void waitForHome(WelcomeActivity w) {
		ShadowActivity s = shadowOf(w);
		// Polls with peek rather than get so the pending intent is not consumed before the next
		// line reads it; the finishing check makes sure the welcome screen has handed over and not
		// just started something.
		waitFor(() -> s.peekNextStartedActivity() != null && w.isFinishing());
		assertEquals(HomeNewActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void firstRunShowsIntroPagerWhoseLastPageOpensHome() {
		WelcomeActivity w = launch();
		ViewPager pager = (ViewPager) w.findViewById(R.id.first_page);
		// No login count has been saved, so this is a first run and the intro pager with three
		// pages is shown.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Lets the page change settle on the main looper before the enter button on the last page
		// is looked up and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shown(w, R.id.go_in_app).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitForHome(w);
	}

	@Test
	public void laterRunLogsSavedUserInAgainThenOpensHome() {
		Store.User u = Home.newUser();
		// Logging in first yields the User object exactly as the app stores it, so it can be saved
		// back after logging out.
		User saved = Home.loginAs(u);
		Home.loggedOut();
		Context c = RuntimeEnvironment.getApplication();
		TelvivexUserKeeper.keepUserInfo(c, saved);
		// A login count of 1 marks this as a later run, which skips the intro pager and takes the
		// saved-user path.
		AppInfoKeeper.setAppLoginNum(c, 1);

		WelcomeActivity w = launch();
		waitForHome(w);
		assertTrue(Utility.IS_LOGIN);
		assertEquals(u.id, Utility.user.getUserid());
		// Both the id and the password must come from the saved record for the automatic login to
		// count.
		assertEquals(u.password, Utility.user.getPassword());
	}

	@Test
	public void aStartAfterALogOutSkipsTheLoginAndOpensHomeAsAGuest() {
		Context c = RuntimeEnvironment.getApplication();
		Home.loginAs(Home.newUser());
		AppInfoKeeper.setAppLoginNum(c, 1);
		UserManagerActivity accounts = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) accounts.findViewById(R.id.homeShareList)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The position after all header rows and all wrapped rows is the first footer row, which
		// holds the log-out button.
		rows.getView(rows.getHeadersCount() + rows.getWrappedAdapter().getCount(), null, list)
				.findViewById(R.id.me_action_lay3).performClick(); // 退出登录
		assertFalse(Utility.IS_LOGIN);

		WelcomeActivity w = launch();
		waitForHome(w);
		assertFalse(Utility.IS_LOGIN);
		// A guest start leaves a user with id 0 rather than the account that was logged out.
		assertEquals(0, Utility.user.getUserid());
	}

	@Test
	public void deviceAccountLogsInThroughThirdUserLoginOnceTheNetworkIsUp() {
		Context c = RuntimeEnvironment.getApplication();
		User device = new User(0);
		device.setUserKind(UserKindEnum.clientId.getKindStr());
		device.setUsername("4242");
		// A client-id account with a username but an empty nickname is saved as a device account
		// to be logged in on start.
		device.setNickname("");
		TelvivexUserKeeper.keepUserInfo(c, device);
		AppInfoKeeper.setAppLoginNum(c, 1);
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored later and let the waiting welcome
		// screen go on.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		WelcomeActivity w = launch();
		// With no active network the welcome screen stays on its network-check message instead of
		// logging in.
		assertTrue(Home.shows(w, "网络检测中..."));
		shadowOf(cm).setActiveNetworkInfo(up);
		waitForHome(w);
		assertTrue(Utility.IS_LOGIN);
		// The account created on the server is looked up by the id the app received, and its
		// third-party type and username must match the saved device account.
		Store.User u = StubServers.store().user(Utility.user.getUserid());
		assertEquals("clientid", u.snsType);
		assertEquals("4242", u.snsUsername);
	}
}
