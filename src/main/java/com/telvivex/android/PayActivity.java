/*
 * Shows the payment methods as six selectable rows. Tapping one highlights it alone; when
 * Utility.IS_LOGIN is set it opens that method's payment screen with the roomId this screen was
 * started with, otherwise it shows a login prompt. The three mobile-card rows all open
 * MobilepayActivity and differ only in the cardKind extra they pass.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.android.wxapi.WXPayEntryActivity;
import com.telvivex.sdk.util.Utility;

public class PayActivity extends TelvivexBaseActivity {
	
	/**
	 * Static, and reassigned by each onCreate, so it refers to the most recently created
	 * PayActivity; the click handlers use it as the context for dialogs and startActivity.
	 */
	private static PayActivity instance;
	
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private LinearLayout aliPay;
	private LinearLayout dianxinPay;
	private LinearLayout yidongPay;
	private LinearLayout weixinPay;
	private LinearLayout unionPay;
	private LinearLayout billPay;
	/**
	 * Stays 0 when the launching intent has no extras.
	 */
	private int roomId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		PayActivity.instance = this;
		
		this.setContentView(R.layout.activity_pay_1);
		
		this.navBar = (LinearLayout)this.findViewById(R.id.nav_bar);
		this.leftBtn = (ImageButton)this.navBar.findViewById(R.id.nav_left_btn);
		this.leftBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				PayActivity.this.finish();
			}
			
		});
		TextView titleView = (TextView)this.navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.pay);	
		
		this.aliPay = (LinearLayout)this.findViewById(R.id.alipay_btn);
		this.aliPay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Every row is cleared before the tapped one is selected, so at most one row is
				// highlighted at a time.
				unSelectedAllBtn();
				v.setSelected(true);
				if (!Utility.IS_LOGIN)
				{
					// When not logged in, the row still stays highlighted but no payment screen is
					// opened.
					TelvivexUtil.showLoginAlertDialog(PayActivity.instance, "请先登录", "请先登录", "确定");
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(PayActivity.instance, AlipayActivity.class);
					intent.putExtra("roomId", roomId);
					PayActivity.instance.startActivity(intent);
				}
			}
			
		});
		
		this.dianxinPay = (LinearLayout)this.findViewById(R.id.dianxin_btn);
		this.dianxinPay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				unSelectedAllBtn();
				v.setSelected(true);
				if (!Utility.IS_LOGIN)
				{
					TelvivexUtil.showLoginAlertDialog(PayActivity.instance, "请先登录", "请先登录", "确定");
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(PayActivity.instance, MobilepayActivity.class);
					intent.putExtra("roomId", roomId);
					// cardKind tells MobilepayActivity which card flow to run: 3 here, 0 for the
					// yidong row and 1 for the union row.
					intent.putExtra("cardKind", 3);
					PayActivity.instance.startActivity(intent);
				}
			}
			
		});
		
		this.yidongPay = (LinearLayout)this.findViewById(R.id.yidong_btn);
		this.yidongPay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				unSelectedAllBtn();
				v.setSelected(true);
				if (!Utility.IS_LOGIN)
				{
					TelvivexUtil.showLoginAlertDialog(PayActivity.instance, "请先登录", "请先登录", "确定");
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(PayActivity.instance, MobilepayActivity.class);
					intent.putExtra("roomId", roomId);
					// Same target as the dianxin row; only cardKind differs.
					intent.putExtra("cardKind", 0);
					PayActivity.instance.startActivity(intent);
				}
			}
			
		});
		
		this.unionPay = (LinearLayout)this.findViewById(R.id.union_btn);
		this.unionPay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				unSelectedAllBtn();
				v.setSelected(true);
				if (!Utility.IS_LOGIN)
				{
					TelvivexUtil.showLoginAlertDialog(PayActivity.instance, "请先登录", "请先登录", "确定");
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(PayActivity.instance, MobilepayActivity.class);
					intent.putExtra("roomId", roomId);
					intent.putExtra("cardKind", 1);
					PayActivity.instance.startActivity(intent);
				}
			}
			
		});
		
		this.billPay = (LinearLayout)this.findViewById(R.id.bill_btn);
		this.billPay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				unSelectedAllBtn();
				v.setSelected(true);
				if (!Utility.IS_LOGIN)
				{
					TelvivexUtil.showLoginAlertDialog(PayActivity.instance, "请先登录", "请先登录", "确定");
				}
				else
				{
					Intent intent = new Intent();
					// The bill row opens its own screen and passes only roomId, with no cardKind.
					intent.setClass(PayActivity.instance, BillpayActivity.class);
					intent.putExtra("roomId", roomId);
					PayActivity.instance.startActivity(intent);
				}
			}
			
		});
		
		this.weixinPay = (LinearLayout)this.findViewById(R.id.weixin_btn);
		this.weixinPay.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				unSelectedAllBtn();
				v.setSelected(true);
				if (!Utility.IS_LOGIN)
				{
					TelvivexUtil.showLoginAlertDialog(PayActivity.instance, "请先登录", "请先登录", "确定");
				}
				else
				{
					Intent intent = new Intent();
					// The weixin row opens WXPayEntryActivity with roomId, like the other
					// single-method rows.
					intent.setClass(PayActivity.instance, WXPayEntryActivity.class);
					intent.putExtra("roomId", roomId);
					PayActivity.instance.startActivity(intent);
				}
			}
			
		});
		// roomId is read after the listeners are set, which still works because each handler reads
		// the field when clicked, not when the listener is created.
		if (this.getIntent() != null)
		{
			if (this.getIntent().getExtras() != null)
			{
				// getInt returns 0 when the roomId key is absent, matching the field's default.
				this.roomId = this.getIntent().getExtras().getInt("roomId");
			}
		}
		
	}
	
	/**
	 * Clears the selected state of all six rows; each click handler calls it first.
	 */
	private void unSelectedAllBtn()
	{
		this.aliPay.setSelected(false);
		this.dianxinPay.setSelected(false);
		this.yidongPay.setSelected(false);
		this.billPay.setSelected(false);
		this.unionPay.setSelected(false);
		this.weixinPay.setSelected(false);
	}
}
