/*
 * Covers the recharge screens against the stub pay server: the method picker, the card-payment
 * screen, the WeChat screen, the bank-card page and the two-step phone-card flow. Every test logs
 * in a fresh store user with a shown balance of 7 and checks the toasts, the started screens, the
 * balance text and the order the server recorded. Orders are read from PayApi.ORDERS, with the
 * newest one last. The card-payment result status is set per test and cleared afterwards.
 */
package com.telvivex.android.pay;

import static com.telvivex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telvivex.android.AlipayActivity;
import com.telvivex.android.BillpayActivity;
import com.telvivex.android.LoginActivity;
import com.telvivex.android.MobilepayActivity;
import com.telvivex.android.MobilepayStep2Activity;
import com.telvivex.android.MyWebView2Activity;
import com.telvivex.android.PayActivity;
import com.telvivex.android.R;
import com.telvivex.android.wxapi.WXPayEntryActivity;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.util.Utility;
import com.telvivex.stubs.ApiServer;
import com.telvivex.stubs.PayApi;
import com.telvivex.stubs.Store;
import com.telvivex.stubs.StubServers;
import com.telvivex.stubs.UserApi;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	/**
	 * Store record of the user logged in for the current test, used when a test credits its
	 * balance.
	 */
	private Store.User u;

	@Before
	public void logIn() {
		StubServers.start();
		Store s = StubServers.store();
		// The user count makes each username unique across tests that share one store.
		u = s.addUser("payer" + s.users().size(), "pw", "payer");
		// The user is parsed from the same JSON the stub API returns, so the app's global user
		// carries the server's id and sign.
		Utility.user = ApiData.getInstance().doParseUser(ApiServer.ok(UserApi.userJson(s, u)));
		Utility.IS_LOGIN = true;
		// A known starting balance, so a screen that shows 7 has not yet refetched from the
		// server, where a new user has 0.
		Utility.amount = 7;
	}

	@After
	public void unpaid() {
		// Clears the forced payment result so a paid status set by one test cannot make a later
		// test succeed.
		PayTask.testSetResultStatus(null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, String> lastOrder() {
		// Newest order the stub pay server has received.
		return PayApi.ORDERS.get(PayApi.ORDERS.size() - 1);
	}

	@Test
	public void eachMethodOpensItsScreen() {
		PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
		// The three arrays are read by the same index; the last three buttons all open
		// MobilepayActivity and differ only in the card kind they pass, 0, 1 and 3.
		int[] buttons = {R.id.alipay_btn, R.id.weixin_btn, R.id.bill_btn, R.id.yidong_btn, R.id.union_btn, R.id.dianxin_btn};
		Class<?>[] screens = {AlipayActivity.class, WXPayEntryActivity.class, BillpayActivity.class,
				MobilepayActivity.class, MobilepayActivity.class, MobilepayActivity.class};
		int[] cardKinds = {0, 0, 0, 0, 1, 3};
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertTrue(a.findViewById(buttons[i]).isSelected());
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// A missing extra also reads as 0, so for the first four buttons this check only rules
			// out a nonzero kind.
			assertEquals(cardKinds[i], next.getIntExtra("cardKind", 0));
		}
	}

	@Test
	public void aLoggedOutUserIsSentToLogIn() {
		Utility.IS_LOGIN = false;
		PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
		a.findViewById(R.id.alipay_btn).performClick();
		// A logged-out user gets a dialog first; confirming it, then idling the looper, starts the
		// login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alipayUnpaidShowsFailure() {
		AlipayActivity a = Robolectric.buildActivity(AlipayActivity.class).setup().get();
		a.findViewById(R.id.pay_money_30).performClick();
		a.findViewById(R.id.next_btn).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The preset 30 button sets the order amount, stored under a lowercase money key by this
		// screen.
		assertEquals("30", lastOrder().get("money"));
		// A failed payment leaves the shown balance at the value set before the test.
		assertEquals("7点券", text(a, R.id.current_amount));
	}

	@Test
	public void alipayPaidFetchesTheNewBalance() {
		PayTask.testSetResultStatus("9000");
		// The credit is placed before the screen opens, so the balance fetched after a 9000 result
		// reads 100.
		StubServers.store().giveBalance(u.id, 100); // the provider's notice to the pay server
		AlipayActivity a = Robolectric.buildActivity(AlipayActivity.class).setup().get();
		a.findViewById(R.id.next_btn).performClick();
		waitFor(() -> "100点券".equals(text(a, R.id.current_amount)));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatPayOrdersAndShowsNoSuccessWhenUnpaid() {
		WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		((TextView) a.findViewById(R.id.pay_amount)).setText("12");
		a.findViewById(R.id.next_btn).performClick();
		// Waits until the progress dialog shown while ordering is dismissed, which marks the end
		// of the order request.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(a.getMainLooper()).idle();
		// This screen records the amount under a capitalised Money key, unlike the card-payment
		// and phone-card screens.
		assertEquals("12", lastOrder().get("Money"));
		assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bankCardOpensThePageAndComingBackRefreshesTheBalance() {
		ActivityController<BillpayActivity> c = Robolectric.buildActivity(BillpayActivity.class).setup();
		BillpayActivity a = c.get();
		assertEquals("7点券", text(a, R.id.current_amount));
		a.findViewById(R.id.next_btn).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent page = shadowOf(a).getNextStartedActivity();
		// With no amount typed, the bank-card order is placed for 100.
		assertEquals("100", lastOrder().get("Money"));
		MyWebView2Activity web = Robolectric.buildActivity(MyWebView2Activity.class, page).setup().get();
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// Pausing and resuming makes the screen refetch the balance, which is 0 for a new store
		// user.
		c.pause().resume();
		waitFor(() -> "0点券".equals(text(a, R.id.current_amount)));
	}

	@Test
	public void badAmountOrUnknownUserIsRefused() {
		BillpayActivity a = Robolectric.buildActivity(BillpayActivity.class).setup().get();
		((TextView) a.findViewById(R.id.pay_amount)).setText("05");
		a.findViewById(R.id.next_btn).performClick();
		// An amount with a leading zero is refused on the device before any request is sent.
		assertEquals("请输入正确的充值金额!", ShadowToast.getTextOfLatestToast());
		// A sign the server does not know makes the order request fail, so no payment page is
		// started.
		Utility.user.setSign("nobody");
		((TextView) a.findViewById(R.id.pay_amount)).setText("5");
		a.findViewById(R.id.next_btn).performClick();
		waitFor(() -> "发生异常,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void phoneCardSendsTheTypedAmountWithCardNumberAndPassword() {
		Intent in = new Intent().putExtra("roomId", 3).putExtra("cardKind", 0);
		MobilepayActivity a = Robolectric.buildActivity(MobilepayActivity.class, in).setup().get();
		((TextView) a.findViewById(R.id.pay_amount)).setText("40");
		a.findViewById(R.id.next_btn).performClick();
		// A typed amount is passed as-is to the second step.
		assertEquals(40, shadowOf(a).getNextStartedActivity().getIntExtra("amount", 0));
		((TextView) a.findViewById(R.id.pay_amount)).setText("50");
		// Typing 50 selects the matching preset button.
		assertTrue(a.findViewById(R.id.pay_money_4).isSelected());
		a.findViewById(R.id.next_btn).performClick();
		Intent step2 = shadowOf(a).getNextStartedActivity();
		assertEquals(50, step2.getIntExtra("amount", 0));

		MobilepayStep2Activity b = Robolectric.buildActivity(MobilepayStep2Activity.class, step2).setup().get();
		// Counted so the check below proves exactly one order is placed, and none by the empty
		// attempt.
		int orders = PayApi.ORDERS.size();
		b.findViewById(R.id.next_btn).performClick();
		assertEquals("请输入卡号和密码!", ShadowToast.getTextOfLatestToast());
		((TextView) b.findViewById(R.id.card_no)).setText("1234567890");
		((TextView) b.findViewById(R.id.card_pass)).setText("9876");
		b.findViewById(R.id.next_btn).performClick();
		// The card number field being cleared marks that the order was sent and answered.
		waitFor(() -> text(b, R.id.card_no).isEmpty());
		assertEquals("正在为您充值,请十分钟后重新登录查看点券是否加上!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(orders + 1, PayApi.ORDERS.size());
		Map<String, String> o = lastOrder();
		// Amount, card type, room id, card number and password are joined with bars so one
		// assertion checks them all; the card type and room id come from the intent extras set at
		// the start.
		assertEquals("50|0|3|1234567890|9876", o.get("money") + "|" + o.get("cardtype") + "|" + o.get("roomid") + "|"
				+ o.get("serialNumber") + "|" + o.get("Password"));
	}
}
