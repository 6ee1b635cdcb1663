/*
 * Lets the user pick or type a top-up amount and asks a payment server for a prepay id. It then
 * signs a WeChat PayReq locally, hands it to the WeChat SDK, and refreshes the balance when a
 * successful result arrives. The preset buttons and the amount field mirror each other: clicking a
 * button writes its value into the field, and typing in the field selects the matching button. The
 * next button validates the field, stores it in amount and calls doPayAction, whose callback
 * builds the request through genPayReq. SDK results reach onResp through handleIntent in onCreate
 * and onNewIntent.
 */
package com.telvivex.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivex.android.TelvivexBaseActivity;
import com.telvivex.android.R;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.gallarel.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPayEntryActivity extends TelvivexBaseActivity implements View.OnClickListener,
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	/**
	 * Set to this in onCreate so the anonymous listeners and callbacks can use the activity as a
	 * Context.
	 */
	private WXPayEntryActivity instance;

	private IWXAPI msgApi;

	private LinearLayout navBar;
	private ImageButton leftBtn;
	private Button nextBtn;
	private TextView amountTextView;

	private EditText payAmount;
	private TextView userAccount;

	/**
	 * Stays 0 unless the launching intent carries a roomId extra. It is sent to the payment server
	 * as RoomID.
	 */
	private int roomId = 0;

	/**
	 * The initial 100 agrees with the preselected pay100 button and the initial text of payAmount.
	 */
	private int amount = 100;

	private Button pay5;
	private Button pay10;
	private Button pay15;
	private Button pay30;
	private Button pay50;
	private Button pay100;
	private Button pay200;
	private Button pay500;
	private Button pay1000;
	private Button pay5000;
	private Button pay10000;

	/**
	 * Index i here must line up with case i in selectBtnIndex; for example, "100" is index 5 and
	 * selects pay100. Adding a preset means updating both.
	 */
	private String[] alipay_money = { "5", "10", "15", "30", "50", "100",
			"200", "500", "1000", "5000", "10000" };

	/**
	 * Lets onResume skip the balance request on the first resume after onCreate, because onCreate
	 * has just shown Utility.amount. Every later resume reloads it.
	 */
	private Boolean isFirst = true;

	@Override
	public void onResume() {
		super.onResume();
		if (!isFirst) {
			doGetUserAccount();
		}
		isFirst = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		setContentView(R.layout.xiu_activity_wxpay);

		navBar = (LinearLayout) this.findViewById(R.id.nav_bar);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				instance.finish();
			}

		});
		TextView titleTextView = (TextView) navBar
				.findViewById(R.id.home_tag_title);
		titleTextView.setText("微信支付");

		nextBtn = (Button) this.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

		userAccount = (TextView) this.findViewById(R.id.user_account);
		userAccount.setText(Utility.user.getNickname());

		amountTextView = (TextView) this.findViewById(R.id.current_amount);
		amountTextView.setText(new StringBuilder().append(Utility.amount)
				.append("点券").toString());

		payAmount = (EditText) this.findViewById(R.id.pay_amount);
		// Set before the watcher is attached, so this first value does not run the button-matching
		// code.
		payAmount.setText(String.valueOf(amount));

		payAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an exact match after trimming counts. "100" selects pay100, while "0100" or
				// "100.0" match nothing and clear every button.
				String text = s.toString().trim();
				Boolean match = false;
				for (int i = 0; i < alipay_money.length; i++) {
					if (text.equals(alipay_money[i])) {
						match = true;
						selectBtnIndex(i);
						break;
					}

				}
				if (!match) {
					selectBtnIndex(-1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			// getInt yields 0 when the extras lack roomId.
			roomId = this.getIntent().getExtras().getInt("roomId");
		}

		pay5 = (Button) this.findViewById(R.id.pay_money_5);
		pay10 = (Button) this.findViewById(R.id.pay_money_10);
		pay15 = (Button) this.findViewById(R.id.pay_money_15);
		pay30 = (Button) this.findViewById(R.id.pay_money_30);
		pay50 = (Button) this.findViewById(R.id.pay_money_50);
		pay100 = (Button) this.findViewById(R.id.pay_money_100);
		pay200 = (Button) this.findViewById(R.id.pay_money_200);
		pay500 = (Button) this.findViewById(R.id.pay_money_500);
		pay1000 = (Button) this.findViewById(R.id.pay_money_1000);
		pay5000 = (Button) this.findViewById(R.id.pay_money_5000);
		pay10000 = (Button) this.findViewById(R.id.pay_money_10000);

		pay100.setSelected(true);

		pay5.setOnClickListener(listener);
		pay10.setOnClickListener(listener);
		pay15.setOnClickListener(listener);
		pay30.setOnClickListener(listener);
		pay50.setOnClickListener(listener);
		pay100.setOnClickListener(listener);
		pay200.setOnClickListener(listener);
		pay500.setOnClickListener(listener);
		pay1000.setOnClickListener(listener);
		pay5000.setOnClickListener(listener);
		pay10000.setOnClickListener(listener);

		// The same app id string is used by createWXAPI, registerApp and PayReq.appId in
		// genPayReq, and they need to stay equal.
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		msgApi.handleIntent(getIntent(), this);
		msgApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * Accepts only a positive integer with no sign or leading zero: "50" passes, while "0", "05",
	 * "-5" and "" fail. Length is not bounded, so a value beyond int range passes here and then
	 * makes parseInt in onClick throw NumberFormatException.
	 */
	private boolean isNumber(String strEmail) {
		String strPattern = "^[1-9]\\d*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Clears all eleven buttons, then selects the one at index. Any index outside 0 to 10, such as
	 * -1, leaves none selected.
	 */
	private void selectBtnIndex(int index) {
		pay5.setSelected(false);
		pay10.setSelected(false);
		pay15.setSelected(false);
		pay30.setSelected(false);
		pay50.setSelected(false);
		pay100.setSelected(false);
		pay200.setSelected(false);
		pay500.setSelected(false);
		pay1000.setSelected(false);
		pay5000.setSelected(false);
		pay10000.setSelected(false);
		switch (index) {
		case 0:
			pay5.setSelected(true);
			break;
		case 1:
			pay10.setSelected(true);
			break;
		case 2:
			pay15.setSelected(true);
			break;
		case 3:
			pay30.setSelected(true);
			break;
		case 4:
			pay50.setSelected(true);
			break;
		case 5:
			pay100.setSelected(true);
			break;
		case 6:
			pay200.setSelected(true);
			break;
		case 7:
			pay500.setSelected(true);
			break;
		case 8:
			pay1000.setSelected(true);
			break;
		case 9:
			pay5000.setSelected(true);
			break;
		case 10:
			pay10000.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every preset button. It marks the clicked button, maps its id to amount and writes
	 * that into payAmount. That text change fires the watcher, which selects the same button again
	 * through selectBtnIndex.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pay5.setSelected(false);
			pay10.setSelected(false);
			pay15.setSelected(false);
			pay30.setSelected(false);
			pay50.setSelected(false);
			pay100.setSelected(false);
			pay200.setSelected(false);
			pay500.setSelected(false);
			pay1000.setSelected(false);
			pay5000.setSelected(false);
			pay10000.setSelected(false);
			v.setSelected(true);
			switch (v.getId()) {
			case R.id.pay_money_5:
				amount = 5;
				break;
			case R.id.pay_money_10:
				amount = 10;
				break;
			case R.id.pay_money_15:
				amount = 15;
				break;
			case R.id.pay_money_30:
				amount = 30;
				break;
			case R.id.pay_money_50:
				amount = 50;
				break;
			case R.id.pay_money_100:
				amount = 100;
				break;
			case R.id.pay_money_200:
				amount = 200;
				break;
			case R.id.pay_money_500:
				amount = 500;
				break;
			case R.id.pay_money_1000:
				amount = 1000;
				break;
			case R.id.pay_money_5000:
				amount = 5000;
				break;
			case R.id.pay_money_10000:
				amount = 10000;
				break;
			default:
				// Not reached by the eleven buttons this listener is registered on.
				amount = 50;
			}
			payAmount.setText(String.valueOf(amount));

		}
	};

	@Override
	public void onClick(View v) {
		// Only nextBtn reaches this method. The field text, not the last preset clicked, decides
		// the amount, so a typed value overrides a preset.
		final String payMoney = payAmount.getText().toString();
		if (!isNumber(payMoney)) {
			Utility.showToast(instance, "请输入正确的充值金额!");
			return;
		} else {
			amount = Integer.parseInt(payMoney);
		}
		// Both callbacks in doPayAction close this dialog.
		Utility.showProgressDialog(instance, "加载中", "加载中...");
		doPayAction();
	}

	/**
	 * 用户点券
	 */
	private void doGetUserAccount() {
		// Stores the fetched balance in the shared Utility.amount, updates the label, and
		// broadcasts com.telvivex.refreshUserInfo so other screens can reload.
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getUserAccount(new ApiHandler() {

			@Override
			public void onSuccess(String result) {
				Utility.amount = ApiData.getInstance().getUserAccount(result);
				amountTextView.setText(new StringBuilder()
						.append(Utility.amount).append("点券").toString());
				Intent intent = new Intent("com.telvivex.refreshUserInfo");
				instance.sendBroadcast(intent);
			}
		}, pas);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see it; handleIntent then passes any
		// SDK result it carries to onResp.
		setIntent(intent);
		msgApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response type
		if (resp.getType() == 5 && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Any other response type, or a nonzero errCode such as a cancel, only produces the
			// log line.
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			doGetUserAccount();
		}
	}

	/**
	 * Joins params as name=value& in list order, appends key= and the API key, then returns the
	 * uppercase MD5 hex. Order matters: genPayReq adds keys alphabetically, which gives
	 * "appid=…&noncestr=…&…&timestamp=…&key=…" before hashing.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_API_KEY");

		String appSign = MD5
				.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	private String genNonceStr() {
		// Hashes a random int from 0 to 9999, so there are at most 10000 distinct nonces.
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	private long genTimeStamp() {
		// Converts milliseconds to whole seconds, for example 1700000000123 becomes 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	private PayReq genPayReq(String prepay_id) {
		// Every field is set before signing because the sign covers these exact values; changing
		// one after req.sign is set would leave the sign stale.
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_MCH_ID";
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		
		req.sign = genAppSign(signParams);
		
		Log.e("orion", signParams.toString());
		return req;
	}

	private void doPayAction() {
		// The URL carries the user id, the amount validated in onClick, roomId and two report
		// values. The server is expected to reply with either the literal Error or a prepay id.
		StringBuffer url = new StringBuffer();
		url.append("http://newpay.example/PCPay/VIPPay/MobileWeChat/MobileWeChatIndex.aspx?UserID=");
		url.append(Utility.user.getUserid());
		url.append("&Money=");
		url.append(amount);
		url.append("&RoomID=");
		url.append(roomId);
		url.append("&SourceID=");
		url.append(Utility.report.getPartnerId());
		url.append("&ParterID=");
		url.append(Utility.report.getClientKind());
		ApiClient.getInstance().doGetJsonByUrl(new ApiHandler() {

			@Override
			public void onSuccess(String result) {
				Utility.closeProgressDialog();
				// Any other body, including an empty one, is passed to genPayReq as the prepay id.
				if (result.equals("Error")) {
					Utility.showToast(instance, "发生异常,请稍后再试!");
				} else {
					PayReq pay = genPayReq(result);
					// Hands the signed request to the SDK; the result arrives later through
					// onResp.
					msgApi.sendReq(pay);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				Utility.showToast(instance, "发生异常,请稍后再试!");
			}
		}, url.toString());
	}
}
