/*
 * Checks the rank screens against gifts recorded in the stub store. row reads the name and amount
 * shown at a position of the pager's current page, or "" past its last row, so tests can wait for
 * exact text and check that a row is absent. RankActivity's title opens a popup whose entries
 * switch between kinds of ranking, and pick presses one by id in the latest popup.
 * RankFansPagerActivity ranks a room's fans by what each spent there within the period of each
 * tab.
 */
package com.telvivex.android.user;

import static com.telvivex.TestSupport.waitFor;
import static com.telvivex.android.user.FollowsAndFansTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.R;
import com.telvivex.android.RankActivity;
import com.telvivex.android.RankFansPagerActivity;
import com.telvivex.android.UserDetailActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RanksTest {

	/** Name and amount of a row of the shown rank page (the pager's current tab). */
	static String row(Activity a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// instantiateItem at the current position is used to reach that page's fragment so its
		// list can be searched.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		ListView list = (ListView) page.getView().findViewById(R.id.rankList);
		// Positions past the last row give "", which tests compare against to show a row is
		// missing.
		if (list.getAdapter().getCount() <= position) {
			return "";
		}
		android.view.View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.consumption)).getText();
	}

	static void pick(int kind) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(kind).performClick();
	}

	@Test
	public void rankListsOfStarsRichAndGiftStars() {
		RoomApi.Room room = UserPages.newHost();
		Store.User fan = UserPages.newUser(), host = UserPages.store().user(room.mngerid);
		// One gift of 900000000 from fan: the star and gift-star kinds must show it as the host's
		// amount, the rich kind as the fan's.
		room.give(fan.id, 900000000, System.currentTimeMillis());
		UserPages.loginAs(fan);
		RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
		waitFor(() -> row(a, 0).equals(host.nick + " 900000000"));

		a.findViewById(R.id.home_tag_title).performClick();
		pick(R.id.rank_kind2);
		assertEquals("富豪榜", ((TextView) a.findViewById(R.id.home_tag_title)).getText().toString());
		// Switching to rank_kind2 retitles the screen and lists the giver rather than the
		// receiver.
		waitFor(() -> row(a, 0).equals(fan.nick + " 900000000"));

		a.findViewById(R.id.home_tag_title).performClick();
		pick(R.id.rank_kind3);
		waitFor(() -> row(a, 0).equals(host.nick + " 900000000"));

		((ListView) a.findViewById(R.id.rankList)).performItemClick(null, 0, 0);
		Intent card = started(a);
		assertEquals(UserDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(host.id, ((User) card.getSerializableExtra("userDetail")).getUserid());
	}

	@Test
	public void aRoomsFanRankingListsWhatFansSpentThereInEachTabsSpan() {
		RoomApi.Room room = UserPages.newHost();
		Store.User f1 = UserPages.newUser(), f2 = UserPages.newUser();
		// f1 gave 100 forty days ago; f2 gave 200 three days ago and 100 now.
		room.give(f1.id, 100, System.currentTimeMillis() - 40 * RoomApi.DAY);
		room.give(f2.id, 200, System.currentTimeMillis() - 3 * RoomApi.DAY);
		room.give(f2.id, 100, System.currentTimeMillis());
		UserPages.loginAs(f1);
		RankFansPagerActivity a = Robolectric.buildActivity(RankFansPagerActivity.class,
				new Intent().putExtra("roomId", room.id)).setup().get();
		// Tab 0 counts only f2's latest 100, so its span excludes the gift of three days ago and
		// f1's as well.
		waitFor(() -> row(a, 0).equals(f2.nick + " 100"));
		assertEquals("", row(a, 1));

		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1, false);
		// Tab 1 adds up f2's 200 and 100 to 300 but still leaves out f1's gift from forty days
		// ago.
		waitFor(() -> row(a, 0).equals(f2.nick + " 300"));
		assertEquals("", row(a, 1));

		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3, false);
		// Tab 3 reaches back forty days, so f1's 100 now ranks second behind f2's 300.
		waitFor(() -> row(a, 1).equals(f1.nick + " 100"));
		assertEquals(f2.nick + " 300", row(a, 0));
	}
}
