/*
 * Builds a home screen with a ViewPager of channel pages and a TabPageIndicator2 tab strip, first
 * filled from channel data cached by ChannelDataKeeper and then replaced by the list the server
 * returns. The view is inflated once and kept in mainLayout, and later onCreateView calls only
 * detach it from its old parent and return it again. The channel list is shared by the adapter,
 * the page-change listener, the more-channels button and the host activity. The host must be a
 * HomeNewActivity that also implements AttOnlineInterface, because both casts run on
 * getActivity().
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvivex.android.adapter.HomePagerAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.common.MoreChannelInterface;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.handler.RoomChannelHandler;
import com.telvivex.sdk.sharedpref.ChannelDataKeeper;
import com.viewpagerindicator.TabPageIndicator2;

import java.util.ArrayList;
import java.util.List;

public class HomePagerFragment extends Fragment {
	
	private LinearLayout mainLayout;
	private HomeNewActivity instance;
	private RelativeLayout moreTabLay;
	private HomePagerAdapter mAdapter;
	private ImageView moreChannelBtn;
	private ApiHandler apiHandler;
	private AttOnlineInterface attOnlineInterface;
	/**
	 * private fields
	 */
	private ViewPager mPager;
	private TabPageIndicator2 mIndicator;

	/**
	 * Replaced as a whole list on each load rather than changed in place, so the listeners below
	 * always read the newest list through this field.
	 */
	private List<Channel> channelList = new ArrayList<Channel>();
	public HomePagerFragment() {
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A view can have only one parent, so the kept layout must be removed from its old
		// container before it is returned again; otherwise adding it fails with an
		// IllegalStateException.
		if(mainLayout != null) {
			final ViewGroup parent = (ViewGroup) mainLayout.getParent();
	        if (parent != null) {
	            parent.removeView(mainLayout);
	        }
		}else {
			instance = (HomeNewActivity)getActivity();
			attOnlineInterface = (AttOnlineInterface)getActivity();
			mainLayout = (LinearLayout) inflater.inflate(R.layout.xiu2_frag_home_pager,container,false);
			
			ImageButton searchBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_left_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(instance,  SearchActivity.class);
					instance.startActivity(intent);
				}
			});
			
			ImageButton onlineBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_right_btn);
			onlineBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					attOnlineInterface.popAttOnlineFragment();
				}
			});
			// The cached list fills the pager at once, so it has pages while the server request
			// below is still running.
			channelList = ApiData.getInstance().getChannelList2(ChannelDataKeeper.getChannelData(instance));
			mAdapter = new HomePagerAdapter(instance.getSupportFragmentManager());
			mAdapter.setChannelList(channelList);
			mPager = (ViewPager)mainLayout.findViewById(R.id.pager);
	        mPager.setAdapter(mAdapter);
	        mIndicator = (TabPageIndicator2)mainLayout.findViewById(R.id.indicator);
	        mIndicator.setViewPager(mPager);
	        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					// arg0 is the selected page index, and it matches channelList because the
					// adapter was given this same list.
					instance.selectChannelWithChannel(channelList.get(arg0));
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
	        
	      //获取分类列表
			apiHandler =new ApiHandler(){
				@Override
				public void onSuccess(String content) {
					channelList = ApiData.getInstance().getChannelList2(content);
					// A server result is cached only when it parses to more than one channel. With
					// one or none, the cached data is parsed again and used instead, so a poor
					// response never overwrites a good cache.
					if(channelList.size()>1){
						ChannelDataKeeper.keepChannelData(instance, content);
					}else{
						channelList = ApiData.getInstance().
								getChannelList2(ChannelDataKeeper.getChannelData(instance));
					}
					mAdapter.setChannelList(channelList);
					mAdapter.notifyDataSetChanged();
					// Passing the pager again makes the indicator rebuild its tabs for the new
					// list.
					mIndicator.setViewPager(mPager);
					instance.setChannelList(channelList);
				}
				@Override
		    	public void onFailure(java.lang.Throwable error, String content) {
					channelList = ApiData.getInstance().
							getChannelList2(ChannelDataKeeper.getChannelData(instance));
					mAdapter.setChannelList(channelList);
					mAdapter.notifyDataSetChanged();
					mIndicator.setViewPager(mPager);
					instance.setChannelList(channelList);
		    	}
			};
			// Sent only after apiHandler exists, since the handler is passed into the request.
			ApiClient.getInstance().getChannelList(apiHandler, null);
			
			moreChannelBtn = (ImageView)mainLayout.findViewById(R.id.more_tab_btn);
			moreChannelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// moreTabLay is assigned further down, but a click can only come after
					// onCreateView has finished, so it is set by then.
					moreTabLay.setVisibility(View.VISIBLE);
					if(instance instanceof MoreChannelInterface){
						instance.popMoreChannelFragment(channelList);
					
					}
				}
			});
			
			moreTabLay = (RelativeLayout)mainLayout.findViewById(R.id.tab_select_lay);
			moreTabLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the shown overlay hides it and asks the activity to close the
					// more-channels view that the button opened.
					moreTabLay.setVisibility(View.GONE);
					if(instance instanceof MoreChannelInterface){
						instance.closeMoreChannelFragment();
					}
				}
			});
			
			// Lets the activity hide the overlay itself through hideFragment.
			RoomChannelHandler chatHandler = new RoomChannelHandler() {
				
				@Override
				public void hideFragment() {
					
					moreTabLay.setVisibility(View.GONE);
				}
			};
			
			if(instance instanceof MoreChannelInterface){
				instance.setRoomChannelHandler(chatHandler);
			}
			
		}
		return  (LinearLayout)mainLayout;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
	}
	
	/**
	 * Must only be called after onCreateView has run, because mIndicator is null until then.
	 */
	public void setSelection(int postion){
		mIndicator.setCurrentItem(postion);
	}
}
