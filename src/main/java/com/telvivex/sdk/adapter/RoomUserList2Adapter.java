/*
 * Feeds a room's user list from user records kept by SocketsServer. setM_arrUserInfo splits the
 * records by id into userList and guestList. getCount and getView show userList ten rows per page,
 * plus one extra row holding the youkeCount figure once every user fits. Each user row shows an
 * avatar, rich, star, VIP, active-event and device badges, and an action bar that opens only for
 * the user whose id equals showBarPos. Taps on the bar's seven buttons go back to the hosting
 * Activity through UserListInterface, and level changes fetched from SocketsServer override the
 * levels stored in each record.
 */
package com.telvivex.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.UserJson;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.UserAuth;
import com.telvivex.sdk.sockets.UserInfoChange;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomUserList2Adapter extends BaseAdapter {
	private Activity instance;
	private UserListInterface callBack;
	/**
	 * Full list last handed to setM_arrUserInfo; getView reads only userList, whose indexes map
	 * straight to row positions.
	 */
	private List<UserInfoEx> m_arrUserInfo = new ArrayList<UserInfoEx>();
	private List<UserInfoEx> userList = new ArrayList<UserInfoEx>();
	private List<UserInfoEx> guestList = new ArrayList<UserInfoEx>();
	/**
	 * getView searches this list, and the first entry for a user with a positive level wins over
	 * the level stored in the record.
	 */
	private List<UserInfoChange> userChangeList = new ArrayList<UserInfoChange>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options,option2;
	/**
	 * Number of ten-row pages shown; it only grows, through showNextPager.
	 */
	private int pager = 1;//分页
	/**
	 * When above zero, getCount may add one trailing row, which getView draws with guest_lay and
	 * this count.
	 */
	private int youkeCount = 1;//游客数
	/**
	 * Holds a user id, not a row position; getView compares it with each row's m_nUserId to decide
	 * which row shows the action bar.
	 */
	private int showBarPos = -1;//显示黑色长条的用户ID
	private int roomUserId = -1;//房间主持人ID
	/**
	 * The default 6 takes the room-host star branch in getView; any other value takes the
	 * getParterHostLevel branch.
	 */
	private int roomFlag = 6;
	
	public RoomUserList2Adapter(Activity instance){
		this.instance = instance;
		// The Activity must implement UserListInterface, or this cast throws ClassCastException at
		// construction.
		this.callBack = (UserListInterface) instance;
		m_arrUserInfo = SocketsServer.getInstance().getM_arrUserInfo();
		// Avatars fall back to xiu_default_avatar while loading, for an empty URL and on failure;
		// both option sets cache in memory and on disk and decode as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
	     .showStubImage(R.drawable.xiu_default_avatar)
	     .showImageForEmptyUri(R.drawable.xiu_default_avatar)
	     .showImageOnFail(R.drawable.xiu_default_avatar)
	     .cacheInMemory(true)
	     .cacheOnDisk(true)
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .build();
		
		// option2 sets no placeholder images, so an active-event logo stays blank until it loads.
		option2 = new DisplayImageOptions.Builder()
	     .cacheInMemory(true)
	     .cacheOnDisk(true)
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .build();
		
		userChangeList = SocketsServer.getInstance().getm_arrUserCh();//刷新用户等级
	}
	
	@Override
	public int getCount() {
		// The ternary binds looser than +, so the trailing row is added only in the second branch.
		// Example: pager 1 with 25 users gives 10; pager 1 with 8 users and youkeCount 3 gives 9,
		// the ninth being the youkeCount row.
		return pager*10<userList.size()?pager*10:userList.size()+(youkeCount>0?1:0);
	}

	@Override
	public Object getItem(int position) {
		// Inflates and binds a new row view on every call rather than returning the data record.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		// The trailing youkeCount row has no user, so it reports -1; every other row reports its
		// user id.
		if(youkeCount>0&&position==userList.size())
			return -1;
		UserInfoEx infoEx = userList.get(position);
		return infoEx.m_nUserInfo.m_nUserId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates once per row view and caches its children in the ViewHolder tag; later binds
		// reuse them, so every visibility and image below must be set on each bind or a recycled
		// row keeps the previous user's state.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = (LinearLayout) LayoutInflater.from(instance)
					.inflate(R.layout.xiu_item_room_person, null);
			viewHolder.userLay = (RelativeLayout) convertView.findViewById(R.id.user_lay);
			
			viewHolder.guestLay = (RelativeLayout) convertView.findViewById(R.id.guest_lay);
			
			viewHolder.actionBar = (LinearLayout) convertView.findViewById(R.id.action_bar);
			// The action bar background is set only at inflate time, not on each bind.
			viewHolder.actionBar.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.gg_room_user_action_bg, instance.getApplicationContext()));
			
			viewHolder.guestNum = (TextView) convertView.findViewById(R.id.guest_num);
			
			viewHolder.arrowImg = (ImageView) convertView.findViewById(R.id.item_arrow);
			viewHolder.avartarImg = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.activeImg = (ImageView) convertView.findViewById(R.id.active_img);
			viewHolder.coolImg = (ImageView) convertView.findViewById(R.id.cool_img);
			viewHolder.shouImg = (ImageView) convertView.findViewById(R.id.shou_img);
			viewHolder.richImg = (ImageView) convertView.findViewById(R.id.rich_img);
			viewHolder.starImg = (ImageView) convertView.findViewById(R.id.star_img);
			viewHolder.vipSign = (ImageView) convertView.findViewById(R.id.vip_pic);
			viewHolder.fromImg = (ImageView) convertView.findViewById(R.id.android_img);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			
			viewHolder.button1Lay = (RelativeLayout) convertView.findViewById(R.id.action_btn1_lay);
			viewHolder.button2Lay = (RelativeLayout) convertView.findViewById(R.id.action_btn2_lay);
			viewHolder.button3Lay = (RelativeLayout) convertView.findViewById(R.id.action_btn3_lay);
			viewHolder.button4Lay = (RelativeLayout) convertView.findViewById(R.id.action_btn4_lay);
			viewHolder.button5Lay = (RelativeLayout) convertView.findViewById(R.id.action_btn5_lay);
			viewHolder.button6Lay = (RelativeLayout) convertView.findViewById(R.id.action_btn6_lay);
			viewHolder.button7Lay = (RelativeLayout) convertView.findViewById(R.id.action_btn7_lay);
			viewHolder.button1 = (ImageView) convertView.findViewById(R.id.action_btn1_img);
			viewHolder.button1Text = (TextView) convertView.findViewById(R.id.textView1);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A position equal to userList.size() is the extra row from getCount; it hides the user
		// layout and the action bar.
		if(youkeCount>0&&position==userList.size()){//游客
			viewHolder.userLay.setVisibility(View.GONE);
			viewHolder.guestLay.setVisibility(View.VISIBLE);
			viewHolder.actionBar.setVisibility(View.GONE);
			viewHolder.guestNum.setText(String.valueOf(youkeCount)+"个游客");
		}else{
			final UserInfoEx user = userList.get(position);
			viewHolder.userLay.setVisibility(View.VISIBLE);
			viewHolder.guestLay.setVisibility(View.GONE);
			
			// The open row shows the up arrow; every other row is reset to the down arrow with its
			// bar hidden.
			if(showBarPos==user.m_nUserInfo.m_nUserId){//显示长条
				viewHolder.actionBar.setVisibility(View.VISIBLE);
				viewHolder.arrowImg.setImageResource(R.drawable.xiu_arrow_up);
			}else{
				viewHolder.actionBar.setVisibility(View.GONE);
				viewHolder.arrowImg.setImageResource(R.drawable.xiu_arrow_down1);
			}
			
			// The default URL joins the image host, a path derived from the user id and
			// "<id>.jpg"; a UserJson found for the user replaces it with its own picture URL.
			String url = Utility.imgHost+RoomUtils.getAvartarPathByUserid(String.valueOf(user.m_nUserInfo.m_nUserId))+user.m_nUserInfo.m_nUserId+".jpg";
			/**
			 * 获得头像
			 */
			UserJson userJson = Utility.getUserJson(String.valueOf(user.m_nUserInfo.m_nUserId));
			if(userJson!=null){
				url = userJson.getPic();
			}
			
			// For the signed-in user, a temporary bitmap held by Utility takes precedence over the
			// network image when present.
			if(user.m_nUserInfo.m_nUserId == Utility.user.getUserid()&&Utility.getAvaterBitmapTemp()!=null)
			{
				viewHolder.avartarImg.setImageBitmap(Utility.getAvaterBitmapTemp());
			}else{
				imageLoader.displayImage(url, viewHolder.avartarImg, options);	
			}

			// Hidden first so a recycled row does not keep an old logo; it is shown only when the
			// reserve flag maps to at least one event, using the last one in the list.
			viewHolder.activeImg.setVisibility(View.GONE);
			if (user.m_nUserInfo.m_nReserveFlag != 0)
			{
				List<ActiveEvent> list = RoomUtils.getActiveEvent(user.m_nUserInfo.m_nReserveFlag);

				if (list.size() > 0)
				{
					ActiveEvent activeEvent = list.get(list
							.size() - 1);
					imageLoader
							.displayImage(
									activeEvent.getLogoPic(),
									viewHolder.activeImg, option2);
					viewHolder.activeImg.setVisibility(View.VISIBLE);
				}
			}
		
			viewHolder.coolImg.setVisibility(View.GONE);
			if(RoomUtils.isCoolFlag(user.m_nUserInfo.m_nUserFlag)>0)//冷艳
				viewHolder.coolImg.setVisibility(View.VISIBLE);
				
				
			// Both flags are read before either is applied; if both are set, xiu_shou is applied
			// second and replaces xiu_guan.
			viewHolder.shouImg.setVisibility(View.GONE);
			int shou = RoomUtils.isShouFlag(user.m_nUserInfo.m_nUserFlag);
			int guan = RoomUtils.isGuanFlag(user.m_nUserInfo.m_nUserFlag);
			if(guan>0){//管理员
				viewHolder.shouImg.setImageResource(R.drawable.xiu_guan);
				viewHolder.shouImg.setVisibility(View.VISIBLE);
			}
			if(shou>0){
				viewHolder.shouImg.setImageResource(R.drawable.xiu_shou);
				viewHolder.shouImg.setVisibility(View.VISIBLE);
			}
			
			// Starts from the record's level and takes the first change entry for this user with a
			// positive richLevel.
			int nUserLevel = user.m_nUserInfo.m_nUserLevel;
			if(userChangeList.size()>0){
				for (UserInfoChange ui : userChangeList) {//等级变化
					if(ui.m_nUserId==user.m_nUserInfo.m_nUserId&&ui.richLevel>0){
						nUserLevel = ui.richLevel;
						break;
					}
				}
			}
			// Levels above 26 are clamped to the last index, so level 30 shows RICH_URLS[26].
			viewHolder.richImg.setImageResource(Constants.RICH_URLS[nUserLevel>26?26:nUserLevel]);//富豪等级
			
			//明星描述
			if(roomFlag==6){
				// Only the user whose id equals roomUserId gets a star here, and it replaces the
				// rich badge.
				if (user.m_nUserInfo.m_nUserId == roomUserId){//明星
					// Star levels are 1-based, hence the minus one for the array index, and a
					// change entry with a positive hostLevel overrides the flag. Example: level 3
					// gives STAR_URLS_COLOR[2]; a result below 0 or past the array end falls back
					// to index 0.
					int hostLevel = RoomUtils.getHostLevel(user.m_nUserInfo.m_nUserFlag)-1;
					
					if(userChangeList.size()>0){
						for (UserInfoChange ui : userChangeList) {//等级变化
							if(ui.m_nUserId==user.m_nUserInfo.m_nUserId&&ui.hostLevel>0){
								hostLevel = ui.hostLevel-1;
								break;
							}
						}
					}
					if(hostLevel<0||hostLevel>=Constants.STAR_URLS_COLOR.length)
						hostLevel=0;
					viewHolder.starImg.setImageResource(Constants.STAR_URLS_COLOR[hostLevel]);
					viewHolder.starImg.setVisibility(View.VISIBLE);
					viewHolder.richImg.setVisibility(View.GONE);
				}else{//非明星
					viewHolder.starImg.setVisibility(View.GONE);
					viewHolder.richImg.setVisibility(View.VISIBLE);
				}
			}else{
				// A positive level shows STAR_URLS_PARTER[level-1] in place of the rich badge;
				// zero or less keeps the rich badge.
				int hostLevel = RoomUtils.getParterHostLevel(user.m_nUserInfo.m_nUserFlag);
				if(hostLevel>0){
					viewHolder.starImg.setImageResource(Constants.STAR_URLS_PARTER[hostLevel-1]);
					viewHolder.starImg.setVisibility(View.VISIBLE);
					viewHolder.richImg.setVisibility(View.GONE);
				}else{
					viewHolder.starImg.setVisibility(View.GONE);
					viewHolder.richImg.setVisibility(View.VISIBLE);
				}
			}
			
			
			//VIP描述
			if(UserAuth.IsVip5User(user.m_nUserInfo.m_nUserFlag)){
				// Tiers are tested from the highest down, so only the highest matching tier shows;
				// tier n uses VIP_URLS[n-1], and no VIP flag hides the sign.
				viewHolder.vipSign.setVisibility(View.VISIBLE);
				viewHolder.vipSign.setImageResource(Constants.VIP_URLS[4]);
			}else if(UserAuth.IsVip4User(user.m_nUserInfo.m_nUserFlag)){
				viewHolder.vipSign.setVisibility(View.VISIBLE);
				viewHolder.vipSign.setImageResource(Constants.VIP_URLS[3]);
			}else if(UserAuth.IsVip3User(user.m_nUserInfo.m_nUserFlag)){
				viewHolder.vipSign.setVisibility(View.VISIBLE);
				viewHolder.vipSign.setImageResource(Constants.VIP_URLS[2]);
			}else if(UserAuth.IsVip2User(user.m_nUserInfo.m_nUserFlag)){
				viewHolder.vipSign.setVisibility(View.VISIBLE);
				viewHolder.vipSign.setImageResource(Constants.VIP_URLS[1]);
			}else if(UserAuth.IsVipUser(user.m_nUserInfo.m_nUserFlag)){
				viewHolder.vipSign.setVisibility(View.VISIBLE);
				viewHolder.vipSign.setImageResource(Constants.VIP_URLS[0]);
			}else{
				viewHolder.vipSign.setVisibility(View.GONE);
			}
			
			//来源
			if(((user.m_nUserInfo.m_nUserExFlag&0x7000)>>12)==1){
				// Bits 12 to 14 of m_nUserExFlag give a value from 0 to 7: 1, 2, 5 and 4 pick the
				// xiu_android, xiu_ios, xiu_ipad and xiu_tv images, and any other value hides the
				// icon. Example: 0x5000 gives 5, the xiu_ipad image.
				viewHolder.fromImg.setVisibility(View.VISIBLE);
				viewHolder.fromImg.setImageResource(R.drawable.xiu_android);
			}else if(((user.m_nUserInfo.m_nUserExFlag&0x7000)>>12)==2){
				viewHolder.fromImg.setVisibility(View.VISIBLE);
				viewHolder.fromImg.setImageResource(R.drawable.xiu_ios);
			}else if(((user.m_nUserInfo.m_nUserExFlag&0x7000)>>12)==5){
				viewHolder.fromImg.setVisibility(View.VISIBLE);
				viewHolder.fromImg.setImageResource(R.drawable.xiu_ipad);
			}else if(((user.m_nUserInfo.m_nUserExFlag&0x7000)>>12)==4){
				viewHolder.fromImg.setVisibility(View.VISIBLE);
				viewHolder.fromImg.setImageResource(R.drawable.xiu_tv);
			}else{
				viewHolder.fromImg.setVisibility(View.GONE);
			}
			
			viewHolder.nameView.setText(user.m_nUserInfo.m_strUserName);
			// Looked up on every bind because the holder does not cache it; it shows nMobileId
			// when nonzero, otherwise the user id.
			TextView textView = (TextView) convertView.findViewById(R.id.text_level_1);
			if(user.m_nUserInfo.nMobileId == 0){
				textView.setText("ID:" + user.m_nUserInfo.m_nUserId);
			}else{
				textView.setText("ID:" + user.m_nUserInfo.nMobileId);
			}
			
			// Button 1 goes to callback 1 on other users' rows and to callback 8 on the signed-in
			// user's own row.
			if(user.m_nUserInfo.m_nUserId != Utility.user.getmUserid()){//其他用户
				viewHolder.button1Lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Listeners are reattached on every bind so that a recycled row calls back
						// with the user it currently shows.
						callBack.onUserListButtonPressed1(user);
					}
				});
			}else{//自己
				viewHolder.button1Lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callBack.onUserListButtonPressed8(user);
					}
				});
			}
			
			viewHolder.button2Lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.onUserListButtonPressed2(user);
				}
			});
			viewHolder.button3Lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.onUserListButtonPressed3(user);
				}
			});
			viewHolder.button4Lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.onUserListButtonPressed4(user);
				}
			});
			viewHolder.button5Lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Button 5 passes null to its callback instead of the row's user.
					callBack.onUserListButtonPressed5(null);
				}
			});
			viewHolder.button6Lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.onUserListButtonPressed6(user);
				}
			});
			viewHolder.button7Lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.onUserListButtonPressed7(user);
				}
			});
			
			// On the signed-in user's own row, button 1 reflects the isHideMan flag and buttons 2
			// to 7 become INVISIBLE, which keeps their space in the layout; other rows restore all
			// seven.
			if(Utility.user.getmUserid() == user.m_nUserInfo.m_nUserId){//判断是否是自己
				if(RoomUtils.isHideMan(user.m_nUserInfo.m_nUserFlag) == 1){
					viewHolder.button1.setImageResource(R.drawable.gg_room_row_hide_hl);
					viewHolder.button1Text.setText("隐身");;
				}else{
					viewHolder.button1.setImageResource(R.drawable.gg_room_row_hide);
					viewHolder.button1Text.setText("在线");;
				}
				viewHolder.button2Lay.setVisibility(View.INVISIBLE);
				viewHolder.button3Lay.setVisibility(View.INVISIBLE);
				viewHolder.button4Lay.setVisibility(View.INVISIBLE);
				viewHolder.button5Lay.setVisibility(View.INVISIBLE);
				viewHolder.button6Lay.setVisibility(View.INVISIBLE);
				viewHolder.button7Lay.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.button1.setImageResource(R.drawable.gg_room_user_btn1);
				viewHolder.button1Text.setText("TA的档案");
				viewHolder.button2Lay.setVisibility(View.VISIBLE);
				viewHolder.button3Lay.setVisibility(View.VISIBLE);
				viewHolder.button4Lay.setVisibility(View.VISIBLE);
				viewHolder.button5Lay.setVisibility(View.VISIBLE);
				viewHolder.button6Lay.setVisibility(View.VISIBLE);
				viewHolder.button7Lay.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Replaces the data without notifying the list, so the caller has to call
	 * notifyDataSetChanged. Records with an id above Utility.minYoukeId go to guestList and the
	 * rest keep their order in userList; youkeCount comes from the parameter, not from guestList's
	 * size.
	 */
	public void setM_arrUserInfo(List<UserInfoEx> m_arrUserInfo1,int youke) {
		this.m_arrUserInfo = m_arrUserInfo1;
		userList = new ArrayList<UserInfoEx>();
		guestList = new ArrayList<UserInfoEx>();
		
		for (UserInfoEx userInfoEx : m_arrUserInfo) {
			if(userInfoEx.m_nUserInfo.m_nUserId>Utility.minYoukeId)//游客ID
				guestList.add(userInfoEx);
			else
				userList.add(userInfoEx);
		}
		this.youkeCount = youke;
	}
	
	/**
	 * Lets getCount return ten more rows, which appear only once the list is notified.
	 */
	public void showNextPager(){//下一页
		pager++;
	}
	
	/**
	 * Takes a user id, which getView matches against m_nUserId.
	 */
	public void setShowBarPostion(int _num){//黑色条位置
		this.showBarPos = _num;
	}
	
	public int getShowBarPos(){
		return showBarPos;
	}
	
	/**
	 * Read only when roomFlag is 6, to pick the row that gets the star badge.
	 */
	public void setRoomUserId(int roomUserId){
		this.roomUserId = roomUserId;
	}
	
	public void setRoomFlag(int roomFlag){
		this.roomFlag = roomFlag;
	}
	
	/**
	 * Child views of one row, stored as that row's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public ImageView vipSign;
		public ImageView arrowImg;
		public ImageView avartarImg;
		public ImageView activeImg;
		public ImageView richImg;
		public ImageView coolImg;
		public ImageView shouImg;
		public ImageView fromImg;
		public ImageView starImg;
		public TextView nameView;
		public RelativeLayout userLay;
		public RelativeLayout guestLay;
		public LinearLayout actionBar;
		public RelativeLayout button1Lay,button2Lay,button3Lay,button4Lay,button5Lay,button6Lay,button7Lay;
		public ImageView button1;
		public TextView button1Text,guestNum;
	}
	
	/**
	 * Re-reads the change list from SocketsServer; getView uses it from the next bind on.
	 */
	public void refreshUserChangeList(){//刷新等级变化列表
		userChangeList = SocketsServer.getInstance().getm_arrUserCh();
	}
}
