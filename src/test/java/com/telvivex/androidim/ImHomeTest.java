/*
 * Robolectric tests of the IM tab on the home screen and of joining a group, run against the stub
 * servers through ImFixture clients and users. rows and collect turn a ListView's adapter rows
 * into the text a user would read, so assertions compare plain strings. The first test has one
 * host send two commands over a socket, the second carrying a message, then checks the fan's group
 * list and its recommended tab. The second test has the fan find a room by id and apply, switches
 * the account to the host to approve the request among system messages, and checks that a new fan
 * client then receives the host's group. tearDown resets the ImServer singleton, which outlives
 * each test.
 */
package com.telvivex.androidim;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.SearchImActivity;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.sqllite.GroupSystemMessage;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImHomeTest {

	@After
	public void tearDown() {
		// ImServer is a process-wide singleton, so it is stopped and its connect state put back to
		// 0; otherwise a later wait for state 1 could pass on the previous test's connection.
		ImServer.getInstance().safeStop();
		ImServer.getInstance().setmConnectState(0);
	}

	/** The texts each row of the list shows. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Unwrapping skips header and footer views added to the list, so only the data adapter's
		// rows are counted.
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time, so reading does
			// not depend on layout or on which rows are on screen.
			View row = adapter.getView(i, null, list);
			StringBuilder sb = new StringBuilder();
			collect(row, sb);
			// Rows with no visible text are dropped, so an index in the result need not match the
			// adapter position.
			if (sb.length() > 0) {
				// collect adds a space after every text, including an empty one. For visible texts
				// "name", "" and "1" the builder holds "name  1 ", and trimming gives "name  1",
				// the double-spaced form the group row is expected in.
				rows.add(sb.toString().trim());
			}
		}
		return rows;
	}

	private static void collect(View v, StringBuilder sb) {
		// INVISIBLE and GONE views are both skipped with their whole subtree, which is how hidden
		// buttons drop out of a row's text.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so their labels are read here and never reach the ViewGroup
		// branch.
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth-first in child order, so the text order follows the view tree rather than
				// the positions on screen.
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	@Test
	public void imTabListsMyGroupsWithUnreadCountsAndRecommendedGroups() throws Exception {
		Store.User host = ImFixture.newHost(), other = ImFixture.newHost(), fan = ImFixture.newUser();
		try (ImFixture.Client h = new ImFixture.Client(host); ImFixture.Client o = new ImFixture.Client(other)) {
			ImFixture.join(h, fan);
			h.send("{cmd:2,groupId:" + host.id + "}");
			h.send("{cmd:3,groupId:" + host.id + ",content:'hello',kind:0}");
			// Waiting for the host's own client to get a cmd 3 frame makes sure the message
			// reached the server before the fan's home screen loads.
			h.await(j -> j.optInt("cmd") == 3);
			HomeNewActivity a = ImFixture.home(fan);
			ListView list = ((PullToRefreshListView) a.findViewById(R.id.imListView)).getRefreshableView();
			// The fan sees only the joined group; the trailing 1 matches the single message sent
			// above.
			waitFor(() -> rows(list).equals(List.of(host.nick + "的粉丝群  1")));

			// The header click reloads the same ListView with recommended groups, and the rows are
			// read right away without a wait.
			a.findViewById(R.id.im_header_rec_lay).performClick();
			List<String> rec = rows(list);
			assertTrue(rec.contains(other.nick + "的粉丝群 欢迎加入" + other.nick + "的粉丝群 申请加入"));
			// A group the fan already belongs to must not appear among the recommendations.
			assertFalse(rec.toString().contains(host.nick + "的粉丝群"));
		}
	}

	@Test
	public void fanSearchesAndAppliesThenTheOwnerAnswersAmongSystemMessages() throws Exception {
		Store.User host = ImFixture.newHost(), fan = ImFixture.newUser();
		HomeNewActivity a = ImFixture.home(fan);
		// Navigation waits for the IM socket to be connected, which the state reset in tearDown
		// makes meaningful.
		waitFor(() -> ImServer.getInstance().getmConnectState() == 1);
		a.findViewById(R.id.nav_left_btn).performClick();
		// Robolectric records the started intent rather than launching it, so the search activity
		// is built from that intent by hand.
		SearchImActivity search = Robolectric.buildActivity(SearchImActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		// get() fails the test if no room is managed by the host's id.
		int roomId = RoomApi.rooms().stream().filter(r -> r.mngerid == host.id).findFirst().get().id;
		((EditText) search.findViewById(R.id.search_text)).setText(String.valueOf(roomId));
		search.findViewById(R.id.search_btn).performClick();
		ListView result = (ListView) search.findViewById(R.id.searchList);
		waitFor(() -> rows(result).size() == 1);
		result.performItemClick(null, 0, 0);
		assertEquals("申请已经发送,等待审核!", ShadowToast.getTextOfLatestToast());

		// the account changes to the host: the IM tab logs in again
		ImFixture.loginAs(host);
		a.sendBroadcast(new Intent("com.telvivex.refreshUserInfo"));
		View tips = a.findViewById(R.id.sys_notice_have);
		// The notice marker appearing shows the host's client has received the pending request.
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.tab_btn5).performClick();
		// Idling the main looper runs the work posted by the tab switch before the system-message
		// entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.me_action_sys).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		ImSystemMessageActivity sys = Robolectric.buildActivity(ImSystemMessageActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = (ListView) sys.findViewById(R.id.sys_mess_list);
		String request = fan.nick + "(" + fan.id + ") 申请加入: 主播漂亮，申请加入！";
		assertEquals(List.of(request + " 同意 拒绝"), rows(list));
		// The click goes to a newly built row rather than the one on screen; the next assertion
		// rebuilds the rows, so it sees the adapter's state after the click.
		list.getAdapter().getView(0, null, list).findViewById(R.id.sys_agree_btn).performClick();
		assertEquals(List.of(request + " 已同意"), rows(list));
		// The approval is also stored: the newest GroupSystemMessage in the database has op kind
		// 1.
		assertEquals(1, DataSupport.findLast(GroupSystemMessage.class).getOpKind());
		waitFor(() -> tips.getVisibility() == View.GONE);

		try (ImFixture.Client f = new ImFixture.Client(fan)) {
			// The first cmd 7 reply to a new fan connection must list the host's group first.
			JSONObject mine = f.await(j -> j.optInt("cmd") == 7).getJSONArray("info").getJSONObject(0);
			assertEquals(host.id, mine.getInt("groupId"));
		}
	}
}
