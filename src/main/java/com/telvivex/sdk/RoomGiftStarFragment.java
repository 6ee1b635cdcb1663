/*
 * Grid of gifts shown in a room screen. The gift list can be set before or after the view exists,
 * and refreshGift pushes it into the adapter once the adapter has been created. Tapping the
 * transparent area hides the panel. The send button posts a message with code 1013 to the host
 * RoomBaseActivity's handler.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvivex.sdk.adapter.GiftGridViewAdapter;
import com.telvivex.sdk.dal.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * 周星礼物面板: 选一个礼物送给主播(code 1013)
 */
public class RoomGiftStarFragment extends Fragment {

	private List<Gift> giftList = new ArrayList<Gift>();
	private GiftGridViewAdapter mAdapter;

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}

	/**
	 * Does nothing before onCreateView; onCreateView itself passes the current giftList, so a list
	 * set earlier is not lost.
	 */
	public void refreshGift() {
		if (mAdapter != null) {
			mAdapter.setGiftList(giftList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final RoomBaseActivity instance = (RoomBaseActivity) getActivity();
		View mLayout = inflater.inflate(R.layout.xiu2_frag_room_gift_star, container, false);
		GridView gridView = (GridView) mLayout.findViewById(R.id.star_gift_grid);
		mAdapter = new GiftGridViewAdapter(instance);
		mAdapter.setGiftList(giftList);
		gridView.setAdapter(mAdapter);

		mLayout.findViewById(R.id.space_touming_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.hideGiftFragment();
			}
		});
		mLayout.findViewById(R.id.star_gift_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// stageNum is fixed at 1, and the bundle carries only these two values.
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("code", 1013);
				b.putInt("stageNum", 1);
				msg.setData(b);
				instance.getHandler().sendMessage(msg);
			}
		});
		return mLayout;
	}
}
