/*
 * Creates the three share-detail fragments for the current ShareBo, one for each position.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvivex.sdk.ShareDetailFragment;
import com.telvivex.sdk.ShareDetailFragment2;
import com.telvivex.sdk.ShareDetailFragment3;
import com.telvivex.sdk.bo.ShareBo;

/**
 * 分享详情的三个标签页: 详情, 评论, 礼物; 换分享后重建各页
 */
public class ShareDetailPagerAdapter extends FragmentStatePagerAdapter {
	protected static final String[] titles = new String[] { "详情", "评论", "礼物" };
	private ShareBo shareBo;

	public ShareDetailPagerAdapter(FragmentManager fm, ShareBo shareBo) {
		super(fm);
		this.shareBo = shareBo;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions 0 and 1 pick the first two fragments; any other position, including 2, falls
		// through to ShareDetailFragment3.
		if (position == 0) {
			return ShareDetailFragment.newInstance(shareBo);
		} else if (position == 1) {
			return ShareDetailFragment2.newInstance(shareBo);
		}
		return ShareDetailFragment3.newInstance(shareBo);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are always reported removed, so after setShareBo a call to notifyDataSetChanged
		// recreates all three pages with the new ShareBo.
		return POSITION_NONE;
	}

	public void setShareBo(ShareBo shareBo) {
		this.shareBo = shareBo;
	}
}
