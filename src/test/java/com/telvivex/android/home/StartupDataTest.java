/*
 * Checks what a logged-in home start fetches and keeps: the daily login and invite bonus dialogs,
 * and the car, host star, event and gift lists. The first start shows both dialogs one after the
 * other and stores the bonus; the test then clears the in-memory lists, dialogs and bonus and
 * starts home a second time. The second start must reload the same data without showing either
 * dialog again.
 */
package com.telvivex.android.home;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.sqllite.CarTableManager;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupDataTest {

	/**
	 * Scans every dialog shown so far and returns the first alert dialog that is still showing
	 * with this exact title, or null; String.valueOf keeps a null title from throwing.
	 */
	private static AlertDialog shownDialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static AlertDialog dialogTitled(String title) {
		// Waits until the dialog appears and then looks it up again, since the wait only yields
		// true or false.
		waitFor(() -> shownDialog(title) != null);
		return shownDialog(title);
	}

	@Test
	public void listsAreStoredAndReadBackAndBonusDialogsShowOncePerDay() {
		Store.User u = Home.newUser();
		// A second account whose inviter is the new user makes the invite dialog report exactly
		// one invited friend.
		StubServers.store().addUser("friend" + u.id, "pw", "friend").inviterId = u.id;
		Home.loginAs(u);
		Home.start(new Intent());

		// The login bonus dialog comes first; the invite dialog is only looked for after it has
		// been confirmed.
		AlertDialog login = dialogTitled("每日登录");
		assertEquals("登录奖励100点券", shadowOf(login).getMessage().toString());
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog invite = dialogTitled("邀请好友");
		assertEquals("已邀请1位好友, 奖励500点券", shadowOf(invite).getMessage().toString());
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, Utility.shareBonus);

		waitFor(() -> !Utility.allCarList.isEmpty() && !Utility.hostStarInfoList.isEmpty() && !Utility.allActiveMap.isEmpty()
				&& Utility.giftMap.containsKey(1001));
		// Once the lists have arrived, the car table must no longer ask for a refresh.
		assertFalse(CarTableManager.getInstance(null).isNeedRefresh());
		Utility.allCarList.clear();
		Utility.hostStarInfoList.clear();
		Utility.allActiveMap.clear();
		// Clearing the shown dialogs, lists and bonus lets the second start prove it reloads them
		// and shows no dialog on its own.
		ShadowDialog.reset();
		Utility.shareBonus = 0;

		Home.start(new Intent());
		waitFor(() -> Utility.shareBonus == 500 && !Utility.allCarList.isEmpty() && !Utility.allActiveMap.isEmpty());
		// Runs anything still queued on the main looper, so a dialog the second start would show
		// has appeared before the null checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownDialog("每日登录"));
		assertNull(shownDialog("邀请好友"));
		// The stored lists must read back in order: the first host week star for these arguments
		// has stage 1001, and the second event for the mask 0b101 has id 3.
		assertEquals(1001, RoomUtils.getHostWeekStar(1, 0).get(0).getStageId());
		List<ActiveEvent> actives = RoomUtils.getActiveEvent(0b101);
		assertEquals(3, actives.get(1).getId());
	}
}
