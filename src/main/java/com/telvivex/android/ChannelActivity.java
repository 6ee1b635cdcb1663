/*
 * Shows one channel. onCreate reads the Channel passed in the intent, puts its name in the nav bar
 * title, and fills the content frame with a ChannelRoomFragment built from the channel's id. When
 * a room is picked, doRoomInAction opens RoomActivity for it.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.dal.Room;

@SuppressWarnings("deprecation")
public class ChannelActivity extends HomeBaseActivity {

	private LinearLayout navBar;
	private ImageButton leftBtn;
	/**
	 * Set in onCreate so the anonymous click listener and doRoomInAction can reach this activity.
	 */
	protected ChannelActivity instance;
	private Channel channel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance = this;
		setContentView(R.layout.xiu_activity_channel);
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		// The launching intent must carry a Channel extra under the key "channel", because the
		// title and the fragment below both read from it.
		channel = (Channel) getIntent().getExtras().get("channel");
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(channel.getChnlname());
		
		/** 用fragment显示内容 */
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		ChannelRoomFragment zhiboFragment = ChannelRoomFragment.newInstance(channel.getChnlid());
		transaction.replace(R.id.content_frame, zhiboFragment);
		transaction.commit();
	}

	@Override
	public void doRoomInAction(Room room) {
		Intent intent = new Intent(this.instance, RoomActivity.class);
		intent.putExtra("room", room);
		// The Room travels under the key "room", the same key HistoryActivity uses when opening
		// RoomActivity.
		this.instance.startActivity(intent);
	}
	
}
