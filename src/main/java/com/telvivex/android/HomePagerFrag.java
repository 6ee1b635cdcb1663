/*
 * Hosts the tabbed home screen: a ViewPager of pages from HomePagerFragAdapter under a tab
 * indicator, a left button for the host's side menu, a right button that opens search, and a
 * one-time help overlay. The root view is built once and cached in mainLayout, so later
 * onCreateView calls detach and return the same view. Each tab switch first stops any inline video
 * tracked in Utility, then sets the host's menu mode and refreshes the page at index 3.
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
import android.widget.RelativeLayout;

import com.telvivex.android.adapter.HomePagerFragAdapter;
import com.telvivex.sdk.HomePagerFragment;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.util.Utility;
import com.viewpagerindicator.TabPageIndicator;

import io.vov.vitamio.widget.VideoView;

public class HomePagerFrag extends Fragment {
	
	private ViewPager mPager;
	private HomeActivity instance;
	private RelativeLayout mainLayout;
	private HomePagerFragAdapter mAdapter;
	private TabPageIndicator mIndicator;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private RelativeLayout firstLay;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A cached root may still be attached to an earlier parent and must be removed, since a
		// view can have only one parent.
		if (mainLayout != null) {
	        ViewGroup parent = (ViewGroup) mainLayout.getParent();
	        if (parent != null) {
	        	parent.removeView(mainLayout);
	        }
	        return mainLayout;
	    }else{		
			mainLayout = (RelativeLayout)inflater.inflate(R.layout.activity_home_frag, container, false);
			instance =  (HomeActivity)getActivity();
			// Pages live in the activity's fragment manager, which is the manager that the tag
			// lookup in onPageSelected searches.
			mAdapter = new HomePagerFragAdapter(instance.getSupportFragmentManager());
		    mPager = (ViewPager)mainLayout.findViewById(R.id.pager);
		    mPager.setAdapter(mAdapter);
		    mPager.setOffscreenPageLimit(4);
		    mIndicator = (TabPageIndicator)mainLayout.findViewById(R.id.indicator);
		    mIndicator.setViewPager(mPager);
		    mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@SuppressWarnings("deprecation")
				@Override
				public void onPageSelected(int position) {				
					// An inline video is stopped before the tab changes. Its position is saved in
					// sharePlayHistory under its tag, the row's cover images are shown again, the
					// view is removed, and the shared flags are reset.
					if(Utility.isVideoViewAppend){
						VideoView videoView = Utility.getCustomerVideo();
						if(videoView != null){
							if(videoView.getTag() != null){
								Utility.sharePlayHistory.put(videoView.getTag().toString(), videoView.getCurrentPosition());
							}					
							videoView.stopPlayback();			  
							ViewGroup parent = (ViewGroup)videoView.getParent();
							if(parent != null){
								parent.findViewById(R.id.playPic).setVisibility(View.VISIBLE);
								parent.findViewById(R.id.roomPic).setVisibility(View.VISIBLE);
								parent.removeView(videoView);
							}
							Utility.isVideoViewAppend = false;
							Utility.appendPos = -2;
						}
					}						
					// Tab 3 uses menu mode 2, shows the follow tip while AppInfoKeeper allows it,
					// and reloads its page. Tab 0 uses mode 1, and every other tab uses mode 2.
					if(position == 3){
						instance.setMenuMode(2);
						if(AppInfoKeeper.shouldShowAtttips(instance)){
							Utility.showToast(getActivity(), "长按可以关注主播哦!");
							AppInfoKeeper.setAppAttInfo(getActivity());
						}
			    		// If no fragment is found under the tag, frag is null and the exception is
			    		// swallowed, so the tab is simply not refreshed.
			    		try{
							String _tag = makeFragmentName(mPager.getId(), position);
							HomePagerFragment frag = (HomePagerFragment)instance.getSupportFragmentManager().findFragmentByTag(_tag);
							frag.reFresh();
						}catch(Exception e){
							
						}
					}else if(position == 0){
						instance.setMenuMode(1);
					}else{
						instance.setMenuMode(2);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
		    	
		    });
			
			leftBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_left_btn);
			leftBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					instance.showLeftMenu();
				}
				
			});
			
			rightBtn =  (ImageButton)mainLayout.findViewById(R.id.nav_right_btn);
			rightBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(instance, SearchActivity.class);
					instance.startActivity(intent);
				}
				
			});			
			int use_count = AppInfoKeeper.getAppLoginNum(getActivity());				
			if(use_count == 0){
				firstLay =  (RelativeLayout)mainLayout.findViewById(R.id.first_layout);	
				firstLay.setBackgroundResource(R.drawable.xiu_help_bg);
				firstLay.setVisibility(View.VISIBLE);
				firstLay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						firstLay.setVisibility(View.GONE);
						AppInfoKeeper.setAppLoginNum(getActivity(), 1);
					}
				});
			}
			return mainLayout;
		}		
	}
	
    /**
     * Builds a page fragment's tag from the pager id and page index; for example, id 2131 and
     * index 3 give android:switcher:2131:3.
     */
    private String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
    
    /**
     * Passes the room as an intent extra; when not logged in, nothing happens.
     */
    public void doRoomInAction(Room room) {
		if(Utility.IS_LOGIN){
			Intent intent = new Intent(getActivity(),RoomActivity.class);
			intent.putExtra("room", room);
			instance.startActivity(intent);
		}
	}
}
