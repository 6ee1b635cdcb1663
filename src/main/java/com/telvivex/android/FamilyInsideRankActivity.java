/*
 * Shows one family's internal rankings as ViewPager pages with a sliding tab strip, and lets the
 * user switch between two ranking categories from a dropdown under the navigation bar. The
 * category and the intent's familyId go to FamilyInsideRankPagerAdapter. Choosing a category
 * updates the title, the selected item and the adapter's category, then refreshes the adapter and
 * the tab strip. The dropdown listeners are wired before mAdapter and mIndicator are assigned, but
 * they only read those fields at click time, after onCreate has set them.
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
import com.telvivex.sdk.adapter.FamilyInsideRankPagerAdapter;

public class FamilyInsideRankActivity extends TelvivexBaseActivity {

	private FamilyInsideRankActivity instance;

	private LinearLayout navBar;

	private ImageButton leftBtn;
	
	private ViewPager mPager;
	
	private FamilyInsideRankPagerAdapter mAdapter;

	private PagerSlidingTabStrip mIndicator;

	private RelativeLayout rankKindView;

	private PopupWindow rankKindWindow;

	private TextView titleView;

	private LinearLayout item1;

	private LinearLayout item2;
	
	/**
	 * 1 and 2 are the only values the dropdown items set; the adapter receives the current one.
	 */
	private int category = 1;//默认为明星榜
	
	private int familyId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_family_rank);

		// The intent must carry extras. A zero family id closes the screen.
		familyId = getIntent().getExtras().getInt("familyId");
		if (familyId == 0) {
			instance.finish();
			return;
		}
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText("家族明星排行榜");
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sharePopViewAction();

		// Built with the initial category 1; later changes go through setCategory on this same
		// adapter.
		mAdapter = new FamilyInsideRankPagerAdapter(getSupportFragmentManager(), category, familyId);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mIndicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// All three callbacks are empty, so page changes trigger nothing extra here.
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
	
	private void sharePopViewAction() {
		// The dropdown content is inflated once and reused by every window created from the title
		// tap.
		rankKindView = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.xiu_pop_family_inside_kind, null);

		item1 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind1);
		// Starts selected to match the default category 1 and the initial title.
		item1.setSelected(true);
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setText("家族明星排行榜");
				item1.setSelected(true);
				item2.setSelected(false);
				// rankKindWindow is only assigned when the title is tapped, and these items can
				// only be clicked inside that window, so it is non-null here.
				rankKindWindow.dismiss();
				category = 1;
				mAdapter.setCategory(category);
				// The adapter is notified before the tab strip, so the strip rebuilds its tabs
				// from the updated adapter.
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});
		item2 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind2);
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setText("家族富豪排行榜");
				item1.setSelected(false);
				item2.setSelected(true);
				rankKindWindow.dismiss();
				category = 2;
				mAdapter.setCategory(category);
				mAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		});

		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// rankKindWindow is replaced on every tap, so the item handlers always dismiss the
				// latest window.
				rankKindWindow = new PopupWindow(rankKindView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
				rankKindWindow.setBackgroundDrawable(new BitmapDrawable());
				rankKindWindow.setOutsideTouchable(true);
				rankKindWindow.setFocusable(true);
				rankKindWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
				rankKindWindow.showAsDropDown(navBar);
			}
		});
	}

}
