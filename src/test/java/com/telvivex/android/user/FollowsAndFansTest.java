/*
 * Checks the follow and fan lists under Robolectric: UserAttentionActivity for a user's follows,
 * UserFansActivity for a host's fans, and AttentionBaseActivity with nothing to list. Tests set
 * follows straight in the stub store, log a user in, build the activity with the user id as a
 * string extra and wait for rows to load. rows counts list items without header and footer views,
 * and started waits for the next activity a screen starts. The second page is asked for by calling
 * the list's scroll callbacks as a scroll to the end would.
 */
package com.telvivex.android.user;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.android.UserAttentionActivity;
import com.telvivex.android.UserDetailActivity;
import com.telvivex.android.UserFansActivity;
import com.telvivex.sdk.AttentionBaseActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FollowsAndFansTest {

	static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.followList);
	}

	/** Rows of the list (the pull-to-refresh header not counted). */
	static int rows(Activity a) {
		ListView lv = list(a).getRefreshableView();
		// The pull-to-refresh header sits at position 0, so item positions of rows start at 1.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static Intent started(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off Robolectric's queue, so the first non-null
		// one is kept here rather than fetched again.
		waitFor(() -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void followsArePagedAndOpenTheHostsRoom() {
		Store.User me = UserPages.newUser();
		RoomApi.Room room = UserPages.newHost();
		// 21 follows, the host's first: the first page shows 20 and the second page the last one.
		me.follows.add(room.mngerid);
		for (int i = 0; i < 20; i++) {
			me.follows.add(UserPages.newUser().id);
		}
		UserPages.loginAs(me);
		UserAttentionActivity a = Robolectric.buildActivity(UserAttentionActivity.class,
				new Intent().putExtra("userId", String.valueOf(me.id))).setup().get();
		waitFor(() -> rows(a) == 20);

		ListView lv = list(a).getRefreshableView();
		// Reports every item visible, then an idle scroll state, which the list takes as reaching
		// the end and uses to load the next page.
		list(a).onScroll(lv, 0, lv.getCount(), lv.getCount());
		list(a).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(a) == 21);

		// Position 1 is the first row after the header, expected to be the host followed first,
		// whose room must open.
		lv.performItemClick(null, 1, 0);
		Intent open = started(a);
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(room.id, ((Room) open.getSerializableExtra("room")).getRoomid());
	}

	@Test
	public void fansListOpensAFansCard() {
		RoomApi.Room room = UserPages.newHost();
		Store.User f1 = UserPages.newUser(), f2 = UserPages.newUser();
		f1.follows.add(room.mngerid);
		f2.follows.add(room.mngerid);
		UserPages.loginAs(f1);
		UserFansActivity a = Robolectric.buildActivity(UserFansActivity.class,
				new Intent().putExtra("userId", String.valueOf(room.mngerid))).setup().get();
		waitFor(() -> rows(a) == 2);
		// The title reads as fans of another user, since the viewer is f1 and the list is the
		// host's.
		assertEquals("TA的粉丝", ((TextView) a.findViewById(R.id.home_tag_title)).getText().toString());

		// Position 2 skips the header and f1's row, landing on f2, whose card must open.
		list(a).getRefreshableView().performItemClick(null, 2, 0);
		Intent card = started(a);
		assertEquals(UserDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(f2.id, ((User) card.getSerializableExtra("userDetail")).getUserid());
	}

	@Test
	public void anEmptyFirstPageShowsNoRows() {
		UserPages.loginAs(UserPages.newUser());
		AttentionBaseActivity a = Robolectric.buildActivity(AttentionBaseActivity.class).setup().get();
		// The loading view goes away once the empty first page has been handled.
		waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals(0, rows(a));
		assertEquals("我的关注", ((TextView) a.findViewById(R.id.home_tag_title)).getText().toString());
	}
}
