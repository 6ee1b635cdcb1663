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
		// Retained so that mGridView survives a configuration change and onCreateView can reuse
		// it.
		fragment.setRetainInstance(true);
		fragment.setGiftList(list);
		fragment.instance = act;
		return fragment;
	}
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }  
	
	@Override  
    public void onDestroy() {
        super.onDestroy();  
        this.unbindDrawables(mGridView);
    } 
	
	 @SuppressWarnings("deprecation")
	private void unbindDrawables(View view) {  
	        try{
	        if (view.getBackground() != null) {
	            // The callback is cleared first so the drawable no longer holds a reference to the
	            // view.
	            view.getBackground().setCallback(null);
	            
	            BitmapDrawable bd= (BitmapDrawable) view.getBackground();
	            
	            view.setBackgroundResource(0);
	            bd.getBitmap().recycle();
	            //onDestroy中并没有强制终止Bitmap的读取操作，所以这里recyle可能会出现异常导致程序崩溃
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
		// A reused grid must be taken out of its old parent, because a view can have only one
		// parent.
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
