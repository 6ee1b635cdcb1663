/*
 * Room search screen meant to be subclassed: getKind picks the title and goRoomAction receives the
 * tapped room. The search button trims the input and rejects an empty string with a toast.
 * Otherwise it shows a progress dialog and calls searchRoomList with the text as roomId. On
 * success it closes the dialog, replaces roomList, refreshes the adapter, and shows a toast when
 * nothing matched.
 */
package com.telvivex.sdk;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.sdk.adapter.AttListAdapter;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按房间号搜索房间, 点击结果交给 goRoomAction; getKind 0 进房间, 1 申请加入粉丝团
 */
public class SearchBaseActivity extends TelvivexBaseActivity {

	/**
	 * The activity itself, used inside the anonymous listeners, where this would refer to the
	 * listener.
	 */
	protected SearchBaseActivity instance;
	private List<Room> roomList = new ArrayList<Room>();
	private AttListAdapter roomAdapter;
	private EditText searchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu_activity_search_room);

		LinearLayout navBar = (LinearLayout) findViewById(R.id.nav_bar);
		((TextView) navBar.findViewById(R.id.home_tag_title)).setText(getKind() == 1 ? R.string.search_im
				: R.string.search_room);
		ImageButton leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		searchText = (EditText) findViewById(R.id.search_text);
		ListView listView = (ListView) findViewById(R.id.searchList);
		roomAdapter = new AttListAdapter(instance, 0);
		listView.setAdapter(roomAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes roomList, which is replaced on each successful search, so positions line
				// up with the list last given to the adapter.
				goRoomAction(roomList.get(position));
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearchAction(searchText.getText().toString().trim());
			}
		});
	}

	private void doSearchAction(String roomId) {
		// The input is already trimmed, so text made only of spaces counts as empty.
		if (roomId.length() == 0) {
			Utility.showToast(instance, "请输入房间号!");
			return;
		}
		Utility.showProgressDialog(instance, "搜索中...", "搜索中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		ApiClient.getInstance().searchRoomList(new ApiHandler() {
			@Override
			public void onSuccess(String content) {
				Utility.closeProgressDialog();
				roomList = ApiData.getInstance().doParseRoomList(content);
				roomAdapter.setUserList(roomList);
				roomAdapter.notifyDataSetChanged();
				if (roomList.size() == 0) {
					Utility.showToast(instance, "未找到对应的房间!");
				}
			}
		}, params);
	}

	/**
	 * Empty by default; subclasses override it together with getKind.
	 */
	public void goRoomAction(Room room) {
	}

	/**
	 * The default 0 shows the room search title, while a subclass that returns 1 shows the group
	 * search title.
	 */
	public int getKind() {
		return 0;
	}
}
