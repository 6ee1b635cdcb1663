/*
 * Shows a ranking screen: a nav bar with a back button and a category label, a ViewPager of rank
 * pages fed by RankPagerAdapter, and tabs bound to that pager. Tapping the label opens a drop-down
 * popup with three choices. Picking one sets the label, marks only that item as selected,
 * dismisses the popup, and passes category 1, 2 or 3 to the adapter before notifying the adapter
 * and the tabs. category starts at 1, matching the initial label text and item1's selected state.
 */
package com.telvivex.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.RankPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class RankBaseActivity extends TelvivexBaseActivity {
	private LinearLayout navBar;
	private RankPagerAdapter mAdapter;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private ImageButton leftBtn;
	private TextView rightText;

	/**
	 * Holds this activity, used as the context for inflating the popup layout.
	 */
	protected RankBaseActivity instance;
	private PopupWindow rankKindWindow;
	private RelativeLayout rankKindView;
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout item3;
	
	/**
	 * Values 1, 2 and 3 correspond to item1, item2 and item3.
	 */
	private int category = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		setContentView(R.layout.xiu_activity_rank);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleView = (TextView) navBar
				.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.fans_rank);

		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightText = (TextView) navBar.findViewById(R.id.nav_right_text);
		rightText.setText("明星");

		// Must run after rightText is found, because it attaches the popup's opening listener to
		// rightText; mAdapter is read only inside click handlers, so it may be created afterwards.
		sharePopViewAction();

		mAdapter = new RankPagerAdapter(getSupportFragmentManager(), category);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int position) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
					}
				});
	}

	private void sharePopViewAction() {
		LayoutInflater layoutInflater = LayoutInflater.from(instance);
		rankKindView = (RelativeLayout) layoutInflater.inflate(
				R.layout.xiu_pop_rank_kind, null);

		item1 = (LinearLayout) rankKindView.findViewById(R.id.rank_kind1);
		item1.setSelected(true);
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightText.setText("明星");
				item1.setSelected(true);
				item2.setSelected(false);
				item3.setSelected(false);
				rankKindWindow.dismiss();
				
				// The adapter is updated and notified before the indicator, so the tabs rebuild
				// from the new category's pages.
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
				rightText.setText("富豪");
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
				rightText.setText("礼物");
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

		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new PopupWindow wraps the same rankKindView on every tap; the item handlers
				// dismiss whichever window rankKindWindow refers to at that moment.
				rankKindWindow = new PopupWindow(rankKindView,
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, false);
				// A background drawable is needed for outside touches to dismiss the popup on
				// older Android releases.
				rankKindWindow.setBackgroundDrawable(new BitmapDrawable());
				rankKindWindow.setOutsideTouchable(true);
				rankKindWindow.setFocusable(true);
				rankKindWindow
						.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
				rankKindWindow.showAsDropDown(navBar);
			}
		});

	}

	public void goUserDetailAction(int userId) {

	}

}
