/*
 * Drives the share tab of HomeNewActivity under Robolectric with shares put in the stub store.
 * openFeed builds the home screen, presses the second tab and takes the shown pull-to-refresh list
 * and its inner ListView. One test walks the feed newest first, ten rows a page, to its end,
 * checks that the paging footer hides when nothing is left, and that tapping a row's host area
 * starts ShareDetailActivity with that row's share. The other sets ShareApi.down to check that a
 * failed refresh and a failed next page leave the loaded rows, and that once it is cleared the
 * same page is asked for again.
 */
package com.telvivex.android.share;

import static com.telvivex.TestSupport.shown;
import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.R;
import com.telvivex.android.ShareDetailActivity;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.stubs.ShareApi;
import com.telvivex.stubs.Store;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share tab of the home screen (HomeShare2Fragment): the feed, its pages and its failures. */
@RunWith(RobolectricTestRunner.class)
public class ShareFeedTest {

	private HomeNewActivity home;
	private PullToRefreshListView feed;
	private ListView list;

	private void openFeed() {
		home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
		home.findViewById(R.id.tab_btn2).performClick();
		// Runs the tab switch's posted work before the share list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		feed = (PullToRefreshListView) shown(home, R.id.homeShareList);
		list = feed.getRefreshableView();
	}

	/** The feed's paging footer (the pull-to-refresh list adds its own after it). */
	private View footer() {
		// The wrapped adapter's last item is the pull-to-refresh list's own footer, so the paging
		// footer is the one before it.
		return list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
	}

	private String title(int i) {
		return ((TextView) Shares.row(list, i).findViewById(R.id.id_text)).getText().toString();
	}

	@Test
	public void feedShowsNewestTenThenNextPagesAndTapOpensDetail() {
		Store.User host = Shares.newUser();
		ShareApi.Share last = null;
		for (int i = 0; i < 12; i++) {
			last = ShareApi.addShare(host, "feed" + i, "");
		}
		Shares.loginAs(Shares.newUser());
		openFeed();
		waitFor(() -> Shares.adapter(list).getCount() == 10);
		// Shares feed0 to feed11 were added in order; the first page of ten runs from feed11 down
		// to feed2.
		assertEquals("feed11", title(0));
		assertEquals("feed2", title(9));

		// The newest share's id is used as the number of shares the whole feed holds.
		int total = last.id;
		// Each pass scrolls to the footer and waits for more rows; a pass that adds none makes
		// waitFor fail instead of looping on.
		while (Shares.adapter(list).getCount() < total) {
			int before = Shares.adapter(list).getCount();
			Shares.scrollToEnd(list);
			waitFor(() -> Shares.adapter(list).getCount() > before);
		}
		// feed1 right after feed2 shows the second page continues where the first stopped.
		assertEquals("feed1", title(10));
		Shares.scrollToEnd(list);
		// One scroll past the last page hides the footer; a further scroll must keep it hidden and
		// load no rows.
		waitFor(() -> footer().getVisibility() == View.GONE);
		Shares.scrollToEnd(list);
		assertEquals(View.GONE, footer().getVisibility());
		assertEquals(total, Shares.adapter(list).getCount());

		// Row 0 is the newest share, so the started detail must carry last.
		Shares.row(list, 0).findViewById(R.id.host_info).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(last.id, ((ShareBo) started.getSerializableExtra("shareBo")).getId());
	}

	@Test
	public void failedLoadsKeepTheListAndAFailedPageIsAskedForAgain() {
		Store.User host = Shares.newUser();
		for (int i = 0; i < 12; i++) {
			ShareApi.addShare(host, "fail" + i, "");
		}
		Shares.loginAs(Shares.newUser());
		openFeed();
		waitFor(() -> Shares.adapter(list).getCount() == 10);

		ShareApi.down = true;
		Shares.pullDown(feed);
		// With the API down, the pull still starts a refresh, which must end without clearing the
		// ten rows.
		assertTrue(feed.isRefreshing());
		waitFor(() -> !feed.isRefreshing());
		assertEquals(10, Shares.adapter(list).getCount());
		Shares.scrollToEnd(list);
		waitFor(() -> footer().getVisibility() == View.GONE);
		ShareApi.down = false;

		// Scrolls back up and lets the list settle so the next scroll to the end is a new request
		// for the page that failed.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Shares.scrollToEnd(list);
		waitFor(() -> Shares.adapter(list).getCount() > 10);
		// fail1 at row 10 is the first share of page two, so the failed page was asked for again
		// and not skipped.
		assertEquals("fail1", title(10));
	}
}
