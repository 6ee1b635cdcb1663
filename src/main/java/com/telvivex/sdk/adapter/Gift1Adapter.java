/*
 * Supplies the tab pages of a gift pager, one Gift1Fragment per tab, and takes its tab titles from
 * one of several fixed sets chosen by partner id in the constructor. getCount stays 0 until
 * setRealPager sets it to the number of titles, so no page is built before that call. Every
 * fragment is created with the tab position and the stored partner id.
 */
package com.telvivex.sdk.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.telvivex.sdk.Gift1Fragment;

public class Gift1Adapter extends FragmentStatePagerAdapter {
    
    protected static final String[] CONTENT_51 = new String[] { "热门", "抢星", "友情", "趣味", "金币", "奢侈" };
    protected static final String[] CONTENT_55 = new String[] { "热门", "抢星", "卡通", "VIP", "奢侈", "包裹" };
    protected static final String[] CONTENT_98 = new String[] { "爱情", "友情", "奢侈"};
    protected static final String[] CONTENT_TV = new String[] { "礼物"};
    private  String[] CONTENT = new String[] { "热门", "抢星", "普通", "卡通", "VIP", "奢侈" };
    
    private int _parterId = 55;
    private int pager = 0;
	
	public Gift1Adapter(FragmentManager fm,int parter_id) {
        super(fm);
        // Partner id 51 keeps 51, ids 55 and 0 both map to 55, id 11 maps to the one-title set,
        // and any other id maps to 98 with three titles.
        if(parter_id == 51)
        {
        	_parterId = 51;
        	CONTENT = CONTENT_51;
        }else if(parter_id == 55 || parter_id == 0)
        {
        	_parterId = 55;
        	CONTENT = CONTENT_55;
        }else if(parter_id == 11)
        {
        	_parterId = 11;
        	CONTENT = CONTENT_TV;
        }else
        {
        	_parterId = 98;
        	CONTENT = CONTENT_98;
        }
    }

    @Override
    public Gift1Fragment getItem(int position) {
        return Gift1Fragment.newInstance(position,_parterId);
    }
    
    public void setRealPager(){
    	this.pager = CONTENT.length;
    }

    @Override
    public int getCount() {
    	return pager;
    }

    public long getItemId(int position){
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the title array even when position reaches its length.
        return CONTENT[position % CONTENT.length];
    }

    @Override  
    public int getItemPosition(Object object){  
        return POSITION_NONE;
    }
    @Override
	 public Object instantiateItem(ViewGroup container, int position) {
		 Gift1Fragment f = (Gift1Fragment) super.instantiateItem(container, position);
		 return f;
	 }
    
}
