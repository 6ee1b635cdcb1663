/*
 * Lists history rooms read from the local room table under a nav bar whose left button closes the
 * screen. A tapped row first hides the soft keyboard if a view has focus, then passes its Room to
 * goRoomAction, which is empty here, so subclasses supply what happens next.
 */
package com.telvivex.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.adapter.RoomHistoryAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.sqllite.RoomTableManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryBaseActivity extends TelvivexBaseActivity {

	
	private ListView mListView;

	
	private RoomHistoryAdapter	roomSearchAdapter;
	private List<Room>			roomList	= new ArrayList<Room>();
	/**
	 * Set in onCreate so the anonymous listeners can reach the activity for finish, the
	 * application context and system services.
	 */
	protected HistoryBaseActivity instance;
	private LinearLayout	navBar;
	private ImageButton		leftBtn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu2_activity_history);
		mListView = (ListView) findViewById(R.id.historyList);
		
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View argo) {
				instance.finish();

			}
		});
		TextView titleView = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleView.setText(R.string.history);
		

		RoomTableManager roomDb = RoomTableManager.getInstance(instance.getApplicationContext());
		// The initial empty list is replaced here, and the adapter and the click handler both use
		// this same list.
		roomList = roomDb.getHistoryRoomByTime();
		roomSearchAdapter = new RoomHistoryAdapter(instance, roomList);
		mListView.setAdapter(roomSearchAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// Hide the soft keyboard before leaving for the room
				if (getCurrentFocus() != null) {
					InputMethodManager im = (InputMethodManager) instance
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Because the adapter was built from roomList, a row's position is also its index
				// in this list, so position 2 yields the third Room.
				goRoomAction(roomList.get(position));
			}

		});
	}
	
	// Overridden by subclasses to open the selected room
	public void goRoomAction(Room room) {

	}
	

}
