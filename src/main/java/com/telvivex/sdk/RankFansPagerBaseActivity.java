/*
 * Fans ranking screen for a single room. It reads the room id from the launching intent, hands it
 * to the pager adapter, and links the pager to a tab indicator under a titled navigation bar whose
 * back button closes the activity.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.RankFansPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class RankFansPagerBaseActivity extends TelvivexBaseActivity {
	protected RankFansPagerBaseActivity instance;
	private ImageButton leftBtn;
	private LinearLayout navBar;
	private RankFansPagerAdapter mAdapter;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	private int roomId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu_activity_rank_fans);
		// The launching intent must carry extras, since getExtras() returns null without them; a
		// missing roomId key yields 0.
		roomId = getIntent().getExtras().getInt("roomId");
		mAdapter = new RankFansPagerAdapter(getSupportFragmentManager(), roomId);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// All callbacks are empty, so page changes do no work in this activity.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.rank_fans);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    public void goUserDetailAction(int uid) {
        
    }

}
