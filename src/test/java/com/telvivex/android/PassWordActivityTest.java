/*
 * Tests PassWordActivity against the stub servers. For a normal account, the server checks the old
 * password. For an account whose kind is clientId, no old password is asked. Every case goes
 * through submit, which fills in the form and taps the save button without waiting. The callers
 * then wait on the result.
 */
package com.telvivex.android;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassWordActivityTest {

	@Test
	public void changePasswordChecksOldOneOnServer() {
		Store.User u = Accounts.newUser("secret1");
		Accounts.loginAs(u);
		PassWordActivity a = submit("bad", "newpass1");
		// A wrong old password gets this toast and leaves the screen open.
		waitFor(() -> "原密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		a = submit("secret1", "newpass1");
		waitFor(a::isFinishing);
		// The stub store now holds the new password, and so does the in-app user.
		assertEquals("newpass1", u.password);
		assertEquals("newpass1", Utility.user.getPassword());
	}

	@Test
	public void autoRegisteredAccountSetsPasswordWithoutOldOne() {
		// A null password stands for an account made without one.
		Store.User u = Accounts.newUser(null);
		Accounts.loginAs(u).setUserKind(UserKindEnum.clientId.getKindStr());
		PassWordActivity a = submit("", "newpass1");
		// For this kind of account, the old-password row is hidden, so the empty old password
		// typed above is never used.
		assertEquals(View.GONE, a.findViewById(R.id.old_pass_lay).getVisibility());
		waitFor(a::isFinishing);
		assertEquals("newpass1", u.password);
		// After a password is set, the account's kind changes from clientId to xiuchang.
		assertEquals(UserKindEnum.xiuchang.getKindStr(), Utility.user.getUserKind());
	}

	/**
	 * Types the old password, then the new one twice as new and confirmation, and taps save; it
	 * returns at once so the caller can wait on a toast or on finishing.
	 */
	private static PassWordActivity submit(String oldPass, String newPass) {
		PassWordActivity a = Robolectric.buildActivity(PassWordActivity.class).setup().get();
		Accounts.type(a, R.id.password_old, oldPass);
		Accounts.type(a, R.id.password_new, newPass);
		Accounts.type(a, R.id.password_new_2, newPass);
		a.findViewById(R.id.nav_right_btn).performClick();
		return a;
	}
}
