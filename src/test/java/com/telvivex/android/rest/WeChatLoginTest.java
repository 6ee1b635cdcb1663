/*
 * Signs in through the WeChat and QQ buttons of the third-party entry screen, each twice, and
 * checks that the app user and the server record carry the matching kind. A second sign-in with
 * the same button must reach the same server account id.
 */
package com.telvivex.android.rest;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.telvivex.android.R;
import com.telvivex.android.wxapi.WXEntryActivity;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

	private static Store.User signIn(int button, String kind) {
		// Cleared first so the check below proves this sign-in set the flag again.
		Utility.IS_LOGIN = false;
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		a.findViewById(button).performClick();
		// The entry screen finishes once the sign-in is done.
		waitFor(() -> a.isFinishing());
		assertEquals(true, Utility.IS_LOGIN);
		assertEquals(kind, Utility.user.getUserKind());
		Store.User u = StubServers.store().user(Utility.user.getUserid());
		// The server account must record the same third-party kind as the app user.
		assertEquals(kind, u.snsType);
		return u;
	}

	@Test
	public void weChatAndQqSignInReachTheSameServerAccountEachTime() {
		StubServers.start();
		Store.User wx = signIn(R.id.login_wechat_btn, UserKindEnum.weChat.getKindStr());
		assertEquals(wx.snsUsername, Utility.user.getUsername());
		assertEquals(wx.id, signIn(R.id.login_wechat_btn, UserKindEnum.weChat.getKindStr()).id);

		Store.User qq = signIn(R.id.login_qq_btn, UserKindEnum.qqSns.getKindStr());
		assertEquals(qq.nick, Utility.user.getNickname());
		assertEquals(qq.id, signIn(R.id.login_qq_btn, UserKindEnum.qqSns.getKindStr()).id);
	}
}
