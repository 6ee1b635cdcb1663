/*
 * Feeds an expandable home list in which each channel is a group. When the general room list is
 * non-empty, one extra group at index channelList.size() holds those rooms under a fixed title.
 * Every child row shows two rooms side by side, so a group with n rooms has n/2 rows rounded up.
 * Each room cell loads its image, play icon, online count, star badge and name, opens the room
 * through HomeBaseActivity on click, and for some rooms sends a follow request on long press. The
 * lists are set or appended from outside and read on every bind.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页列表适配器
 * 
 */
public class HomeView2Adapter extends BaseExpandableListAdapter {
	private List<Channel> channelList = new ArrayList<Channel>();// 频道列表
	private List<Room> roomList = new ArrayList<Room>();// 直播间列表
	private Activity instance;// 所作用的activity
	private DisplayImageOptions options;
	private LinearLayout groupLayout;
	/**
	 * Spacing subtracted four times from the screen width when sizing a row.
	 */
	private int _devide = 4;

	public HomeView2Adapter(Activity instance) {
		this.instance = instance;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.xiu_room_default_bg)
				.showImageForEmptyUri(R.drawable.xiu_room_default_bg)
				.showImageOnFail(R.drawable.xiu_room_default_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children and groups are not exposed as objects; binding reads the lists directly.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(instance)
					.inflate(R.layout.xiu_item_home_list, null);
			viewHolder = new ViewHolder();
			viewHolder.mView = (LinearLayout) convertView
					.findViewById(R.id.home_item_list);
			viewHolder.item1 = (RelativeLayout) convertView.findViewById(R.id.item1);
			viewHolder.item2 = (RelativeLayout) convertView.findViewById(R.id.item2);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams params = viewHolder.mView.getLayoutParams();
		// Row height is derived from screen width: with screenWidth 1080 and _devide 4, (1080 -
		// 16) * 164 / 260 / 2 gives 335 in integer steps, plus 24dp converted to pixels.
		params.height =( Utility.screenWidth -_devide*4 ) * 164 / 260/2+ Utility.dip2px(24f);

		List<Room> roomListHere = null;
		// The index equal to channelList.size() is the extra group backed by roomList; any lower
		// index reads that channel's rooms.
		if (groupPosition != channelList.size()) {
			roomListHere = channelList.get(groupPosition).getRoomList();
		} else {
			roomListHere = roomList;
		}
		// Row childPosition holds rooms 2*childPosition and 2*childPosition+1; for example, row 2
		// shows rooms 4 and 5.
		final Room room1 = roomListHere.get(childPosition*2);
		viewHolder.item1.setVisibility(View.VISIBLE);
		doWithItem(viewHolder.item1, room1);

		// With an odd room count the last row has no second room; INVISIBLE rather than GONE keeps
		// the empty slot's space in the layout.
		if (roomListHere.size() > childPosition*2+1) {
			viewHolder.item2.setVisibility(View.VISIBLE);
			final Room room2 = roomListHere.get(childPosition*2+1);
			doWithItem(viewHolder.item2, room2);
		}else{
			viewHolder.item2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 这里处理每个item
	 * @param item
	 */
	private void doWithItem(RelativeLayout item,final Room room){
		// Binds one room into one of the two slots and replaces the slot's listeners on each call,
		// so a recycled cell acts on its current room.
		ImageView imageView = (ImageView) item.findViewById(R.id.roomPic);
		ImageLoader.getInstance().displayImage(room.getImage(), imageView, options);
		
		
		ImageView isOnlineImg = (ImageView) item.findViewById(R.id.menuPlay);
		TextView onlineNumTextView = (TextView) item.findViewById(R.id.onlineNum);
		onlineNumTextView.setText(String.valueOf(room.getOnlineuser()));
		// Room flags 6 and 11 choose the play icon by online state and hide the online count when
		// offline; any other flag gets the third icon and always shows the count.
		if(room.getRoomflag() == 6 || room.getRoomflag() == 11){
			if (room.getIsonline() == 0) {
				onlineNumTextView.setVisibility(View.GONE);
				isOnlineImg
						.setBackgroundResource(R.drawable.xiu_room_play_off);
			} else {
				isOnlineImg.setBackgroundResource(R.drawable.xiu_room_play_on);
				onlineNumTextView.setVisibility(View.VISIBLE);
			}
		}else{
			isOnlineImg
				.setBackgroundResource( R.drawable.xiu_room_play_three);
			onlineNumTextView.setVisibility(View.VISIBLE);
			isOnlineImg.setVisibility(View.VISIBLE);
		}
		
		ImageView signImg = (ImageView) item.findViewById(R.id.star_img);
		// Star types 2, 1 and 3 select the star2, star3 and star1 images; 0 or any other value
		// hides the badge.
		if(room.getStagestartype()==0 ){
			signImg.setVisibility(View.GONE);
		}else{
			if (room.getStagestartype() == 2) {
				signImg.setVisibility(View.VISIBLE);
				signImg.setImageResource(R.drawable.xiu_living_room_star2);
			} else if (room.getStagestartype() == 1) {
				signImg.setVisibility(View.VISIBLE);
				signImg.setImageResource(R.drawable.xiu_living_room_star3);
			} else if (room.getStagestartype() == 3) {
				signImg.setVisibility(View.VISIBLE);
				signImg.setImageResource(R.drawable.xiu_living_room_star1);
			} else {
				signImg.setVisibility(View.GONE);
			}
		}
		
		TextView nameTextView = (TextView) item.findViewById(R.id.name);
		// Rooms with flag 6 are labeled with the manager name instead of the room name.
		if(room.getRoomflag()!= 6){
			nameTextView.setText(room.getRoomname());
		}else{
			nameTextView.setText(room.getMngeridname());
		}
		
		FrameLayout btn = (FrameLayout) item.findViewById(R.id.top_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(instance != null){
					// The hosting activity must be a HomeBaseActivity, as the cast is unchecked.
					HomeBaseActivity baseHome = (HomeBaseActivity) instance;
					baseHome.doRoomInAction(room);
				}
			}
		});
		btn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only rooms with flag 6 and hasDetail 0 take a long press; for the others,
				// returning false leaves the event unconsumed.
				if(room.getHasDetail() == 0 && room.getRoomflag() == 6){//如果是主播
					// Without a login no request is sent and the press is not consumed.
					if(!Utility.IS_LOGIN){
						Utility.showToast(instance, "您还未登录!");
						return false;
					}
					// The follow request sends the logged-in user's id and sign, the room's
					// manager id as followId, and sid fixed to 0.
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", String.valueOf(Utility.user.getUserid()));
					params.put("followId", String.valueOf(room.getMngerid()));
					params.put("usersign", Utility.user.getSign());
					params.put("sid", "0");
					ApiClient.getInstance().doAddAttAction(new ApiHandler() {
						
						@Override
						public void onSuccess(String response) {
							ReturnMessage msg = ApiData.getInstance().doGetReturnMessage(response);
							// Only return code 0 shows the success toast; other codes show
							// nothing.
							if(msg.getReturnCode() == 0){
								Utility.showToast(instance, "新增关注成功!");
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							Utility.showToast(instance, content);
						}
					}, params);
					// The press is consumed as soon as the request is sent, before its result
					// arrives.
					return true;
				}else{
					return false;
				}
			}
		});
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int roomCount = 0;
		// A null or empty channel list, or the extra group's index, counts roomList; a channel
		// without a room list counts as 0.
		if (channelList == null || channelList.size() == 0
				|| groupPosition == channelList.size()) {
			roomCount = roomList.size();
		} else {
			roomCount =  channelList.get(groupPosition).getRoomList() == null ? 0
					: channelList.get(groupPosition).getRoomList().size();
		}
		// Rounds up to rows of two: 5 rooms give 2 + 1 = 3 rows, and 4 give 2.
		return (roomCount/2) + (roomCount%2 == 0 ? 0 : 1);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		int result = 0;
		if (roomList.size() != 0) {
			result = 1;
		}
		return channelList.size() + result;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new header is inflated on every call and stored in groupLayout, which therefore holds
		// only the most recent header.
		groupLayout = (LinearLayout) LayoutInflater.from(instance).inflate(
				R.layout.xiu2_home_index_group, null);
		View devideView = groupLayout.findViewById(R.id.index_group_devide);
		View devideView2 = groupLayout.findViewById(R.id.index_group_devide2);
		// The first group hides both dividers; later groups keep them as inflated, since each
		// header is new.
		if (groupPosition == 0) {
			devideView.setVisibility(View.GONE);
			devideView2.setVisibility(View.GONE);
		}

		ImageView iconImg = (ImageView) groupLayout
				.findViewById(R.id.index_group_right_icon);
		TextView moreText = (TextView) groupLayout
				.findViewById(R.id.index_group_right_more);
		// The extra group has no right icon or more text and shows a fixed title.
		if (groupPosition == channelList.size()) {
			iconImg.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		} else {
			iconImg.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
		}

		TextView titelView = (TextView) groupLayout
				.findViewById(R.id.index_group_title);
		if (groupPosition == channelList.size()) {
			titelView.setText("众星");
		} else {
			titelView.setText(channelList.get(groupPosition).getChnlname());
		}
		return groupLayout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 设置频道列表
	 * 
	 * @param channelList
	 */
	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}

	/**
	 * 设置直播间列表
	 * 
	 * @param roomList
	 */
	public void setRoomList(List<Room> roomList) {
		// Kept by reference; addRoomList appends into this same list.
		this.roomList = roomList;
	}

	/**
	 * 新增直播间列表
	 * 
	 * @param roomList
	 */
	public void addRoomList(List<Room> roomList) {
		// The argument must not be null, since addAll is called on it directly.
		this.roomList.addAll(roomList);
	}

	/**
	 * 取得频道列表
	 * 
	 * @return
	 */
	public List<Channel> getChannelList() {
		return channelList;
	}

	/**
	 * mView is the row whose height is set on each bind; item1 and item2 are the two room slots.
	 */
	static class ViewHolder {
		LinearLayout mView ;
		RelativeLayout item1;
		RelativeLayout item2;
	}

}
