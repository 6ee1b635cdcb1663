package com.telvivex.sdk;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import com.telvivex.sdk.adapter.RoomTabAdapter;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.handler.PublicChatHandler;
import com.telvivex.sdk.handler.RoomMoreTabHandler;
import com.telvivex.sdk.handler.RoomUserListHandler;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.room.EggInterface;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.room.SocketInterface;
import com.telvivex.sdk.room.StopInterface;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.UserHasAuth;
import com.telvivex.sdk.sockets.UserInfo;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.viewpagerindicator.TabPageIndicator;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * 直播房间主界面
 *
 */
public class RoomBaseActivity extends FragmentActivity implements MoreTabClick,
		BoxInterface, EggInterface, GiftInterface, SocketInterface,
		UserListInterface, AttOnlineInterface,FaceInterface,SnsShareInterface,StopInterface {
	/**********************************
	 * 变量申明
	 **********************************/
	protected Room _room;
	protected RoomBaseActivity instance;
	private RoomTabAdapter mAdapter;
	private TabPageIndicator mIndicator;
	private RelativeLayout mView;
	private User managerDetail;
	private PopupWindow popWebWindow;
	private PublicChatHandler privateChatHandler;
	private PublicChatHandler publicChatHandler;
	private RoomMoreTabHandler roomMoreTabHandler;
	private RoomUserListHandler userListHandler;
	private LinearLayout webPopActionView;
	private Boolean _hasHostInRoom = false;
	/**
	 * Gift images are cached on disk only and decoded as RGB_565. The disk file path is what gets
	 * written into the chat HTML.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(0)
			.showImageOnFail(0)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	private Boolean isXiuchang = true;
	private List<UserInfoEx> chartPersonList = new ArrayList<UserInfoEx>();
	private Boolean isFulllScreen = false;
	/**
	 * Confirming opens the payment hook. Cancelling closes the whole room activity, since a full
	 * room cannot be entered without VIP.
	 */
	public void showPayAlert(){
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
		builder.setTitle("VIP用户才能进入人满房间");
		builder.setMessage("VIP用户才能进入人满房间");
		builder.setPositiveButton("充值", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				gotoPayActivity();
				dialogInterface.dismiss();
			}

		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				instance.finish();
			}

		});
		builder.show();
	}
	//公聊消息（全屏时在 API 19 上不显示）
	public void publicWebViewLoadMess(String mess){
		// Messages are dropped while full screen on API 19 only; on every other level, or when not
		// full screen, they go to the public chat handler if one is set.
		if(publicChatHandler != null && (!isFulllScreen || Build.VERSION.SDK_INT != 19)){
			publicChatHandler.addMessage(mess);
		}
	}
	//私聊消息，并在标签上提示
	public void privateWebViewLoadMess(String privateMess){
		if(privateChatHandler != null){
			privateChatHandler.addMessage(privateMess);
			// Turns on the tab tip so the user sees there is a new private message, then redraws
			// the indicator.
			mAdapter.setShowTips(true);
			mIndicator.notifyDataSetChanged();
		}
	}
	/**
	 * Empty hook; subclasses provide the navigation.
	 */
	public void gotoPayActivity(){};

	public void gotoUserDetailActivity(User m){};

	public void gotoRankActivity(){};
	public void gotoSmallActivity(){};
	public Boolean isShowShareBtn(){return false;}

	public void gotoLoginActivity(){};
	public void gotoRegiestActivity(){};
	public void showLoginAlert(){};
	/**
	 * By default no login is required; subclasses may override this.
	 */
	public Boolean isNeedLogin(){
		return false;
	}
	//接收进入房间通知
	public void addRoomInMessage(String message,int color){
		try {
			JSONObject jo = new JSONObject(message);
			UserInfo user = new UserInfo(jo);
			// Hidden users are announced only if the current user's room flags and id allow them
			// to see hidden users. This same check guards exits and the user popup.
			if(RoomUtils.isHideMan(user.m_nUserFlag) != 1 || UserHasAuth.canSeeHideman(user.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid())){
				int rich = user.m_nUserLevel;
				int vip = RoomUtils.getVipLevelByFlag(user.m_nUserFlag);
				int host = 0;
				// In rooms with flag 6, only the room's manager gets a host level and the other
				// users get 0. In other rooms, every user gets the partner host level from their
				// flags.
				if(_room.getRoomflag() == 6){
					if(user.m_nUserId == _room.getMngerid()){
						host = RoomUtils.getHostLevel(user.m_nUserFlag);
					}
				}else{
					host = RoomUtils.getParterHostLevel(user.m_nUserFlag);
				}
				// Users with no VIP level (-1), no rich level and no host level do not get an
				// entry notice.
				if(vip != -1 || rich > 0 || host >0){
					// With color 6, the user is announced only if the socket server's record for
					// them has a non-zero add flag.
					if(color != 6 || SocketsServer.getInstance().getUserInfoByid(user.m_nUserId).m_nAddFlag != 0 ){
						StringBuffer webMess = new StringBuffer();
						if(host > 0  && _room.getRoomflag() == 6){
							// Set only for hosts in flag-6 rooms. It is cleared in
							// addRoomOutMessage when the manager leaves.
							_hasHostInRoom = true;
							webMess.append("<img class=\"imghost\" src=\"file:///android_res/drawable/xiu_star_"+host+".png\">");
							if(isXiuchang){
								webMess.append("主播");
							}
							List <HostStarInfo> starWeekEnumList =  RoomUtils.getHostWeekStar(user.m_nStageStarId,user.m_nOtherFlag);
							if(starWeekEnumList.size()>0){// 账号处于周星的状态
								StringBuffer starMess = new StringBuffer();
								starMess.append("欢迎");
								for(HostStarInfo starEnum : starWeekEnumList){
									Gift star = Utility.giftMap.get(starEnum.getStageId());
									if(star != null){
										// The tag uses the gift's stored cache path, which is set
										// only when the image is already in the disk cache.
										// Otherwise a background load starts here, so a later
										// notice can find the file in the cache.
										if(DiskCacheUtils.findInCache(star.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null){
											String imgPath = ImageLoader.getInstance().getDiskCache().get(star.getImageurl()).getAbsolutePath();
											star.setCachePath(imgPath);
										}else{
											ImageLoader.getInstance().loadImage(star.getImageurl(), options, null);
										}
										starMess.append("<img class=\"imggift\"  src=\""+star.getCachePath()+"\">");
									}
								}
								starMess.append("周星主播"+getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName)
										+getUserInAndOutHtml(" 进入房间"));
								publicWebViewLoadMess("javascript:appendItem('"+starMess.toString()+"')");
							}
							List <HostStarInfo> starMonthEnumList =  RoomUtils.getHostMonthStar(user.m_nStageStarId,user.m_nOtherFlag);
							if(starMonthEnumList.size()>0){// 账号处于月星的状态
								StringBuffer starMess = new StringBuffer();
								starMess.append("欢迎");
								for(HostStarInfo starEnum : starMonthEnumList){
									Gift star = Utility.giftMap.get(starEnum.getStageId());
									if(star != null){
										if(DiskCacheUtils.findInCache(star.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null){
											String imgPath = ImageLoader.getInstance().getDiskCache().get(star.getImageurl()).getAbsolutePath();
											star.setCachePath(imgPath);
										}else{
											ImageLoader.getInstance().loadImage(star.getImageurl(), options, null);
										}
										starMess.append("<img class=\"imggift\"  src=\""+star.getCachePath()+"\">");
									}
								}
								starMess.append("月星主播"+getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName)
										+getUserInAndOutHtml(" 进入房间"));
								publicWebViewLoadMess("javascript:appendItem('"+starMess.toString()+"')");
							}

						}
						if(host > 0  && _room.getRoomflag() != 6){
							webMess.append("<img class=\"imghost\" src=\"file:///android_res/drawable/xiu_parter_star"+host+".png\">");
							if(isXiuchang){
								webMess.append("主播");
							}
						}
						// The rich badge shows only when there is no host badge, so a host never
						// gets both.
						if(rich > 0 && host == 0){
							webMess.append("<img  class=\"imghost\" src=\"file:///android_res/drawable/xiu_rich_"+rich+".png\">");
							webMess.append(" ");
						}
						if(vip != -1){
							webMess.append("<img class=\"imgvip\" src=\"file:///android_res/drawable/xiu_vip"+vip+".png\">");
						}
						webMess.append(getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName));
						webMess.append(getUserInAndOutHtml(	"进入房间"));
						publicWebViewLoadMess("javascript:appendItem('"+webMess.toString()+"')");
						// Activity welcomes are a separate line, added after the main entry
						// notice.
						if(user.m_nReserveFlag != 0){
							List<ActiveEvent> actives =  RoomUtils.getActiveEvent(user.m_nReserveFlag);
							if(actives.size()>0){
								StringBuffer activesMess = new StringBuffer();
								activesMess.append("欢迎");
								for(ActiveEvent active : actives){
									if(active.getEnterRoomPic() != null){
										activesMess.append("<img src=\""+active.getEnterRoomPic()+"\">");
									}
								}
								activesMess.append(getPersonHtmlByIdName(user.m_nUserId,user.m_strUserName)
										+getUserInAndOutHtml(" 进入房间"));
								publicWebViewLoadMess("javascript:appendItem('"+activesMess.toString()+"')");
							}
						}

					}

				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}


	}
	//接收退出房间通知
	public void addRoomOutMessage(String message){
		try {
			JSONObject jo = new JSONObject(message);
			UserInfo user = new UserInfo(jo);
			// When the room manager leaves, the room is marked as having no host, whatever their
			// visibility or VIP status.
			if(managerDetail !=null && managerDetail.getUserid() == user.m_nUserId){
				_hasHostInRoom = false;
			}
			if(RoomUtils.isHideMan(user.m_nUserFlag) != 1 || UserHasAuth.canSeeHideman(user.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid())){
				int vip = RoomUtils.getVipLevelByFlag(user.m_nUserFlag);
				// Exit notices are shown only for VIP users. Everyone else leaves with no message.
				if(vip != -1){
					StringBuffer webMess = new StringBuffer();
					webMess.append("<img class=\"imgvip\" src=\"file:///android_res/drawable/xiu_vip"+vip+".png\">");
					// The name is escaped here, like every other name placed into the chat HTML.
					webMess.append(getUserInAndOutHtml(htmlText(user.m_strUserName)));
					webMess.append(getUserInAndOutHtml("退出房间"));
					publicWebViewLoadMess("javascript:appendItem('"+webMess.toString()+"')");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/********************************
	 * 标签事件
	 * ******************************/
	private int webViewPopUserId = 0;
	public void personClickAction(int userId,String personName){
		// The id is stored before the checks. Id 0 skips the lookup and the chat-list update and
		// goes straight to the popup.
		webViewPopUserId = userId;
		if(userId != 0){
			UserInfoEx ur = SocketsServer.getInstance().getUserInfoByid(userId);
			if(ur.m_nUserInfo.m_nUserId != 0 &&(RoomUtils.isHideMan(ur.m_nUserInfo.m_nUserFlag) != 1 || UserHasAuth.canSeeHideman(ur.m_nUserInfo.m_nUserFlag,Utility.user.getRoomExFlag(),Utility.user.getRoomFlag(),Utility.user.getmUserid()))){
				// The contains check keeps the same user from being added to the private chat list
				// twice.
				if(!chartPersonList.contains(SocketsServer.getInstance().getUserInfoByid(webViewPopUserId))){
					chartPersonList.add(SocketsServer.getInstance().getUserInfoByid(webViewPopUserId));
				}

			}else{
				// The user record is found but the visibility check failed, which means the user
				// is hidden from the viewer. A zero id in the record means the user is not in the
				// room.
				if(ur.m_nUserInfo.m_nUserId != 0){
					Utility.showToast(instance, "用户使用魔法消失了!");
					return;
				}else{
					Utility.showToast(instance, "用户不在当前房间!");
					return;
				}

			}
		}
		TextView toName = (TextView) webPopActionView.findViewById(R.id.name);
		toName.setText(personName);
		popWebWindow= new PopupWindow(webPopActionView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,false);
		// A PopupWindow needs a background drawable before an outside touch or the back key will
		// dismiss it.
		popWebWindow.setBackgroundDrawable(new BitmapDrawable());
		popWebWindow.setOutsideTouchable(true);
		// The popup is made focusable so it takes key events while it is shown.
		popWebWindow.setFocusable(true);
		popWebWindow.setAnimationStyle(R.style.AnimationFade);

		popWebWindow.showAtLocation(mView, Gravity.CENTER,
				0, 0);
	}
	//SNS分享
	public void popShareView(){
		// Sharing needs a logged-in user, because the link carries the user id and the room id.
		if(!Utility.IS_LOGIN){
			showLoginAlert();
		}else{
			String url ="http://www.liveroom.example/share.jsp?userId="+(String.valueOf(Utility.user.getUserid()))+"&roomId="+(String.valueOf(_room.getRoomid()));
			OnekeyShare oks = new OnekeyShare();
			// 标题
			oks.setTitle(String.format(instance.getString(R.string.xiu_share_mess),String.valueOf(Utility.user.getUserid())));

			// 标题链接
			oks.setTitleUrl(url);
			// 分享文本
			oks.setText(String.format(instance.getString(R.string.xiu_share_mess),String.valueOf(Utility.user.getUserid())));
			oks.setImageUrl(_room.getImage());
			// 分享链接
			oks.setUrl(url);
			// 分享此内容的网站名称
			oks.setSite(instance.getString(R.string.app_name));

			// 分享此内容的网站地址
			oks.setSiteUrl("http://www.liveroom.example");


			// 启动分享GUI
			oks.setSilent(false);
			oks.show(instance,"");
		}
	}
	public String getPersonHtmlById(int person_id){
		 // The name comes from the live user list and is escaped before it goes into the link.
		 String str1=" <a class=\"person\" android_user_id=\""+person_id+"\">"+htmlText(SocketsServer.getInstance().getUserInfoByid(person_id).m_nUserInfo.m_strUserName)+"</a>";
		return str1;
	}
	public String getPersonHtmlByIdName(int person_id,String _name){
		 String str1=" <a class=\"person\" android_user_id=\""+person_id+"\">"+htmlText(_name)+"</a>";
		return str1;
	}
	/**
	 * Escapes HTML, turns backslashes into an entity and line breaks into spaces. The result can
	 * then sit inside the single-quoted string passed to appendItem without ending it or breaking
	 * the line. A null name gives null, which concatenation writes as the text "null".
	 */
	private static String htmlText(String text){
		if(text == null){
			return null;
		}
		return TextUtils.htmlEncode(text).replace("\\", "&#92;").replace("\r", " ").replace("\n", " ");
	}

	public String getUserInAndOutHtml(String mess){
		 String str1="<span class=\"userin\" >"+mess+"</span>";
		return str1;
	}
	public String getHisHtmlById(int person_id){
		// Same as above, except the name comes from the history user list.
		String str1="<a class=\"personself\" >"+htmlText(SocketsServer.getInstance().getHisUserInfoByid(person_id).m_nUserInfo.m_strUserName)+"</a>";
		return str1;
	}
	public String getPersonSelfHtml(){
		String str1="<a class=\"personself\" >"+"您 "+"</a>";
		return str1;
	}
	public void setUserListHandler(RoomUserListHandler userListHandler) {
		this.userListHandler = userListHandler;
	}
	public RoomUserListHandler getUserListHandler(){
		return userListHandler;
	}
	public PublicChatHandler getPublicChatHandler() {
		return publicChatHandler;
	}
	public void setPublicChatHandler(PublicChatHandler publicChatHandler) {
		this.publicChatHandler = publicChatHandler;
	}
	public PublicChatHandler getPrivateChatHandler() {
		return privateChatHandler;
	}
	public void setPrivateChatHandler(PublicChatHandler privateChatHandler) {
		this.privateChatHandler = privateChatHandler;
	}
	/**********************************
	 * 监听程序
	 **********************************/
	public void hideGiftFragment() {
		// Index 0 is the default tab, so hiding the gift, box or egg panel goes back to it.
		setFragmentSelection(0);
	}
	private int _boxCnt =0;
	private int _boxUserCnt =0;
	@Override
	public int getBoxTotalCnt() {
		return _boxCnt;
	}
	@Override
	public void setBoxTotalCnt(int num) {
		// Only stored here; the user count, unlike the total, also refreshes the more-tab.
		_boxCnt = num;
	}
	@Override
	public void setBoxUserCnt(int num) {
		_boxUserCnt = num;
		// The handler may not exist yet. The count is still kept so it can be read later through
		// getBoxUserCnt.
		if(roomMoreTabHandler != null){
			roomMoreTabHandler.refreshUserBoxCnt(_boxUserCnt);
		}
	}
	@Override
	public int getBoxUserCnt() {
		return _boxUserCnt;
	}
	@Override
	public void doOpenBox() {
		// Opening a box needs a login; otherwise the login prompt is shown instead of the socket
		// request.
		if(!Utility.IS_LOGIN){
			showLoginAlert();
		}else{
			SocketsServer.getInstance().requestKaibaoxiang();
		}
	}
	@Override
	public void hideBoxFragment() {
		setFragmentSelection(0);
	}
	@Override
	public void hideEggFragment() {
		setFragmentSelection(0);
	}
	@Override
	public void appendFaceText(int position) {
		String target = "";
		// Face codes are 1-based and padded to two digits. For example, position 0 gives ":/A01",
		// position 8 gives ":/A09" and position 9 gives ":/A10".
		if(position + 1 < 10){
			target = ":/A0"+String.valueOf(position + 1);
		}else{
			target = ":/A"+String.valueOf(position + 1);
		}
		insetImage(position,target);
	}


}
