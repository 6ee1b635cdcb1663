/*
 * Splits a flat gift list into pages of eight and serves each page as a GiftFragment. getCount is
 * the ceiling of the list size divided by eight, and getItem copies the gifts in that page's index
 * range into a new list. POSITION_NONE makes every page rebuild on notifyDataSetChanged, so a list
 * given to setGiftList shows on all pages.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.telvivex.sdk.RoomBaseActivity;
import com.telvivex.sdk.dal.Gift;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    
	private List<Gift> giftList = new ArrayList<Gift>();
	private RoomBaseActivity instance;
	
	private int pagerSize = 8;
	
	public GiftFragmentAdapter(FragmentManager fm,Activity act) {
        super(fm);
        instance = (RoomBaseActivity)act;
    }

    @Override
    public Fragment getItem(int position){
    	List<Gift> tempGiftList = new ArrayList<Gift>();
    	
    	int _beg = position*pagerSize;
    	// The end is capped at the list size: with 19 gifts, page 2 covers indexes 16 to 18.
    	int _end = Math.min((position+1)*pagerSize, giftList.size());
    	for(int i=_beg;i<_end;i++){
    		tempGiftList.add(giftList.get(i));
    	}
    	
    	return GiftFragment.newInstance(tempGiftList,instance);
      }

    @Override
    public int getCount() {
    	// 19 gifts give 2 + 1 = 3 pages, 16 gifts give exactly 2, and an empty list gives 0.
    	int __count = (giftList.size() / pagerSize) + (giftList.size() % pagerSize == 0?0:1);
        return __count;
    }
    
    @Override
    public CharSequence getPageTitle(int position){
        return "";
    }
    
    @Override
	 public Object instantiateItem(ViewGroup container, int position) {
		 GiftFragment f = (GiftFragment) super.instantiateItem(container, position);
		 return f;
	 }

	@Override
	public int getIconResId(int index) {
		return 0;
	}
    
	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}
	@Override  
    public int getItemPosition(Object object){  
        return POSITION_NONE;
    } 
}
