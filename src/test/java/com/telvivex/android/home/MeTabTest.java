/*
 * Drives the fifth home tab for a logged-in user with a 300 balance, checks the header text, and
 * checks that each link on the tab opens its own screen. It then checks the online/hidden status
 * toggle, which is refused until the user gets a room flag and after that flips between the two
 * labels on each tap.
 */
package com.telvivex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.telvivex.android.HistoryActivity;
import com.telvivex.android.HomeNewActivity;
import com.telvivex.android.MyPackagesActivity;
import com.telvivex.android.MyWebViewActivity;
import com.telvivex.android.PayActivity;
import com.telvivex.android.R;
import com.telvivex.android.SettingsActivity;
import com.telvivex.android.TaskActivity;
import com.telvivex.android.UserAttentionActivity;
import com.telvivex.android.UserDetailActivity;
import com.telvivex.android.UserManagerActivity;
import com.telvivex.android.VipActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Test
	public void headerBalanceLinksAndOnlineHiddenToggle() {
		Store.User u = Home.newUser();
		StubServers.store().giveBalance(u.id, 300);
		Home.loginAs(u);
		HomeNewActivity a = Home.start(new Intent());
		// The header and links checked below are only reachable after switching to this tab.
		Home.click(a.findViewById(R.id.tab_btn5));
		assertTrue(Home.shows(a, u.nick + "(" + u.id + ")"));
		assertTrue(Home.shows(a, "点券:300"));

		// Each pair is a clickable view id and the activity it must start; the order matters
		// because the last pair's intent is the one inspected after the loop.
		Object[][] links = { { R.id.attention_text, UserAttentionActivity.class }, { R.id.history_text, HistoryActivity.class },
				{ R.id.user_task_lay, TaskActivity.class }, { R.id.me_action_lay1, MyPackagesActivity.class },
				{ R.id.myinfo_text, VipActivity.class }, { R.id.me_action_lay3, SettingsActivity.class },
				{ R.id.me_action_lay4, MyWebViewActivity.class }, { R.id.change_user_view, UserManagerActivity.class },
				{ R.id.user_pay_lay, PayActivity.class }, { R.id.me_action_lay2, UserDetailActivity.class } };
		// Declared outside the loop so that after the last iteration it still holds the intent for
		// the last pair, the user detail screen, whose extras are checked next.
		Intent next = null;
		for (Object[] link : links) {
			Home.click(a.findViewById((Integer) link[0]));
			// Consumes the pending start, so each iteration sees only the start caused by its own
			// click.
			next = Home.started(a);
			assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
		}
		// The detail screen must be handed the logged-in user itself, matched by id with the
		// stub-server user.
		assertEquals(u.id, ((User) next.getSerializableExtra("userDetail")).getUserid());

		TextView status = (TextView) a.findViewById(R.id.user_status);
		assertEquals("在线", status.getText().toString());
		Home.click(status);
		// Without any room flag the tap only produces this toast; the assertion reads the latest
		// toast, so it must come right after the click.
		assertEquals("无权限！", ShadowToast.getTextOfLatestToast());
		// a room manager (rights the room hands to the user) may hide
		Utility.user.setRoomFlag(0x04);
		Home.click(status);
		// With the flag set, one tap switches to the hidden label and the next tap switches back.
		assertEquals("隐身", status.getText().toString());
		Home.click(status);
		assertEquals("在线", status.getText().toString());
	}
}
