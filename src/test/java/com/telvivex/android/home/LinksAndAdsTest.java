/*
 * Tests the home screen's links and banner ads. The first test starts the home activity with a
 * VIEW intent on a room deep link and expects RoomActivity with that room as the "room" extra. It
 * then clicks every banner page and keeps the started intents in a map keyed by class name, so a
 * later ad for the same screen type replaces an earlier one. The second test recreates the
 * activity and checks that a banner click on the new instance still starts an activity.
 */
package com.telvivex.android.home;

import static com.telvivex.TestSupport.shown;
import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.MyWebViewActivity;
import com.telvivex.android.R;
import com.telvivex.android.RoomActivity;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.RoomApi;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class LinksAndAdsTest {

	@Test
	public void roomLinkAndRoomAdOpenTheRoomAndWebAdOpensTheWebPage() {
		Home.loggedOut();
		RoomApi.Room room = RoomApi.addRoom(Home.newUser(), "广告房间");
		room.live = true;
		HomeNewActivity a = Home.start(new Intent(Intent.ACTION_VIEW, Uri.parse("telvivex://room?roomId=" + room.id)));
		Intent opened = Home.started(a);
		assertEquals(RoomActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(room.id, ((Room) opened.getSerializableExtra("room")).getRoomid());

		// The banner is read only once it is shown and Utility.IS_LOGIN is true, because the
		// expected web ad URL ends with the logged-in user's sign.
		waitFor(() -> Home.shows(a, R.id.adsPic_pager1) && Utility.IS_LOGIN);
		ViewGroup banner = (ViewGroup) shown(a, R.id.adsPic_pager1);
		Map<String, Intent> byScreen = new HashMap<String, Intent>();
		for (int i = 0; i < banner.getChildCount(); i++) {
			Home.click(banner.getChildAt(i).findViewById(R.id.ads_image));
			Intent next = Home.started(a);
			byScreen.put(next.getComponent().getClassName(), next);
		}
		Room adRoom = (Room) byScreen.get(RoomActivity.class.getName()).getSerializableExtra("room");
		assertTrue(RoomApi.room(adRoom.getRoomid()).live);
		assertEquals("http://www.portal.example/active.jsp?usersign=" + Utility.user.getSign(),
				byScreen.get(MyWebViewActivity.class.getName()).getStringExtra("url"));
	}

	@Test
	public void aRecreatedHomeScreenStillOpensItsAds() {
		Home.loggedOut();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityController<HomeNewActivity> home = Robolectric.buildActivity(HomeNewActivity.class).setup();
		waitFor(() -> Home.shows(home.get(), R.id.adsPic_pager1));
		HomeNewActivity a = home.recreate().get();
		waitFor(() -> Home.shows(a, R.id.adsPic_pager1));
		ViewGroup banner = (ViewGroup) shown(a, R.id.adsPic_pager1);
		Home.click(banner.getChildAt(0).findViewById(R.id.ads_image));
		// The returned intent is ignored: the test only needs Home.started to return for a click
		// made on the recreated screen.
		Home.started(a);
	}
}
