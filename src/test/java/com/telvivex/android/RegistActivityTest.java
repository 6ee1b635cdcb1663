/*
 * Tests RegistActivity. A new name registers on the stub server and leaves the app logged in as
 * that user. Registering the same name again brings back the server's "name taken" message. An
 * empty name is stopped on the screen itself, before any request is made. Ticking the check box
 * switches the password field to visible text.
 */
package com.telvivex.android;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	@Test
	public void newNameRegistersAndLogsInTakenNameGetsServerMessage() {
		StubServers.start();
		// The suffix is the current user count, so the name is new in this store.
		String name = "reg" + StubServers.store().users().size();
		RegistActivity a = register(name, "secret1");
		waitFor(a::isFinishing);
		// The registered account is looked up by name, because the store picked its id.
		Store.User u = StubServers.store().userByName(name);
		assertNotNull(u);
		assertEquals(u.id, Utility.user.getUserid());

		// A second registration with the same name must fail; this screen stays open.
		RegistActivity again = register(name, "other12");
		waitFor(() -> "该用户名已存在!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void screenRefusesAnEmptyNameAndShowsThePasswordAsText() {
		StubServers.start();
		int users = StubServers.store().users().size();
		RegistActivity a = register("", "secret1");
		// The empty-name check raises its toast with no network call, so running the main looper
		// once is enough and no wait is needed.
		ShadowLooper.idleMainLooper();
		assertEquals("用户名至少4位!", ShadowToast.getTextOfLatestToast());
		// An unchanged user count shows that no account was created on the server.
		assertEquals(users, StubServers.store().users().size());
		assertFalse(a.isFinishing());

		((CheckBox) a.findViewById(R.id.check_btn)).setChecked(true);
		EditText password = (EditText) a.findViewById(R.id.password);
		// With the box ticked, the input type is plain text with the visible-password variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
	}

	private static RegistActivity register(String name, String password) {
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Accounts.type(a, R.id.userName, name);
		Accounts.type(a, R.id.password, password);
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}
}
