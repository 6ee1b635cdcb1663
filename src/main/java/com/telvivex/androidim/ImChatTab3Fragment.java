/*
 * Lists the members of the host's group, highest level first, and marks level 1 with " (群主)". The
 * list is reloaded from the database on every onResume. A tap passes that member's user id to the
 * host's goToUserDetail.
 */
package com.telvivex.androidim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvivex.androidim.sqllite.GroupUsers;
import com.telvivex.sdk.intent.ImRoomTab3Interface;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 群成员标签页, 点击成员打开其资料
 */
public class ImChatTab3Fragment extends Fragment {

	private List<GroupUsers> usersList = new ArrayList<GroupUsers>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.im2_frag_chat_tab1, container, false);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.im2_item_member);
		listView.setAdapter(adapter);
		// Position maps straight into usersList because onResume adds the adapter labels in the
		// same order from that list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ImRoomTab3Interface) getActivity()).goToUserDetail(String.valueOf(usersList.get(position).getUserId()));
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		int groupId = ((ImRoomTab3Interface) getActivity()).getGroupId();
		usersList = DataSupport.where("groupId = ? order by level desc", String.valueOf(groupId)).find(GroupUsers.class);
		// Clearing before refilling keeps labels from piling up across resumes.
		adapter.clear();
		for (GroupUsers users : usersList) {
			adapter.add(users.getNickName() + (users.getLevel() == 1 ? " (群主)" : ""));
		}
	}
}
