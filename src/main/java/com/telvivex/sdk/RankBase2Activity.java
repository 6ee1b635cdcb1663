/*
 * Ranking screen with three categories sharing one tabbed pager. Tapping the title in the
 * navigation bar opens a drop-down popup. Picking an entry there retitles the screen, moves the
 * selection highlight, and pushes the category into the pager adapter before refreshing both the
 * adapter and the tab indicator. category starts at 1, matching the preselected first entry and
 * the first title set in onCreate. The popup's content view is inflated once, while the window
 * around it is rebuilt on every title tap.
 */
package com.telvivex.sdk;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.adapter.RankPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class RankBase2Activity extends TelvivexBaseActivity {
    /**
     * Set in onCreate and used as the Context for inflating the popup content.
     */
    protected RankBase2Activity instance;
    private ImageButton leftBtn;
    private LinearLayout navBar;
    private RankPagerAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private PopupWindow rankKindWindow;
    private RelativeLayout rankKindView;
    private LinearLayout item1;
    private LinearLayout item2;
    private LinearLayout item3;
    private TextView titleView;
    /**
     * Current category passed to the adapter: 1, 2 or 3 according to the chosen popup entry.
     */
    private int category = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.xiu2_activity_rank);
        navBar = (LinearLayout) findViewById(R.id.nav_bar);
        titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
        titleView.setText("明星榜");
        leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The popup handlers are wired before mAdapter exists, but they only read mAdapter when
        // clicked, which is after onCreate has finished.
        sharePopViewAction();
        // The adapter is built with the starting category 1, matching the preselected first entry.
        mAdapter = new RankPagerAdapter(getSupportFragmentManager(), category);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // All three callbacks are empty, so page changes do no extra work in this activity.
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
        LayoutInflater inflater = LayoutInflater.from(instance);
        rankKindView = (RelativeLayout) inflater.inflate(R.layout.xiu_pop_rank_kind, null);
        item1 = (LinearLayout) rankKindView
                .findViewById(R.id.rank_kind1);
        item1.setSelected(true);
        // Each entry handler follows the same order: title, exclusive selection, dismiss, then
        // category into the adapter before notifying it and the indicator, so the rebuilt pages
        // and tabs use the new category.
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText("明星榜");
                item1.setSelected(true);
                item2.setSelected(false);
                item3.setSelected(false);
                // rankKindWindow is assigned only in the title handler, and these entries are
                // reachable only inside that window, so it is non-null here.
                rankKindWindow.dismiss();
                category = 1;
                mAdapter.setCategory(category);
                mAdapter.notifyDataSetChanged();
                mIndicator.notifyDataSetChanged();
            }
        });
        item2 = (LinearLayout) rankKindView
                .findViewById(R.id.rank_kind2);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText("富豪榜");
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
        item3 = (LinearLayout) rankKindView
                .findViewById(R.id.rank_kind3);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText("礼物之星");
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
                // A fresh window is created on every tap around the same content view, so the
                // selection state set by the entry handlers carries over between openings.
                rankKindWindow = new PopupWindow(rankKindView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                // A background drawable is set so that, with outside touch enabled, taps outside
                // the popup and the back key dismiss it.
                rankKindWindow.setBackgroundDrawable(new BitmapDrawable());
                rankKindWindow.setOutsideTouchable(true);
                rankKindWindow.setFocusable(true);
                rankKindWindow
                        .setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
                // Anchored below the navigation bar and spanning the full width.
                rankKindWindow.showAsDropDown(navBar);
            }
        });
    }
    public void goUserDetailAction(int uid) {
        
    }
}
