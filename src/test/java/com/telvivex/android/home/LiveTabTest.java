/*
 * Tests the live tab of HomeNewActivity: channel tabs, room lists, pull-down refresh, the
 * more-channels frame, the followed-hosts panel, and which rooms a recreated activity loads for a
 * channel tab. Tests first set every room already in RoomApi offline, then add the rooms they
 * need. They wait on text or views to appear because the lists load asynchronously. openedRoom
 * reads the intent started by the last click and returns its room id, and fails unless that intent
 * targets RoomActivity.
 */
package com.telvivex.android.home;

import static com.telvivex.TestSupport.shown;
import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.adapter.HomeViewAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.stubs.RoomApi;
import com.telvivex.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

	private static int openedRoom(HomeNewActivity a) {
		Intent i = Home.started(a);
		assertEquals(RoomActivity.class.getName(), i.getComponent().getClassName());
		return ((Room) i.getSerializableExtra("room")).getRoomid();
	}

	@Test
	public void channelsRoomsBannerRefreshMoreChannelsAndFollowedLivePanel() {
		Store.User host = Home.newUser(), singer = Home.newUser(), me = Home.newUser();
		for (RoomApi.Room r : RoomApi.rooms()) {
			r.live = false;
		}
		RoomApi.Room followed = RoomApi.addRoom(host, "关注的房间");
		followed.live = true;
		// Channel id 2 places this singer's room on pager item 2, the page the more-channels click
		// later selects and where the singer's nick must appear.
		RoomApi.addRoom(singer, "好声音的房间").chnlid = 2;
		me.follows.add(host.id);
		Home.loginAs(me);

		HomeNewActivity a = Home.start(new Intent());
		waitFor(() -> Home.shows(a, host.nick));
		assertTrue(Home.shows(a, "首页") && Home.shows(a, "美女主播") && Home.shows(a, "好声音"));
		waitFor(() -> Home.shows(a, R.id.adsPic_pager1));

		Store.User newcomer = Home.newUser();
		RoomApi.Room fresh = RoomApi.addRoom(newcomer, "新开的房间");
		fresh.live = true;
		// The newcomer's room is added after the first load, so it appears only after the
		// pull-down on homeItemList refreshes the list.
		Home.pullDown(shown(a, R.id.homeItemList));
		waitFor(() -> Home.shows(a, newcomer.nick));
		Home.click(Home.text(a, newcomer.nick));
		assertEquals(fresh.id, openedRoom(a));

		Home.click(shown(a, R.id.more_tab_btn));
		Home.click(Home.text(a.findViewById(R.id.channel_more_frame), "好声音"));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		waitFor(() -> Home.shows(a, singer.nick));

		Home.click(shown(a, R.id.nav_right_btn));
		View panel = a.findViewById(R.id.att_online_frame);
		waitFor(() -> Home.shows(panel, host.nick));
		Home.click(Home.text(panel, host.nick));
		assertEquals(followed.id, openedRoom(a));

		// Clearing the follows does not change the panel by itself. The attchange broadcast makes
		// the screen reload it, and the panel then shows its empty-state entry. Clicking that
		// entry must still open a room that exists in the store.
		me.follows.clear();
		a.sendBroadcast(new Intent("com.telvivex.attchange"));
		Home.click(shown(a, R.id.nav_right_btn));
		waitFor(() -> Home.shows(panel, "还没有关注的主播在直播, 随便看看"));
		Home.click(Home.text(panel, "还没有关注的主播在直播, 随便看看"));
		assertTrue(RoomApi.room(openedRoom(a)) != null);
	}

	@Test
	public void aRecreatedHomeLoadsEachChannelTabsOwnRooms() {
		Home.loggedOut();
		for (RoomApi.Room r : RoomApi.rooms()) {
			r.live = false;
		}
		RoomApi.Room singing = RoomApi.addRoom(Home.newUser(), "好声音的房间");
		singing.chnlid = 2;
		singing.live = true;
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		HomeNewActivity a = Robolectric.buildActivity(HomeNewActivity.class).setup().recreate().get();
		// the first channel tab (美女主播) beside the home page, as the system has made it again
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// instantiateItem hands back the fragment the pager already holds for page 1, so its list
		// is the one the recreated screen built.
		ListView list = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
				.findViewById(android.R.id.list);
		HomeViewAdapter rooms = (HomeViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Every room listed must belong to channel 1. The only live room added belongs to channel
		// 2, so a tab that loaded it fails here.
		waitFor(() -> rooms.getRoomList() != null && !rooms.getRoomList().isEmpty());
		for (Room r : rooms.getRoomList()) {
			assertEquals(1, RoomApi.room(r.getRoomid()).chnlid);
		}
	}
}
