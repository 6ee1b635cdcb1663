/*
 * Opens the channel screen for channel 2 after adding a room to it, waits for the list to fill,
 * and taps the first room card. The row count it waits for is derived from all stub rooms in
 * channel 2, two per row, and the opened intent must carry the same room as the card.
 */
package com.telvivex.android.rest;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.android.ChannelActivity;
import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.dal.Room;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void channelScreenListsTheChannelsRoomsAndOpensOne() {
		StubServers.start();
		RoomApi.Room room = RoomApi.addRoom(StubServers.store().addUser("singer", "pw", "好声音歌手"), "歌手的房间");
		// The room is moved into channel 2 so the channel screen must list it.
		room.chnlid = 2;
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class,
				new Intent().putExtra("channel", new Channel(2, "好声音"))).setup().get();
		assertEquals("好声音", ((TextView) a.findViewById(R.id.home_tag_title)).getText().toString());

		ListView list = (ListView) a.findViewById(android.R.id.list);
		int rooms = 0;
		for (RoomApi.Room r : RoomApi.rooms()) {
			rooms += r.chnlid == 2 ? 1 : 0;
		}
		// The test expects two rooms per row, rounded up: three rooms give (3 + 1) / 2 = 2 rows.
		int rows = (rooms + 1) / 2;
		// Header and footer views are not room rows, so they are taken off the list count.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		// The first data row sits right after the headers, and item1 is its first card.
		View card = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item1);
		card.findViewById(R.id.top_btn).performClick();
		Intent open = Rest.started(a);
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		Room opened = (Room) open.getSerializableExtra("room");
		assertEquals(((TextView) card.findViewById(R.id.name)).getText().toString(), opened.getMngeridname());
		// The opened room is looked up in the stub store by id to confirm it belongs to channel 2.
		assertEquals(2, RoomApi.room(opened.getRoomid()).chnlid);
	}
}
