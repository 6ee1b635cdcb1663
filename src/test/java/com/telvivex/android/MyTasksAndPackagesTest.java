/*
 * Two screens that load from the stub servers after a login. The task list must show the server's
 * two tasks. For the package grid, the test first fills Utility.packageBoList through the same API
 * call that fills it in the app, then opens the screen and uses the only package, and checks the
 * toast and the packages the store holds afterwards.
 */
package com.telvivex.android;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTasksAndPackagesTest {

	@Test
	public void myTasksListsTheServersTasks() {
		Accounts.loginAs(Accounts.newUser("secret1"));
		TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
		// The list is checked only after the loading view is gone, which means the server reply
		// has been applied.
		waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.followList)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter with a header, so counts and rows are read
		// from the wrapped adapter.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(2, adapter.getWrappedAdapter().getCount());
		View first = adapter.getWrappedAdapter().getView(0, null, list);
		assertEquals("每日登录", ((TextView) first.findViewById(R.id.task_name)).getText().toString());
	}

	@Test
	public void usingAGiftBoxOpensItIntoTheGrid() {
		Store.User u = Accounts.newUser("secret1");
		Accounts.loginAs(u);
		// The new user gets exactly one package in the stub store, so the fetched list should have
		// size 1.
		StubServers.store().givePackage(u.id, 4, 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(u.id));
		// Clearing first means the wait below cannot pass on a list left over from an earlier
		// test.
		Utility.packageBoList = Collections.emptyList();
		ApiClient.getInstance().doPackageGetAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.packageBoList = ApiData.getInstance().doParsePackageBoList(response);
			}
		}, params);
		// The fetch is asynchronous; the screen is built only once its list is in place.
		waitFor(() -> Utility.packageBoList.size() == 1);

		MyPackagesActivity a = Robolectric.buildActivity(MyPackagesActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.packageGridView);
		grid.performItemClick(null, 0, 0);
		// Using the package changes the contents, so the grid goes from one entry to two.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("包裹使用成功!", ShadowToast.getTextOfLatestToast());
		// The store's package map for the user shows the server-side result of the use.
		assertEquals(Map.of(1, 5, 2, 1), u.packages);
	}
}
