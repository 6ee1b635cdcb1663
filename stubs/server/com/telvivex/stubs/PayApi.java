// Stub pay hosts: the order endpoints of the recharge screens (Alipay order string, bank-card page URL, WeChat prepay id,
// phone-card submit), answered from the request's own values; "Error" (phone card: "0") for an unknown user or a bad amount.
// Orders are kept in ORDERS; none changes a balance (only a test's Store.giveBalance models a provider's paid notice).
package com.telvivex.stubs;

import com.telvivex.stubs.ApiServer.Request;
import com.telvivex.stubs.Store.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayApi {

	/** Every accepted order: its request params plus "path" and "orderNo". */
	public static final List<Map<String, String>> ORDERS = new CopyOnWriteArrayList<Map<String, String>>();

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		api.route("newpay.livepay.example/alipayMobile/New/NewChargealipayMobile.aspx", r -> {
			String no = order(r, s.user(r.intParam("userid")), r.intParam("money"));
			return no == null ? "Error" : "out_trade_no=\"" + no + "\"&subject=\"点券\"&total_fee=\"" + r.param("money")
					+ "\"&userid=\"" + r.param("userid") + "\"&roomid=\"" + r.param("roomid") + "\"";
		});
		api.route("newpay.livepay.example/MobileWeb/YeePay/MobileYeePayInterface.aspx", r -> {
			String no = order(r, s.userBySign(r.param("sign")), r.intParam("Money"));
			return no == null ? "Error" : "https://newpay.livepay.example/MobileWeb/YeePay/Pay.aspx?order=" + no + "&Money=" + r.param("Money");
		});
		api.route("newpay.livepay.example/MobileWeb/YeePay/Pay.aspx", r -> "<html><body>订单 " + r.param("order") + ": "
				+ r.param("Money") + "元<br><a href=\"http://newpay.payhost.example/\">返回</a></body></html>");
		api.route("newpay.example/PCPay/VIPPay/MobileWeChat/MobileWeChatIndex.aspx", r -> {
			String no = order(r, s.user(r.intParam("UserID")), r.intParam("Money"));
			return no == null ? "Error" : "wx" + no;
		});
		api.route("newpay.payhost.example/MobilePay/VIPPay/PayCard/MobilePayCardIndex.aspx", r -> {
			boolean card = !r.param("serialNumber").isEmpty() && !r.param("Password").isEmpty()
					&& r.param("cardtype").matches("[013]");
			return card && order(r, s.user(r.intParam("userId")), r.intParam("money")) != null ? "1" : "0";
		});
	}

	private static String order(Request r, User u, int money) {
		if (u == null || money <= 0) {
			return null;
		}
		Map<String, String> o = new HashMap<String, String>(r.params);
		o.put("path", r.path);
		o.put("orderNo", u.id + "-" + (ORDERS.size() + 1));
		ORDERS.add(o);
		return o.get("orderNo");
	}
}
