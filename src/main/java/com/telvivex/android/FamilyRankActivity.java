/*
 * Shows a paged ranking screen whose ranking category is picked from a drop-down popup under the
 * navigation bar. onCreate builds the popup's item views first, then creates the pager adapter
 * with the current category and binds the tab strip to the pager. Tapping the title opens the
 * popup. Tapping an item updates the title text, the items' selected states and the category
 * field, then pushes the category into the adapter and refreshes both the adapter and the tab
 * strip so pages and tabs are rebuilt.
 */
package com.telvivex.android;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.adapter.FamilyRankPagerAdapter;

public class FamilyRankActivity extends TelvivexBaseActivity {
	
	/**
	 * Held so listener code can use this activity as the context for inflating the popup layout.
	 */
	private FamilyRankActivity instance;
	private LinearLayout navBar;
	private TextView titleView;
	private ImageButton leftBtn;
	/**
	 * 排行榜类别
	 * 1：礼物收入
	 * 2：直播时长
	 * 3：新增主播
	 */
	private int category = 1;
	/**
	 * A new window is built on each title tap, so this is null until the first tap; the item
	 * listeners that dismiss it can only be clicked inside a popup that is already shown.
	 */
	private PopupWindow rankKindWindow;
	/**
	 * Exactly one of the three items is selected at a time, matching the category field and the
	 * title text; item1 starts selected to match the initial category 1.
	 */
	private LinearLayout item1, item2, item3;
	/**
	 * Inflated once and reused as the content of every popup window created from the title tap.
	 */
	private RelativeLayout rankKindView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_family_rank);
		
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		titleView = (TextView)navBar.findViewById(R.id.home_tag_title);
		titleView.setText("礼物收入");
		leftBtn = (ImageButton)navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Runs before the adapter and tab strip exist; the item listeners read mAdapter and
		// mIndicator only when clicked, after onCreate has assigned them.
		sharePopViewAction();
		
		// The adapter receives the category up front, so the first pages show category 1 before
		// any popup choice.
		mAdapter = new FamilyRankPagerAdapter(getSupportFragmentManager(), category);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mIndicator = (PagerSlidingTabStrip)findViewById(R.id.indicator);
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
	
	private ViewPager mPager;
	private PagerSlidingTabStrip mIndicator;
	private FamilyRankPagerAdapter mAdapter;
	
	private void sharePopViewAction() {
		rankKindView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_pop_family_kind, null);
		
		item1 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind1);
		item1.setSelected(true);
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setText("礼物收入");
				item1.setSelected(true);
				item2.setSelected(false);
				item3.setSelected(false);
				rankKindWindow.dismiss();
				
				// The category is set on the adapter before notifyDataSetChanged so the rebuilt
				// pages use the new value; the tab strip is notified last so its tabs follow the
				// refreshed adapter.
				category = 1;
				mAdapter.setCategory(category);
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});
		
		item2 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind2);
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setText("直播时长");
				item1.setSelected(false);
				item2.setSelected(true);
				item3.setSelected(false);
				rankKindWindow.dismiss();
				
				category = 2;
				mAdapter.setCategory(category);
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});
		
		item3 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind3);
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setText("新增主播");
				item1.setSelected(false);
				item2.setSelected(false);
				item3.setSelected(true);
				rankKindWindow.dismiss();
				
				category = 3;
				mAdapter.setCategory(category);
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});
		
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same inflated view is wrapped in a full-width, content-height window on each
				// tap; the false passed here is replaced by setFocusable(true) below, before the
				// popup is shown.
				rankKindWindow = new PopupWindow(rankKindView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
				// A background drawable is needed for outside touches to dismiss the popup on
				// older platform versions.
				rankKindWindow.setBackgroundDrawable(new BitmapDrawable());
				rankKindWindow.setOutsideTouchable(true);
				rankKindWindow.setFocusable(true);
				rankKindWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
				// Anchors the popup below the whole navigation bar, not below the title view that
				// was tapped.
				rankKindWindow.showAsDropDown(navBar);
			}
		});
	}
	
}
