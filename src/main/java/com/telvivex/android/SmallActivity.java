/*
 * Tabbed screen whose pages come from SmallPagerAdapter on a ViewPager, with a TabPageIndicator
 * bound to that pager. The base activity's hooks clickBuyBtn and goToPayActivity are handled here.
 * A purchase runs as a login check, then a confirm dialog, then a buy request, then a toast with
 * the result, using the session held in Utility.user.
 */
package com.telvivex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.sdk.SmallBaseActivity;
import com.telvivex.sdk.adapter.SmallPagerAdapter;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertDialog;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class SmallActivity extends SmallBaseActivity {
	private SmallActivity instance;

	private SmallPagerAdapter mAdapter;

	private ViewPager mPager;

	private TabPageIndicator mIndicator;

	private LinearLayout navBar;

	private ImageButton leftBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_small);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView nav_center_txt = (TextView) navBar.findViewById(R.id.home_tag_title);
		nav_center_txt.setText(R.string.small);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Uses the support fragment manager, so the pages are fragments owned by this activity.
		mAdapter = new SmallPagerAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator takes its tabs from the pager's adapter, so the adapter must be set on the
		// pager before this call.
		mIndicator.setViewPager(mPager);

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Shows a yes/no dialog with the given texts; only the positive button sends the buy request
	 * for this car and then dismisses. The car is final so the click listener can read it later.
	 */
	public void showLoginAlertDialog(final Car car, String tittle, String text, String buttonText) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
		builder.setTitle(tittle);
		builder.setMessage(text);
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doBuyCarAction(String.valueOf(car.getCarID()));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void clickBuyBtn(Car car) {
		// A logged-out user gets the shared login prompt and no purchase dialog; Utility.IS_LOGIN
		// is a global flag read at click time.
		if (!Utility.IS_LOGIN) {
			TelvivexUtil.showLoginAlertDialog(instance, "请先登录", "请先登录", "确定");
		} else {
			showLoginAlertDialog(car, "确定购买该汽车?", "确定购买该汽车?", "确定");
		}
	}

	private void doBuyCarAction(String carId) {
		Map<String, String> pas = new HashMap<String, String>();
		// Both the user ID and the sign come from the logged-in user, which clickBuyBtn checked
		// before this path can run.
		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		pas.put("carId", carId);
		pas.put("usersign", Utility.user.getSign());
		ApiClient.getInstance().doBuyCarAction(new ApiHandler() {

			@Override
			public void onSuccess(String content) {
				ReturnMessage rm = ApiData.getInstance().doBuyCarAction(content);
				// A return code of 0 means success; any other code toasts the server's own
				// message, e.g. code 1 with message "X" shows "X".
				if (rm.getReturnCode() == 0) {
					Utility.showToast(instance, "购买成功!");
				} else {
					Utility.showToast(instance, rm.getMessage());
				}
			}
		}, pas);
	}

	@Override
	public void goToPayActivity() {
		// Opens PayActivity with no extras.
		Intent intent = new Intent();
		intent.setClass(instance, PayActivity.class);
		instance.startActivity(intent);
	}
}
