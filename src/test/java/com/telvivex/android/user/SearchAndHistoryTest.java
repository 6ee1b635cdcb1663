/*
 * Drives the room search and history screens under Robolectric. One test searches for a room
 * created by the UserPages fixture and opens it from the result row. The other writes two rooms
 * straight into the local room table and expects the history list to show them newest first. Both
 * tests end by reading the Intent the screen started, through FollowsAndFansTest.started, and
 * checking that it targets RoomActivity with the chosen Room under the "room" extra.
 */
package com.telvivex.android.user;

import static com.telvivex.TestSupport.waitFor;
import static com.telvivex.android.user.FollowsAndFansTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.HistoryActivity;
import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.android.SearchActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.sqllite.RoomTableManager;
import com.telvivex.stubs.RoomApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchAndHistoryTest {

	/**
	 * Asks the adapter to render the row at position with no view to recycle, then reads its
	 * host_name text.
	 */
	static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.host_name)).getText().toString();
	}

	@Test
	public void searchARoomByItsIdAndOpenIt() {
		RoomApi.Room room = UserPages.newHost();
		UserPages.loginAs(UserPages.newUser());
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.searchList);

		((TextView) a.findViewById(R.id.search_text)).setText("99999");
		a.findViewById(R.id.search_btn).performClick();
		// Keeps polling until the latest toast is exactly this text; a different toast, or none,
		// keeps it waiting.
		waitFor(() -> "未找到对应的房间!".equals(ShadowToast.getTextOfLatestToast()));

		((TextView) a.findViewById(R.id.search_text)).setText(String.valueOf(room.id));
		a.findViewById(R.id.search_btn).performClick();
		// The search is answered asynchronously, so the single matching row is awaited before it
		// is clicked.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Passes a null view and id 0, so only the position tells the listener which row was
		// clicked.
		list.performItemClick(null, 0, 0);
		Intent open = started(a);
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(room.id, ((Room) open.getSerializableExtra("room")).getRoomid());
	}

	@Test
	public void historyListsEnteredRoomsNewestFirst() throws Exception {
		// Uses the Robolectric application context to reach the same local table the history
		// screen reads.
		RoomTableManager db = RoomTableManager.getInstance(RuntimeEnvironment.getApplication());
		String[] names = { "old", "new" };
		for (int i = 0; i < names.length; i++) {
			Room room = new Room();
			// Room 9001 is named "old" and room 9002 is named "new".
			room.setRoomid(9001 + i);
			room.setRoomname(names[i]);
			db.insert(room);
			// The pause gives the second insert a later clock reading than the first, so "new" is
			// the newer entry.
			Thread.sleep(5);
		}
		HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.historyList);
		// Position 0 must hold the second insert, "new", and position 1 the first.
		assertEquals("new", name(list, 0));
		assertEquals("old", name(list, 1));

		list.performItemClick(null, 0, 0);
		Intent open = started(a);
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		// The Intent for row 0 carries room 9002, the room named "new".
		assertEquals(9002, ((Room) open.getSerializableExtra("room")).getRoomid());
	}
}
