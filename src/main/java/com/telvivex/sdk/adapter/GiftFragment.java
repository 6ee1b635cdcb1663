/*
 * Shows one page of gifts as a grid. newInstance stores a copy of the gift list in the arguments,
 * and onCreate reads it back and takes the current activity. onCreateView builds a GridView with a
 * GiftGridViewAdapter the first time and returns that same grid on later calls. onDestroy walks
 * the grid's view tree, detaching background drawables and emptying child layouts.
 */
package com.telvivex.sdk.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.RoomBaseActivity;
import com.telvivex.sdk.dal.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment {
	
	private GridView mGridView;
	
	private GiftGridViewAdapter mAdapter;
	
	private List<Gift> giftList = new ArrayList<Gift>();
	 
	private RoomBaseActivity instance;

	/**
	 * 创建当前Fragment的实例
	 */
	public static GiftFragment newInstance(List<Gift> list,RoomBaseActivity act) {
		GiftFragment fragment = new GiftFragment();
		// Not retained: after a configuration change the fragment is made again from its
		// arguments, and builds its grid for the new activity instead of keeping the old one.
		Bundle args = new Bundle();
		// Copied into an ArrayList so the argument is Serializable and later changes to the
		// caller's list do not reach this page.
		args.putSerializable("giftList", new ArrayList<Gift>(list));
		fragment.setArguments(args);
		// Set directly so the fragment has an activity before onCreate runs; onCreate then
		// replaces it with getActivity(), cast to RoomBaseActivity.
		fragment.instance = act;
		return fragment;
	}
	
	@SuppressWarnings("unchecked")
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Rebuilt from the arguments each time the fragment is created, which replaces any list
        // given earlier through setGiftList.
        giftList = (List<Gift>) getArguments().getSerializable("giftList");
        instance = (RoomBaseActivity) getActivity();
    }  
	
	@Override  
    public void onDestroy() {
        super.onDestroy();  
        this.unbindDrawables(mGridView);
    } 
	
	 @SuppressWarnings("deprecation")
	private void unbindDrawables(View view) {  
	        // Any exception stops the walk at that point and is swallowed, so onDestroy still
	        // completes.
	        try{
	        // Clearing the callback and setting background resource 0 detach the drawable from the
	        // view.
	        if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	            
	            BitmapDrawable bd= (BitmapDrawable) view.getBackground();
	            
	            view.setBackgroundResource(0);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            ((ViewGroup) view).removeAllViews();  
	        }  
	        }catch(Exception e){
	        	
	        }
	    }  
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The grid is kept across onCreateView calls; on reuse it is first removed from its old
		// parent, because a view that still has a parent cannot be added to another.
		if(mGridView != null){
			ViewGroup parent = (ViewGroup) mGridView.getParent();  
			if(parent != null){
				parent.removeView(mGridView);
			}
			return mGridView;
		}else {
			mGridView = (GridView)inflater.inflate(R.layout.xiu_frag_room_gift, null);
			mAdapter = new GiftGridViewAdapter(instance);
			mAdapter.setGiftList(giftList);
			mGridView.setAdapter(mAdapter);
			return mGridView;
		}
		
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	} 
	
	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}

	public RoomBaseActivity getInstance() {
		return instance;
	}
	
}
