/*
 * Shows a group's chat as text or image rows. onCreateView reads the group id from the host
 * activity and loads the newest PAGE_SIZE stored messages whose kind is not 1. It sorts them with
 * GroupMessage's natural order, scrolls to the end, and registers itself with the activity as
 * ChatHandler so addChatMessage receives later messages. The host must implement
 * ImRoomTab1Interface and ImRoomTab3Interface, and PicInterface for picture clicks. Sender names
 * come from findUser, which caches GroupUsers rows by user id.
 */
package com.telvivex.androidim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.androidim.intent.PicInterface;
import com.telvivex.androidim.sqllite.GroupUsers;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.intent.ChatHandler;
import com.telvivex.sdk.intent.ImRoomTab1Interface;
import com.telvivex.sdk.intent.ImRoomTab3Interface;
import com.telvivex.sdk.sqllite.GroupMessage;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 群聊标签页: 文字, 图片和 gif 表情消息 (语音在聊天界面下方的列表)
 */
public class ImChatTab1Fragment extends Fragment implements ChatHandler {

	private static final int PAGE_SIZE = 50;

	private ListView listView;
	private ChatAdapter adapter;
	private List<GroupMessage> messages = new ArrayList<GroupMessage>();
	private SparseArray<GroupUsers> groupUsersArray = new SparseArray<GroupUsers>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.im2_frag_chat_tab1, container, false);
		int groupId = ((ImRoomTab3Interface) getActivity()).getGroupId();
		// Taking the newest rows by descending id keeps only the last 50, so older messages are
		// not loaded.
		messages = DataSupport
				.where("groupId = ? and kind<>1 order by groupMessageId desc", String.valueOf(groupId))
				.limit(PAGE_SIZE).find(GroupMessage.class);
		Collections.sort(messages);
		adapter = new ChatAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setSelection(messages.size() - 1);
		((ImRoomTab1Interface) getActivity()).setChatHandler(this);
		return listView;
	}

	@Override
	public void addChatMessage(GroupMessage groupMessage) {
		// Appends without checking kind, then scrolls so the newest row is visible.
		messages.add(groupMessage);
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * Looks in the cache first, then falls back to the database for this group and user. A user
	 * found there is cached, but a miss is not, so an unknown user is queried again on each bind
	 * and shown by numeric id.
	 */
	private GroupUsers findUser(GroupMessage mess) {
		GroupUsers users = groupUsersArray.get(mess.getUserId());
		if (users == null) {
			List<GroupUsers> list = DataSupport.where("groupId = ? and userId = ?",
					String.valueOf(mess.getGroupId()), String.valueOf(mess.getUserId())).find(GroupUsers.class);
			if (list.size() > 0) {
				users = list.get(0);
				groupUsersArray.put(users.getUserId(), users);
			}
		}
		return users;
	}

	private class ChatAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ChatAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.im2_item_chat, parent, false);
			}
			final GroupMessage mess = messages.get(position);
			GroupUsers users = findUser(mess);
			TextView nameView = (TextView) convertView.findViewById(R.id.chat_user_name);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			ImageView picView = (ImageView) convertView.findViewById(R.id.chat_pic);
			nameView.setText(users != null ? users.getNickName() : String.valueOf(mess.getUserId()));
			if (mess.getKind() == 0) {
				textView.setVisibility(View.VISIBLE);
				picView.setVisibility(View.GONE);
				textView.setText(mess.getMessage());
			} else {
				textView.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
				// Kind 3 carries its image URL in the message itself. Any other non-zero kind is
				// fetched from the im/file endpoint with the file id and the current user's id and
				// imKey.
				String url = mess.getKind() == 3 ? mess.getMessage() : ApiClient.getShareBaseUrl()
						+ "/im/file?fileId=" + mess.getFileId() + "&userId=" + Utility.user.getUserid()
						+ "&imKey=" + Utility.user.getImKey();
				ImageLoader.getInstance().displayImage(url, picView);
				// The listener is set on every bind because rows are recycled, so it must capture
				// this row's message. Only kind 2 opens the picture.
				picView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mess.getKind() == 2) {
							((PicInterface) getActivity()).clickPic(mess);
						}
					}
				});
			}
			return convertView;
		}
	}
}
