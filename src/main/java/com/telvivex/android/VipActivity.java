/*
 * Hosts a SmallFragment in vip_frame under a title bar with a back button, and supplies the
 * base-class hooks used to buy a car and to open the payment screen. A buy request asks a
 * signed-in user to confirm, then posts user id, car id and signature through ApiClient and shows
 * the reply as a toast.
 */
package com.telvivex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.SmallBaseActivity;
import com.telvivex.sdk.SmallFragment;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class VipActivity extends SmallBaseActivity{

	private LinearLayout navBar;
	private ImageButton leftBtn;
	private VipActivity instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		setContentView(R.layout.xiu2_activity_vip);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView tt = (TextView) navBar.findViewById(R.id.home_tag_title);
		tt.setText(R.string.my_vip);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				VipActivity.this.finish();
			}
		});

		// The fragment is created with argument 1 and replaces whatever vip_frame holds.
		SmallFragment newFragment = SmallFragment.newInstance(1);
		FrameLayout brand_out_frame = (FrameLayout) findViewById(R.id.vip_frame);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Replace whatever is in the vip_frame view with this fragment
		transaction.replace(R.id.vip_frame, newFragment);
		transaction.commit();
	}
	
	/**
	 * Despite its name, shows the purchase confirmation; the positive button starts the purchase
	 * of the given car and dismisses the dialog.
	 */
	public void showLoginAlertDialog(final Car car, String titleStr,
			String msgStr, String positiveStr) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
		builder.setTitle(titleStr);
		builder.setMessage(msgStr);

		builder.setPositiveButton(positiveStr,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						doBuyCarAction(String.valueOf(car.getCarID()));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	@Override
	public void clickBuyBtn(Car car){
		if(!Utility.IS_LOGIN){
			TelvivexUtil.showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
		}else{
			showLoginAlertDialog(car, "确定购买该汽车?", "确定购买该汽车?", "确定");
		}
	}
	
	private void doBuyCarAction(String carId) {
		// The request carries the current user's id and signature from Utility.user along with the
		// car id, so a user must be signed in before this runs.
		Map<String, String> pas = new HashMap<String, String>();

		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		pas.put("carId", carId);
		pas.put("usersign", Utility.user.getSign());

		ApiClient.getInstance().doBuyCarAction(new ApiHandler() {

			@Override
			public void onSuccess(String response) {
				ReturnMessage rm = ApiData.getInstance().doBuyCarAction(response);
				// Return code 0 shows a success toast; any other code shows the message from the
				// server.
				if (rm.getReturnCode() == 0) {
					Utility.showToast(instance, "购买成功!");
				} else {
					Utility.showToast(instance, rm.getMessage());
				}
			}
		}, pas);
	}
	
	@Override
	public void goToPayActivity(){
		// Opens PayActivity and leaves this screen on the back stack.
		Intent intent = new Intent();
		intent.setClass(instance, PayActivity.class);
		instance.startActivity(intent);
	}

}
