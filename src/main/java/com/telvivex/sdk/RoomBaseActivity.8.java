package com.telvivex.sdk;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TianGe9158.AVModule;
import com.telvivex.sdk.animation.AnimUtil;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.dal.FlipMessage;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.TsIpAndPort;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.intent.SnsShareInterface;
import com.telvivex.sdk.room.BoxInterface;
import com.telvivex.sdk.room.EggInterface;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.room.GiftInterface;
import com.telvivex.sdk.room.MoreTabClick;
import com.telvivex.sdk.room.SocketInterface;
import com.telvivex.sdk.room.StopInterface;
import com.telvivex.sdk.room.UserListInterface;
import com.telvivex.sdk.sockets.PresentStageResInfo;
import com.telvivex.sdk.sockets.RoomAVSetting;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.TSInfo;
import com.telvivex.sdk.sockets.UserHasAuth;
import com.telvivex.sdk.sockets.UserInfoChange;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MarqueeTextSurfaceView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RoomBaseActivity extends FragmentActivity implements MoreTabClick, BoxInterface, EggInterface, GiftInterface, SocketInterface, UserListInterface,AttOnlineInterface, FaceInterface,SnsShareInterface,StopInterface {
	protected RoomBaseActivity instance;
	protected Room _room;
	/**
	 * Static, so the AV module, TS list and user id are shared by every instance of this activity,
	 * not reset for each one.
	 */
	private static AVModule aVModule;
	private static List<TsIpAndPort> tsIpAndPortList = new ArrayList<TsIpAndPort>();
	private int __roomId;
	private static int __userId;
	private String __ip;
	private int __port;
	private EditText speakText;
	private TextView chartPersonView;
	private View selGiftView;
	private ImageView hostImg;
	private ImageView giftAniImg;
	private TabPageIndicator mIndicator;
	private ScaleAnimation heartAni;

	private User managerDetail;

	/**
	 * Images go to disk cache only, not memory. RGB_565 uses 2 bytes per pixel instead of 4, but
	 * drops alpha.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(0).showImageOnFail(0).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();


	/**
	 * Maps a face-panel position to an asset file under emo/. Positions 0–8 keep their number,
	 * 9–18 shift by one and 19 and up shift by two. So 9 opens 10.png and 19 opens 21.png, and
	 * files 9.png and 20.png are never opened from here.
	 */
	public void insetImage(int position,String imageName){
		String face_str = String.valueOf(position);
		if(position>8){
			if(position<=18){
				face_str = String.valueOf(position+1);
			}else{
				face_str = String.valueOf(position+2);
			}
		}
		String file = "emo/"+ face_str +".png";
		try {
			InputStream inputStream = instance.getAssets().open(file);
			Bitmap image = Utility.InputStream2Bitmap(inputStream);

			// Target size is 40 dp in pixels. At density 2.0 the face is scaled to 80×80.
			int _width = (int) (40 * Utility.getDensity(instance));

			Editable eb = speakText.getEditableText();
			int qqPosition = speakText.getSelectionStart();
			SpannableString ss = new SpannableString(imageName);

			Drawable drawable = Utility.zoomDrawable(new BitmapDrawable(image), _width, _width);
			ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Bounds are set after setSpan. The span keeps this same drawable, so the bounds still
			// apply when the text is drawn. The left edge of 2 leaves a small gap before the
			// image.
			drawable.setBounds(2, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

			// The span covers all of imageName, so the emoticon name stays in the text underneath
			// the image.
			eb.insert(qqPosition, ss);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Gift gift = new Gift();//当前选择赠送的礼物
	private Gift giftFast = new Gift();//当前快速赠送的礼物
	private Boolean isFulllScreen = false;
	public int getStageId(){
		return gift.getStageid();
	}

	public void setStageId(Gift newGift){
		gift = newGift;
	}

	public View getSelGiftView() {
		return selGiftView;
	}

	public void setSelGiftView(View selGiftView) {
		this.selGiftView = selGiftView;
	}

	private void roomTabClick1() {
		mIndicator.setCurrentItem(0);
	}

	private Boolean isXiuchang = true;
	private int __buffTimer = 1000;
	@Override
	public void onUserListButtonPressed1(final UserInfoEx info) {
		// 弹出用户档案
		if(isXiuchang || RoomUtils.isFromMobile(info.m_nUserInfo.m_nUserExFlag)){
			if(RoomUtils.isRobot(info.m_nUserInfo.m_nUserType)){
				Utility.showToast(instance, "该用户暂未设置档案!");
				return;
			}
			
			Utility.showProgressDialog(instance, "加载中...", "加载中...");
			doGoUserDetail(String.valueOf(info.m_nUserInfo.m_nUserId));
		}else{
			Utility.showToast(instance, "该用户暂未设置档案!");
		}
	}

	private int chartToUserid=0;

	private int giftToUserid=0;
	private List<UserInfoEx>  chartPersonList=new ArrayList<UserInfoEx>() ;
	@Override
	public void onUserListButtonPressed2(UserInfoEx info) {
		// 送礼给该用户
		if(!chartPersonList.contains(info)){
			chartPersonList.add(info);
		}
		giftToUserid=info.m_nUserInfo.m_nUserId;
		// Selection 1 opens the gift panel with this user as the recipient.
		setFragmentSelection(1);
	}

	@Override
	public void onUserListButtonPressed3(UserInfoEx info) {
		// 公聊
		if(!chartPersonList.contains(info)){
			chartPersonList.add(info);
		}
		roomTabClick1();
		refreshChartKindView(0);
		chartToUserid = info.m_nUserInfo.m_nUserId;
		chartPersonView.setText(info.m_nUserInfo.m_strUserName);
		showSoftKeybord(0);
	}

	@Override
	public void onUserListButtonPressed4(UserInfoEx info) {
		// 对聊
		if(!chartPersonList.contains(info)){
			chartPersonList.add(info);
		}
		roomTabClick1();
		chartToUserid = info.m_nUserInfo.m_nUserId;
		refreshChartKindView(1);
		chartPersonView.setText(info.m_nUserInfo.m_strUserName);
		showSoftKeybord(0);
	}

	@Override
	public void onUserListButtonPressed6(UserInfoEx info) {
		// Kicking and muting are refused while the current user is hidden.
		if(RoomUtils.isHideMan(Utility.user.getRoomFlag()) != 1){
			SocketsServer.getInstance().kickUserOutRoom(info.m_nUserInfo.m_nUserId, 0);
		}else{
			Utility.showToast(instance, getString(R.string.xiu_room_t_info));
		}
	}

	@Override
	public void onUserListButtonPressed7(UserInfoEx info) {
		// 禁言
		if(RoomUtils.isHideMan(Utility.user.getRoomFlag()) != 1){
			SocketsServer.getInstance().banUserSpeaking(info.m_nUserInfo.m_nUserId);
		}else{
			Utility.showToast(instance, getString(R.string.xiu_room_t_info));
		}
	}

	@Override
	public void onUserListButtonPressed5(UserInfoEx info) {
		// 举报
		Utility.showToast(instance, "感谢您的举报,我们将尽快核实处理!");
	}

	@Override
	public void onUserListButtonPressed8(UserInfoEx info) {
		if(UserHasAuth.canHideMan(Utility.user.getRoomFlag())){
			// The toggle follows the hide flag of the tapped entry. If it is already hidden this
			// sends 0, otherwise 1.
			if(RoomUtils.isHideMan(info.m_nUserInfo.m_nUserFlag)==1){
				SocketsServer.getInstance().HideOrShowUserSelf(0);
			}else{
				SocketsServer.getInstance().HideOrShowUserSelf(1);
			}
		}else{
			Utility.showToast(instance, "无权限！");
		}
	}

	public void hideRoomFace(){}

	private int __hasVedio=0;

	private ProgressBar laodingBar;

	private RelativeLayout playLayout;

	private int youkeCount=0;

	private MarqueeTextSurfaceView marqueeTextSurfaceView;

	private PagerGiftFragBase pagerGiftFragment;

	private RoomAVSetting roomAVSetting;

	private ImageView fastGIftImg;
	private TextView fastGIftText;
	private RelativeLayout fastGIftLay;

	private Boolean _hasHostInRoom =false;

	@Override
	public void doGoUserDetail(String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));

		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler(){
			@Override
			public void onSuccess(String response) {
				User user = ApiData.getInstance().doGetUserDetailAction(response);
				Utility.closeProgressDialog();
				RoomBaseActivity.this.gotoUserDetailActivity(user);
			}


		}, params);
	}

	@Override
	public void gotoRankFansActivity() {

	}

	@Override
	public void gotoManagerDetail() {
		// Does nothing until the host's details have been loaded.
		if(managerDetail!=null){
			gotoUserDetailActivity(managerDetail);
		}
	}

	@Override
	public void popEggView() {
		setFragmentSelection(2);
	}

	@Override
	public void popBoxView() {
		setFragmentSelection(3);
	}

	@Override
	public Room getRoom() {
		return _room;
	}

	@Override
	public void showGifSendAni(int stageId,int num) {
		// At 50 or more, the gift plays as an animation over the play layout. Smaller counts play
		// on the single gift image view.
		if(num>=50){
			AnimUtil.add(getApplicationContext(), playLayout,stageId, num,isFulllScreen);
		}else{
			AnimUtil.showGiftAni(giftAniImg, stageId, num, heartAni);
		}
	}

	@Override
	public void refreshMoney() {
		if(pagerGiftFragment!=null){
			pagerGiftFragment.refreshMoney();
		}
	}

	@Override
	public void hideGiftLayAndShowTab1() {
		mIndicator.setCurrentItem(0);
		setFragmentSelection(0);
	}
	
	@Override
	public void showToast(String mess) {
		Utility.showToast(instance, mess);
	}
	

	@Override
	public void setTsIpAndPortList(TSInfo info) {
		tsIpAndPortList=RoomUtils.getIpAndPortList(info.szTsList,Utility.baseInfo.getIpType(),info.m_nTsPort,info.m_nTsPort_CNC);
	}
	
	@Override
	public void refreshYoukeCnt(int cnt) {
		youkeCount=cnt;
	}

	@Override
	public void vedioChangeAction(RoomAVSetting settings) {
		// The settings are kept even with no video playing, and they are applied only while video
		// is on.
		roomAVSetting = settings;
		if(__hasVedio==1){
			changeVedio(__userId);
		}
	}

	@Override
	public void userInfoChangeAction(UserInfoChange infoChange) {
		StringBuffer mess = new StringBuffer();
		if(infoChange.m_nUserId == _room.getMngerid() && infoChange.hostLevel>0){
			// Host levels are 1-based, while STAR_URLS_COLOR is 0-based. Out-of-range levels fall
			// back to 0, and index 0 leaves the host image unchanged.
			int starLevel = infoChange.hostLevel -1;
			if(starLevel < 0 || starLevel >= Constants.STAR_URLS_COLOR.length){
				starLevel = 0;
			}
			if(starLevel > 0){
				hostImg.setImageResource(Constants.STAR_URLS_COLOR[starLevel]);
			}

			mess.append("javascript:appendNotice('");
			mess.append("<span class=\"info\">");
			mess.append("【升级消息】恭喜主播");
			mess.append(getHisHtmlById(infoChange.m_nUserId));
			mess.append("晋升");
			mess.append("<img class=\"imghost\" src=\"file:///android_res/drawable/xiu_star_"+infoChange.hostLevel+".png\">");
			mess.append("</span>");
			mess.append("')");
			publicWebViewLoadMess(mess.toString());
		}else if(infoChange.richLevel>0 && infoChange.richLevel <= 26){
			mess.append("javascript:appendNotice('");
			mess.append("<span class=\"info\">");
			mess.append("【升级消息】恭喜");
			mess.append(getHisHtmlById(infoChange.m_nUserId));
			mess.append("晋升");
			mess.append("<img height=\"20\" width=\"44\" src=\"file:///android_res/drawable/xiu_rich_"+infoChange.richLevel+".png\">");
			mess.append("</span>");
			mess.append("')");
			publicWebViewLoadMess(mess.toString());

			// Keeps the local user's stored rich level in step when the change is about them.
			if(infoChange.m_nUserId == Utility.user.getUserid()){
				Utility.user.setRichLevel(infoChange.richLevel);
			}
		}
	}

	@Override
	public void giftSendAction(Bundle bundle, int code) {
		int toUserId = bundle.getInt("toUserId");
		String toUserName = bundle.getString("toUserName");

		if (code == 1013) {
			if (!_hasHostInRoom || managerDetail == null) {
				Utility.showToast(instance, "主播不在房间!");
				return;
			} else {
				toUserId = managerDetail.getUserid();
				toUserName = managerDetail.getNickname();
			}
		}

		int _num = bundle.getInt("stageNum");
		int _stageId= gift.getStageid();
		if(code == 1012){
			_stageId = giftFast.getStageid();
		}

		//礼物包裹赠送消息
		if(code==101 && gift.getStagetype()==10){
			if(gift.getPackageKind() == 11){
				Utility.showToast(instance, "此包裹不能赠送!");
			}else if(gift.getPackageKind() == 13){
				// A package stage id carries the package id times 10000, so stage id 1230000 sends
				// package 123.
				SocketsServer.getInstance().SendPackageFireMsg(gift.getStageid()/10000);
			}else if(gift.getPackageKind() == 5 || gift.getPackageKind() == 12) {
				// Package kinds 5 and 12 are dropped silently, with no toast.
				return;
			}else{
				JSONObject json = new JSONObject();
				try {
					json.put("userid", Utility.user.getUserid());
					json.put("dstuserid", toUserId);
					json.put("packageid", gift.getStageid()/10000);
					json.put("packagenum", _num);
					json.put("parterid", ParterEnum.getCurrentParter().getKind());
					json.put("roomid", _room.getRoomid());
					json.put("sendflag", 1);
					json.put("srcname", Utility.user.getNickname());
					json.put("dstname", toUserName);

					SocketsServer.getInstance().SendPackageMsg(json.toString(),toUserId);
				} catch (Exception e) {
				}
			}
			return;
		}
		// The login check comes before the empty-gift check, so a logged-out user sees the login
		// prompt first.
		if(!Utility.IS_LOGIN && isNeedLogin()){
			showLoginAlert();
			return ;
		}

		// A stage id of 0 means no gift has been picked yet.
		if(_stageId == 0){
			Utility.showToast(instance, "请先选择礼物!");
			return;
		}

		UserInfoEx infoEx = SocketsServer.getInstance().getUserInfoByid(toUserId);
		if(RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag)==1){
			Utility.showToast(instance, "不能对隐身人进行此操作!");
		}else{
			// This VIP rule applies only in rooms whose partner id is 55, and only to gifts of
			// stage type 3.
			if(gift.getStagetype()==3 && RoomUtils.getVipLevelByFlag(Utility.user.getFlag())<=0 && _room.getParterid()==55){
				Utility.showToast(instance, "VIP才能赠送此类礼物!");
				return;
			}
			
			//房间礼物赠送消息
			if(RoomUtils.isRoomGift(_stageId)){
				SocketsServer.getInstance().SendRoomStageMsg(Utility.user.getUserid(), toUserId, 
						Utility.user.getNickname(), toUserName, _stageId, _num);
			}else{
				SocketsServer.getInstance().SendStageMsg(Utility.user.getUserid(), toUserId, 
						Utility.user.getNickname(), toUserName, _stageId, _num);
			}
			// The last send is stored as the quick-send gift. Its panel stays hidden in full
			// screen but is still refreshed.
			Utility.setGiftFast(_stageId, _num, _room.getParterid());
			if(!isFulllScreen) {
				fastGIftLay.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(Utility.giftMap.get(_stageId).getImageurl(), fastGIftImg, options);
			fastGIftText.setText(String.valueOf(_num));
		}
	}


	@Override
	public void tsChangeAction(String ip, int port) {
		__ip = ip;
		__port = port;
		// The module gets the new address before changeVedio runs, so the restart uses the new TS
		// server.
		if (aVModule != null) {
			Log.e("aVModule changeip", __ip + ":" + __port);
			aVModule.SetBaseInfo(__ip, __port, __roomId, __userId, __buffTimer);
		}
		changeVedio(__userId);
	}

	@Override
	public void noVedioAction() {
		laodingBar.setVisibility(View.GONE);
		playLayout.setBackgroundResource(R.drawable.xiu_no_video_bg);
	}

	@Override
	public void addHornMessage(String json) {
		// Horn messages arriving in full screen are discarded, not queued.
		if(isFulllScreen){
			return;
		}
		try {
			JSONArray arrays = new JSONArray(json);
			for(int i=0;i<arrays.length();i++){
				JSONObject jsonObj = arrays.getJSONObject(i);
				final PresentStageResInfo info = new PresentStageResInfo(jsonObj);
				// The first entry with an unknown gift id stops the whole batch, so later entries
				// in the same array are not shown.
				if(Utility.giftMap.get(info.m_nStageID)==null){
					return;
				}
				StringBuffer mess = new StringBuffer();

				if(info.m_btSendUserHideFlag == 1){
					mess.append("神秘人");
				}else{
					mess.append(info.m_strSndUserName);
					mess.append("("+info.m_nUserID+")");
				}
				mess.append(" 送给 ");
				if(info.m_btRecvUserHideFlag == 1){
					mess.append("神秘人");
				}else{
					mess.append(info.m_strRcvUserName);
					mess.append("("+info.m_nDestUserID+")");
				}

				mess.append(info.m_nStageNumb);
				mess.append(" "+Utility.giftMap.get(info.m_nStageID).getUnit());
				mess.append(" "+Utility.giftMap.get(info.m_nStageID).getStagename());

				// The text is fixed now. It is shown only if the gift image loads, so on a failed
				// or cancelled load the message is dropped.
				final String message = mess.toString();
				ImageLoader.getInstance().loadImage(Utility.giftMap.get(info.m_nStageID).getImageurl(), options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						FlipMessage flip = new FlipMessage();
						flip.setMessage(message);
						// The gift icon in the marquee is scaled to 26×26 dp.
						flip.setGiftBitmap(Utility.zoomBitmap(loadedImage, Utility.dip2px(26),Utility.dip2px(26)));
						marqueeTextSurfaceView.setVisibility(View.VISIBLE);
						marqueeTextSurfaceView.addFlipMessage(flip);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
			}
		} catch (Exception e) {}
	}
}
