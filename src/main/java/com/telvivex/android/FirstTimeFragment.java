/*
 * One page of a three-page introduction. newInstance stores the page index both in a field and in
 * the arguments bundle. onCreate reads the index back from the arguments, so a fragment the system
 * recreates keeps its page. onCreateView picks the background for the page, and only page index 2
 * shows a button that starts HomeNewActivity and finishes the host.
 */
package com.telvivex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public final class FirstTimeFragment extends Fragment {

	private int mPager = 1;
	private Activity instance;
	
	public static FirstTimeFragment newInstance(int pager, Activity act) {
		FirstTimeFragment fragment = new FirstTimeFragment();
		fragment.mPager = pager;
		fragment.instance = act;
		Bundle args = new Bundle();
		args.putInt("pager", pager);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPager = getArguments().getInt("pager", mPager);
		}
		// The Activity passed to newInstance is lost when the system recreates the fragment with
		// its empty constructor, so fall back to the attached activity.
		if (instance == null) {
			instance = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mLayout = (FrameLayout) inflater.inflate(R.layout.item_first_time, container, false);
		RelativeLayout rela = (RelativeLayout)mLayout.findViewById(R.id.info_id);
		// An index other than 0, 1 or 2 keeps the layout's own background and shows no entry
		// button.
		if(mPager == 0) {
			rela.setBackgroundResource(R.drawable.info1);
		}
		else if(mPager == 1){
			rela.setBackgroundResource(R.drawable.info2);
		}
		else if(mPager == 2){
			rela.setBackgroundResource(R.drawable.info3);
			ImageButton goApp = (ImageButton)mLayout.findViewById(R.id.go_in_app);
			goApp.setVisibility(View.VISIBLE);
			goApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClass(instance, HomeNewActivity.class);
							instance.startActivity(intent);
							// Finishing the host keeps the introduction off the back stack once
							// the app is entered.
							instance.finish();
						}
					});
				}
			});
		}
		return mLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

}
