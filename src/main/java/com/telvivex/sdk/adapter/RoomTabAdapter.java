/*
 * Supplies four room tabs to a ViewPager with an icon indicator: two chat tabs, an online tab and
 * a more tab. getItem builds a new fragment for each position. num adds a count to the online
 * tab's title, and showTips puts a dot on the second tab; changes show once the pager and
 * indicator refresh.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvivex.sdk.R;
import com.telvivex.sdk.RoomTab1Fragment;
import com.telvivex.sdk.RoomTab3Fragment;
import com.telvivex.sdk.RoomTab4Fragment;
import com.telvivex.sdk.dal.Room;
import com.viewpagerindicator.IconPagerAdapter;

public class RoomTabAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    protected static final String[] titles = new String[]{"公聊", "私聊", "在线", "更多"};

    private Boolean showTips = false;
    private int num = 0;
    private Room room;

    public RoomTabAdapter(FragmentManager fm, Room room) {
        super(fm);
        this.room = room;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0 and 1 share one fragment type, told apart by the argument 1 or 2. Position 3
        // and above get the more fragment, told whether the room's flag is 6.
        if (position == 0) {
            fragment = RoomTab1Fragment.newInstance(1);
        } else if (position == 1) {
            fragment = RoomTab1Fragment.newInstance(2);
        }else if (position == 2) {
            fragment = RoomTab3Fragment.newInstance(room);
        } else {
            final Boolean isXiuchang = room.getRoomflag() == 6;
            fragment = RoomTab4Fragment.newInstance(isXiuchang);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With num 12 the online tab reads titles[2] followed by (12); a num of 0 or less shows
        // the plain title.
        final int pos = position % 4;
        if (pos == 2 && num > 0) {
            return new StringBuilder().append(titles[pos]).append("(").append(num).append(")").toString();
        }
        return titles[pos];
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged makes the ViewPager remove and
        // re-add each page.
        return POSITION_NONE;
    }

    @Override
    public int getIconResId(int index) {
        // Only the second tab shows the dot, and only while showTips is true; 0 means no icon.
        if (index == 1 && showTips) {
            return R.drawable.xiu_room_tab_msg_dot;
        }
        return 0;
    }

    public Boolean getShowTips() {
        return showTips;
    }

    public void setShowTips(Boolean showTips) {
        this.showTips = showTips;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
