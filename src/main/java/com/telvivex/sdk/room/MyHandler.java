/*
 * Routes room and socket events, each delivered as a Message whose Bundle holds an integer "code",
 * to the SocketInterface callback. Most branches either wrap server text in a JavaScript call
 * string such as appendItem, appendItem2, appendNotice or appendCaitiao and pass it to a chat web
 * view, or parse a JSON payload into a socket info object and hand it to a callback method. State
 * shared with the rest of the app lives in Utility statics: the login flag, the current user, the
 * balance amount and the menu refresh flag, which several branches read or change. After the main
 * branch, a second pass refreshes user lists for a fixed set of codes. An exception thrown while
 * handling one message is caught and logged, so later messages are still handled.
 */
package com.telvivex.sdk.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvivex.sdk.R;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.UserJson;
import com.telvivex.sdk.sockets.AllowSpeakInfo;
import com.telvivex.sdk.sockets.BaoxiangInfoObj;
import com.telvivex.sdk.sockets.KickUserInfo;
import com.telvivex.sdk.sockets.PackageRecObj;
import com.telvivex.sdk.sockets.PresentStageResInfo;
import com.telvivex.sdk.sockets.RecvHornInfo;
import com.telvivex.sdk.sockets.RoomAVSetting;
import com.telvivex.sdk.sockets.SendHornResInfo;
import com.telvivex.sdk.sockets.ShiftUserInfo;
import com.telvivex.sdk.sockets.SocketsServer;
import com.telvivex.sdk.sockets.TSInfo;
import com.telvivex.sdk.sockets.UserBaoxiangInfoObj;
import com.telvivex.sdk.sockets.UserCarInfo;
import com.telvivex.sdk.sockets.UserHasAuth;
import com.telvivex.sdk.sockets.UserInfoChange;
import com.telvivex.sdk.sockets.UserInfoEx;
import com.telvivex.sdk.sockets.WinTotalInfo;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Handler that reaches its SocketInterface only through a weak reference. Handler messages can
 * wait in the queue, and the weak reference keeps them from holding the callback object in memory.
 */
public class MyHandler extends Handler {
	
	/**
	 * Weak link to the callback that receives every UI update built below.
	 */
	WeakReference<SocketInterface> mActivity;
	
	public MyHandler(SocketInterface activity)
	{
		mActivity = new WeakReference<SocketInterface>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		
		// Read once per message and used by every branch below.
		SocketInterface callBack = mActivity.get();
		
		super.handleMessage(msg);
		
		Bundle bundle = msg.getData();
		// Bundle.getInt returns 0 when "code" is missing, so a message without a code takes the
		// code 0 system message branch.
		int code = bundle.getInt("code");
		
		try{
			
			// Shared builder for the JavaScript call. It starts empty for each message, and each
			// branch that uses it appends one complete call.
			StringBuffer mess = new StringBuffer();
			
			// Welcome notice whose text depends on the login flag. Going by the visible text, the
			// android_notice_code values 1, 2 and 3 mark the recharge, login and register links.
			if(code == 1)
			{
				//欢迎语
				mess.append("javascript:appendNotice('");
				mess.append("<span class=\"info\">");
				if(Utility.IS_LOGIN)
				{
					mess.append("【5126社区】欢迎您进入房间,点击这里<span class=\"notice\" android_notice_code=\"1\">充值</span>");
				}
				else
				{
					mess.append("【5126社区】欢迎您进入房间,请  <span class=\"notice\" android_notice_code=\"3\">注册</span> 或 <span class=\"notice\" android_notice_code=\"2\">登录</span>");
				}
				mess.append("</span>");
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
			}
			else if(code == 0)
			{
				//房间插入系统消息
				Utility.closeProgressDialog();
				// The progress dialog is closed before the raw "message" text is appended as a
				// single chat item.
				mess.append("javascript:appendItem('");
				mess.append(bundle.getString("message"));
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
			}
			else if (code == 3) {
				//进入房间失败
				mess.append("javascript:appendNotice('");
				mess.append("<span class=\"info\">");
				mess.append(callBack.getString(R.string.xiu_room_tips1));
				mess.append("</span>");
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
				
				// Separate buffer, so each tip becomes its own appendNotice call instead of being
				// joined to the first.
				StringBuffer mess_2 = new StringBuffer();
				mess_2.append("javascript:appendNotice('");
				mess_2.append("<span class=\"info\">");
				mess_2.append(callBack.getString(R.string.xiu_room_tips2));
				mess_2.append("</span>");
				mess_2.append("')");
				callBack.publicWebViewLoadMess(mess_2.toString());
				
				// Failure reason sent with the message. Only 4119 and 4100 add extra text; any
				// other value shows just the two tips above.
				int nParam0 = bundle.getInt("nParam0");
				
				if(nParam0 == 4119)
				{//进出房间太频繁
					callBack.publicWebViewLoadMess("javascript:appendItem('对不起,您在1分钟内进出房间太频繁,请您稍候再试!')");
				}
				else if(nParam0 == 4100)
				{
					//进入人满房间
					StringBuffer mess2 = new StringBuffer();
					mess2.append("javascript:appendNotice('");
					mess2.append("<span class=\"info\">");
					mess2.append("VIP用户才能进入人满房间(<span class=\"notice\" android_notice_code=\"1\">升级VIP</span>)");
					mess2.append("</span>");
					mess2.append("')");
					callBack.publicWebViewLoadMess(mess2.toString());
					
					// Besides the VIP notice, the payment prompt is opened.
					callBack.showPayAlert();
				}
				Utility.closeProgressDialog();
				
				//3秒后恢复图片加载
				Message msgImg = new Message();
				Bundle b1 = new Bundle();
				b1.putInt("code", 122);
				msgImg.setData(b1);
				sendMessageDelayed(msgImg, 3000);
				
			}
			else if(code == 122)
			{
				//恢复图片加载
				ImageLoader.getInstance().resume();
			}
			else if (code == 6) {
				//更新用户列表
				String json = bundle.getString("message");
				
				// Raw JSON is forwarded along with its code, because code 22 uses the same
				// callback. The user list refresh happens in the pass at the end.
				callBack.addRoomInMessage(json, 6);
			}
			else if (code == 7) {
				//只刷新用户列表(见下)
			}
			else if (code == 10) {
				//公共聊天
				mess.append("javascript:appendItem2('");
				// appendItem2 takes two arguments: "message" as the first and "message2" as the
				// second.
				mess.append(bundle.getString("message"));
				mess.append("','");
				mess.append(bundle.getString("message2"));
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
				// The sender is the current user when the "username" int, which defaults to 0,
				// equals the user's id.
				Boolean isSelf = bundle.getInt("username", 0) == Utility.user.getUserid();
				// The danmaku gets both parts joined with their HTML tags removed. String.valueOf
				// turns a missing "message" into the text "null".
				callBack.mDanmakuViewLoadMess(RoomUtils.delHTMLTag(
						new StringBuilder(String.valueOf(bundle.getString("message")))
						.append(bundle.getString("message2"))
						.toString()), isSelf);
			}
			else if (code == 11) {
				//私密聊天
				mess.append("javascript:appendItem2('");
				mess.append(bundle.getString("message"));
				mess.append("','");
				mess.append(bundle.getString("message2"));
				mess.append("')");
				// Private chat goes to the private view. The danmaku call below always passes true
				// for the self flag, whoever sent it.
				callBack.privateWebViewLoadMess(mess.toString());
				callBack.mDanmakuViewLoadMess(RoomUtils.delHTMLTag(
						new StringBuilder(String.valueOf(bundle.getString("message")))
						.append(bundle.getString("message2"))
						.toString()), true);
			}
			else if (code == 12) {
				//彩条
				mess.append("javascript:appendCaitiao('");
				// Both parts are joined into a single appendCaitiao argument, unlike appendItem2,
				// which takes them separately.
				mess.append(
						new StringBuilder(String.valueOf(bundle.getString("message")))
						.append(bundle.getString("message2"))
						.toString()
						);
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
				
				Boolean isSelf = bundle.getInt("username", 0) == Utility.user.getUserid();
				// Removes the literal "<number>" text, so "<number>3" becomes "3", before
				// getCaitiaoDesc turns it into the danmaku wording.
				String caitiaoNum = bundle.getString("message2").replaceAll("<number>", "");
				callBack.mDanmakuViewLoadMess(RoomUtils.delHTMLTag(
						new StringBuilder(String.valueOf(bundle.getString("message")))
						.append(RoomUtils.getCaitiaoDesc(caitiaoNum))
						.toString()), isSelf);
			}
			else if (code == 13) {
				
				String json = bundle.getString("message");
				
				//礼物送成功
				JSONObject jsonObj = new JSONObject(json);
				PresentStageResInfo presentStageResInfo = new PresentStageResInfo(jsonObj);
				
				// Gift looked up by stage id so its image can be shown in the chat line.
				Gift gift = RoomUtils.getGiftById(presentStageResInfo.m_nStageID);
				
		        // If the image is already in ImageLoader's disk cache, its local path is stored on
		        // the gift. Otherwise an async download starts with no listener, and this message
		        // uses whatever the gift already holds.
		        if (DiskCacheUtils.findInCache(gift.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null) {  
		    		String imgPath = ImageLoader.getInstance().getDiskCache().get(gift.getImageurl()).getAbsolutePath();
		    		gift.setCachePath(imgPath);
		    		
				}else{
					ImageLoader.getInstance().loadImage(gift.getImageurl(), Utility.options, null);
				}
				
		        // Room gifts go to the public view, and also to the private view when logged in.
		        // Other gifts go only to the public view.
		        if (RoomUtils.isRoomGift(presentStageResInfo.m_nStageID)) {
					//房间礼物
					mess.append("javascript:appendItem('");
					mess.append(presentStageResInfo.getWebViewMessageForRoomGift(Utility.IS_LOGIN,gift));
					mess.append("')");
					callBack.publicWebViewLoadMess(mess.toString());
					
					if(Utility.IS_LOGIN){
						callBack.privateWebViewLoadMess(mess.toString());
					}
					
				}else{
					mess.append("javascript:appendItem('");
					mess.append(presentStageResInfo.getWebViewMessage(gift));
					mess.append("')");
					callBack.publicWebViewLoadMess(mess.toString());
				}
				
				// The send animation plays for every gift message, using the real stage count.
				callBack.showGifSendAni(presentStageResInfo.m_nStageID,
						presentStageResInfo.m_nRealStageNumb
						);
				
				//自己收到礼物,增加余额
				if(presentStageResInfo.m_nDestUserID == Utility.user.getUserid()){
					// Only when the recipient is the current user is the amount added, for example
					// 1000 + 50 = 1050, and the balance display redrawn.
					Utility.amount += presentStageResInfo.m_nRealDotMoney;
					callBack.refreshMoney();
				}
			}
			else if (code == 14) {
				String json = bundle.getString("message");
				//礼物送成功
				JSONObject jsonObj = new JSONObject(json);
				
				// Result of this user's own gift send. A result of 0 means success, and the
				// balance is then replaced by the server's m_nDotMoney value rather than reduced
				// locally.
				if(jsonObj.getInt("m_nResult") == 0){
					Utility.amount = jsonObj.getInt("m_nDotMoney");
					
					PresentStageResInfo presentStageResInfo = new PresentStageResInfo(jsonObj);
					
					Gift gift = RoomUtils.getGiftById(presentStageResInfo.m_nStageID);
					
					if (DiskCacheUtils.findInCache(gift.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null) {  
			    		String imgPath = ImageLoader.getInstance().getDiskCache().get(gift.getImageurl()).getAbsolutePath();
			    		gift.setCachePath(imgPath);
			    		
					}else{
						ImageLoader.getInstance().loadImage(gift.getImageurl(), Utility.options, null);
					}
					
					if (RoomUtils.isRoomGift(presentStageResInfo.m_nStageID)) {
						//房间礼物
						String chat_mess = presentStageResInfo.getWebViewMessageForRoomGift(false,gift);
						callBack.publicWebViewLoadMess("javascript:appendItem('"+chat_mess+"')");
					}else{
						String chat_mess = presentStageResInfo.getWebViewMessage(gift);
						callBack.publicWebViewLoadMess("javascript:appendItem('"+chat_mess+"')");
						
					}
					
					//动画显示
					callBack.showGifSendAni(presentStageResInfo.m_nStageID,
							presentStageResInfo.m_nRealStageNumb
							);
					// Closes the gift panel only after a successful send.
					callBack.hideGiftLayAndShowTab1();
				}else{
					// Any non-zero result shows the not-enough-money view.
					callBack.showMoneyNotEnoughView();
				}
				
			}else if (code == 16) {
				//喇叭
				callBack.addHornMessage(bundle.getString("message"));
			}else if (code == 44 || code == 45) {
				//包裹礼物
				JSONObject json = new JSONObject(bundle.getString("message"));
				// Codes 44 and 45 share parsing and chat output. An errorno of 0 means success.
				PackageRecObj recObj = new PackageRecObj(json);
				
				if(recObj.getErrorno() == 0)
				{
					PackageBo bo = RoomUtils.getPackageBoById(recObj.getPackageid());
					// One appendItem call for each string the record produces for this package.
					for (String webInfo : recObj.getWebViewMessage(bo)) {
						StringBuffer mess1 = new StringBuffer();
						mess1.append("javascript:appendItem('");
						mess1.append(webInfo);
						mess1.append("')");
						callBack.publicWebViewLoadMess(mess1.toString());
					}
					
					// Only code 44 closes the panel, updates the balance and sends the
					// package-change broadcast.
					if(code == 44){
						callBack.hideGiftLayAndShowTab1();
						// The balance is replaced only for the current user and only when
						// moneyleft is above 0, so a moneyleft of 0 leaves the amount unchanged.
						if(recObj.getUserid() == Utility.user.getUserid() && recObj.getMoneyleft() > 0){
							Utility.amount = recObj.getMoneyleft();
							callBack.refreshMoney();
						}
						// Own try block: a broadcast failure is logged under its own tag and does
						// not reach the outer catch.
						try {
							Intent intent2 = new Intent("com.telvivex.user.PACKAGECHANGE");
							callBack.sendBroadcast(intent2);
						} catch (Exception e) {
							Log.e("com.telvivex.USER_PACKAGE_CHANGE","error");
						}
						
					}
				}else{
					// Any non-zero errorno, for either code, shows this toast.
					callBack.showToast("包裹赠送失败!");
				}
				
			}else if (code == 47) {
				callBack.refreshUserPackageNum();
			}
			else if (code == 46) {
				callBack.setRoomStarGiftList(bundle.getString("message"));
			}
			else if (code == 18) {
				//视频消息
				callBack.addVideoMessage(bundle);
			}
			else if (code == 19) {
				//发送结果回来
				
				String json = bundle.getString("message");
				
				JSONObject jsonObj = new JSONObject(json);
				
				SendHornResInfo hornInfo = new SendHornResInfo(jsonObj);
				
				// An error code of 0 lowers the local balance by the horn's value. Any other code
				// shows the insufficient-balance toast.
				if(hornInfo.m_nErrorCode == 0){
					callBack.showToast("发送成功!");
					Utility.amount -= hornInfo.m_nValue;
				}else{
					callBack.showToast("发送失败,余额不足!");
				}
			}
			else if (code == 20){
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				RecvHornInfo hornInfo = new RecvHornInfo(jsonObj);
				
				// wCmd 6 is ignored. For other values, non-empty text goes to the horn view, and
				// also to the public view when wCmd is 0. For example, wCmd 2 reaches only the
				// horn view.
				if(hornInfo.wCmd != 6)
				{
					// The first appendItem2 argument is empty, and the horn text fills the second.
					mess.append("javascript:appendItem2('','");
					mess.append(hornInfo.getWebMess());
					mess.append("')");
					
					if(hornInfo.getWebMess() != null && !hornInfo.getWebMess().equals("")){
						if(hornInfo.wCmd == 0)
						{
							callBack.publicWebViewLoadMess(mess.toString());
						}
						callBack.hornWebViewLoadMess(mess.toString());
					}
				}
			}
			else if (code == 21) {
				//f2飞屏
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				RecvHornInfo hornInfo = new RecvHornInfo(jsonObj);
				
				StringBuffer buffer = new StringBuffer();
				// Face codes are turned into images by getFaceImg, and the result is wrapped in a
				// minimal HTML page for the flip display.
				buffer.append("<html><body><div>");
				buffer.append(callBack.getFaceImg(hornInfo.getWebFlipMess()));
				buffer.append("</div></body></html>");
				
				callBack.addFlipMessage(buffer.toString());
			} else if (code == 22) {
				String json = bundle.getString("message");
				
				// Same callback as code 6, with 22 passed so the two can be told apart.
				callBack.addRoomInMessage(json, 22);
			}
			else if (code == 24) {
				//踢出房间
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				KickUserInfo kickUserInfo = new KickUserInfo(jsonObj);
				
				mess.append("javascript:appendItem('");
				// The kicked user is rendered with getHisHtmlById and the manager with
				// getPersonHtmlById.
				mess.append(callBack.getHisHtmlById(kickUserInfo.m_nKickedUserId)
						);
				mess.append("被");
				mess.append(callBack.getPersonHtmlById(kickUserInfo.m_nMngerId));
				mess.append("T出了房间!");
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
				
				if(kickUserInfo.m_nKickedUserId == Utility.user.getUserid())
				{//如果是自己则退出房间
					
					// Only the kicked user sees the toast and has the screen finished.
					callBack.showToast("您被T出了房间!");
					callBack.finish();
					
				}
			}
			else if (code == 25) {
				//房间禁言
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				// The mute event reuses KickUserInfo for the muted user's id and the manager's id.
				KickUserInfo kickUserInfo = new KickUserInfo(jsonObj);
				
				mess.append("javascript:appendItem('");
				mess.append(callBack.getPersonHtmlById(kickUserInfo.m_nKickedUserId)
						);
				mess.append("被");
				mess.append(callBack.getPersonHtmlById(kickUserInfo.m_nMngerId));
				mess.append("禁言了");
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
			}
			else if (code == 26) {
				//房间解禁
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				AllowSpeakInfo allowSpeakInfo = new AllowSpeakInfo(jsonObj);
				
				mess.append("javascript:appendItem('");
				
				// The manager and the target are each checked against the current user, so either
				// one can be shown as self.
				if(allowSpeakInfo.m_nMngerId == Utility.user.getUserid()){
					mess.append(callBack.getPersonSelfHtml());
				}else{
					mess.append(callBack.getPersonHtmlById(allowSpeakInfo.m_nMngerId)
						);
				}
				mess.append(" 解除了");
				
				if(allowSpeakInfo.m_nUserId == Utility.user.getUserid()){
					mess.append(callBack.getPersonSelfHtml());
				}else{
					mess.append(callBack.getPersonHtmlById(allowSpeakInfo.m_nUserId)
						);
				}
				mess.append(" 的发言限制！");
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
			}
			else if (code == 28) {
				//ts转移
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				TSInfo tSInfo = new TSInfo(jsonObj);
				
				callBack.setTsIpAndPortList(tSInfo);
			}
			else if(code == 29){
				//房间切换
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				ShiftUserInfo shiftUserInfo = new ShiftUserInfo(jsonObj);
				
				// Reloads the room using the destination room id from the shift info.
				callBack.refreshByRoomId(shiftUserInfo.nDstRoomID);
			} 
			else if (code == 30){
				//隐身
				int nParam0 = bundle.getInt("nParam0");
				int nUserId = bundle.getInt("nUserId");
				
				// nParam0 0 means success. Toasts appear only for the current user, and here the
				// menu flag is set only when the current user succeeds.
				if(nParam0 == 0){
					//隐身成功!
					if(nUserId == Utility.user.getUserid()){
						Utility.IS_NEED_REFRESH_MENU = true;
						callBack.showToast("隐身成功!");
					}
				}else{
					if(nUserId == Utility.user.getUserid()){
						callBack.showToast("隐身失败,请重试!");
					}
				}
			}
			else if (code == 31){
				//显身
				int nParam0 = bundle.getInt("nParam0");
				int nUserId = bundle.getInt("nUserId"); 
				
				// Unlike code 30, the menu flag is set when anyone becomes visible, while the
				// toasts are still only for the current user.
				if(nParam0 == 0){
					//显身成功!
					Utility.IS_NEED_REFRESH_MENU = true;
					if(nUserId == Utility.user.getUserid())
						callBack.showToast("显身成功!");
				}else{
					if(nUserId == Utility.user.getUserid())
						callBack.showToast("显身失败,请重试!");
				}
			}
			else if (code == 32) {
				
				//座驾
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				UserCarInfo userCarInfo = new UserCarInfo(jsonObj);
				
				//处理隐身和隐身人进场
	        	UserInfoEx infoEx = SocketsServer.getInstance().getUserInfoByid(userCarInfo.nUserId);
	        	if(RoomUtils.isHideMan(infoEx.m_nUserInfo.m_nUserFlag) == 1){
	        		//判断自己能否看到隐身人
					if(!UserHasAuth.canSeeHideman(infoEx.m_nUserInfo.m_nUserFlag,Utility.user.getRoomExFlag(), Utility.user.getRoomFlag(), Utility.user.getmUserid()))
					{
						// Returns from handleMessage entirely, so nothing is shown to a viewer who
						// may not see this hidden user.
						return;
					}
	        	}
				
				// Stays empty if no car matches the type id. The first matching car wins.
				String imgUrl = "";
				for (Car car : Utility.allCarList) {
					if(car.getCarimageid() == userCarInfo.nCarTypeId){
						imgUrl = car.getCarPngImage1();
						break;
					}
				}
				
				// A cached image uses its local file path in the img tag. Otherwise a download
				// starts and the remote URL is used directly.
				if (DiskCacheUtils.findInCache(imgUrl, ImageLoader.getInstance().getDiskCache()) != null) {   
		    		String imgPath = ImageLoader.getInstance().getDiskCache().get(imgUrl).getAbsolutePath();
		    		mess.append("javascript:appendItem('");
					mess.append(callBack.getPersonHtmlById(userCarInfo.nUserId)
							);
					mess.append("开着");
					mess.append(new StringBuilder("<img src=\"").append(imgPath).append("\">").toString());
					mess.append(userCarInfo.szCarName);
					mess.append("进入了房间");
					mess.append("')");
					callBack.publicWebViewLoadMess(mess.toString());
				}else{
					//下载图片
					ImageLoader.getInstance().loadImage(imgUrl, Utility.options, null);
					
					mess.append("javascript:appendItem('");
					mess.append(callBack.getPersonHtmlById(userCarInfo.nUserId)
							);
					mess.append("开着");
					mess.append(new StringBuilder("<img src=\"").append(imgUrl).append("\">").toString());
					mess.append(userCarInfo.szCarName);
					mess.append("进入了房间");
					mess.append("')");
					callBack.publicWebViewLoadMess(mess.toString());
				}
			}
			else if(code == 35){
				//中奖
				
				String json = bundle.getString("message");
				String json2 = bundle.getString("message2");
				JSONObject jsonObj = new JSONObject(json);
				PresentStageResInfo preInfo = new PresentStageResInfo(jsonObj);
				
				JSONObject jsonObj2 = new JSONObject(json2);
				WinTotalInfo winInfo = new WinTotalInfo(jsonObj2);
				
				Gift gift = RoomUtils.getGiftById(preInfo.m_nStageID);
				
		        if (DiskCacheUtils.findInCache(gift.getImageurl(), ImageLoader.getInstance().getDiskCache()) != null) {  
		    		String imgPath = ImageLoader.getInstance().getDiskCache().get(gift.getImageurl()).getAbsolutePath();
		    		gift.setCachePath(imgPath);
		    		
				}else{
					ImageLoader.getInstance().loadImage(gift.getImageurl(), Utility.options, null);
				}
				
				// The winning text combines the gift record, the win totals and the gift image.
				String message = preInfo.getWinningWebViewMessage(winInfo,gift);
				
				String p_mess = new StringBuilder("javascript:appendItem('").append(message).append("')").toString();
				callBack.publicWebViewLoadMess(p_mess);
				
				// The winner also sees the line in the private view.
				if(preInfo.m_nUserID == Utility.user.getUserid())
					callBack.privateWebViewLoadMess(p_mess);
			} else if (code == 39) {
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				
				// The guest count comes from the "youkecount" field of the JSON.
				callBack.refreshYoukeCnt(jsonObj.getInt("youkecount"));
			}
			else if (code == 40) {
				//音视频改变
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				
				callBack.vedioChangeAction(new RoomAVSetting(jsonObj));
			} else if (code == 41) {
				//用户信息发生改变
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				UserInfoChange infoChange = new UserInfoChange(jsonObj);
				// After this callback, the pass at the end calls refreshUserChangeList and then
				// refreshUserList.
				callBack.userInfoChangeAction(infoChange);
			} else if(code == 101 || code == 1012 || code == 1013){
				//礼物赠送动作
				callBack.giftSendAction(bundle, code);
			}
			else if(code == 102 || code == 103){
				// Codes 102 and 103 show the message text as a toast.
				callBack.showToast(bundle.getString("message"));
			}
			else if(code == 104 || code == 105){
				//不处理
			}
			else if(code == 106){
				// The new server address is read from the "ip" and "port" bundle keys instead of
				// from JSON.
				callBack.tsChangeAction(bundle.getString("ip"), bundle.getInt("port"));
			}
			else if(code == 107){
				callBack.noVedioAction();
			}else if(code == 110 || code == 111 ||
					code == 112 || code == 113
					){
				//不处理
			}else if(code == 114){
				String url = bundle.getString("message");
				// The host image URL is passed as plain text, not JSON.
				callBack.setHostImageView(url);
			}else if(code == 115){
				//广播
				mess.append("javascript:appendItem2('','");
				// Temporary-notice prefix followed by "message2". "message" is not used.
				mess.append("<div class=\"xiaoxi\"><span class=\"info\">");
				mess.append("【临时公告】");
				mess.append("</span>");
				mess.append(bundle.getString("message2"));
				mess.append("</div>");
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
			}
			else if (code == 116) {
				//宝箱总数更新
				int boxCnt = bundle.getInt("nParam0");
				// The box total arrives in nParam0, not in a JSON body.
				callBack.refreshBoxTotalCnt(boxCnt);
			}
			else if (code == 117) {
				//用户宝箱信息更新
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				UserBaoxiangInfoObj boxInfo = new UserBaoxiangInfoObj(jsonObj);
				// Only a dwErrorCode of 0 updates the count. Errors are dropped without any
				// message.
				if(boxInfo.dwErrorCode == 0){
					callBack.refreshBoxUserCnt(boxInfo.nUserLuckyChestCount);
				}
			}
			else if (code == 118) {
				//开宝箱
				
				String json = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(json);
				BaoxiangInfoObj boxInfo = new BaoxiangInfoObj(jsonObj);
				
				// nResult 1 means the box opened. Otherwise the toast depends on whether the user
				// has any boxes left.
				if(boxInfo.nResult == 1)
				{
					callBack.showBoxGiftMess(boxInfo);
				}else{
					if(boxInfo.nUserLuckyChestCount == 0)
					{
						callBack.showToast("您没有宝箱,每消费10W获1个宝箱!");
					}else{
						callBack.showToast("宝箱开启失败!");
					}
				}
			}else if (code == 119) {
				callBack.flipMessageHandler();
			}else if (code == 1000) {
				//提示信息刷新
				mess.append("javascript:appendNotice('");
				// Notice shown in the private view with a fixed prefix.
				mess.append("<span class=\"info\">");
				mess.append("【5126社区】");
				mess.append(bundle.getString("message"));
				mess.append("</span>");
				mess.append("')");
				callBack.privateWebViewLoadMess(mess.toString());
			}
			else if (code == 42) {
				//推广用户id
				String chat_mess = bundle.getString("message");
				JSONObject jsonObj = new JSONObject(chat_mess);
				// The parsed user record is stored through Utility.addUserJson.
				Utility.addUserJson(new UserJson(jsonObj));
			}
			else if (code == 43) {
				//账号在其他平台登录
				callBack.showToast("账号在其他平台登录!");
				// A toast is shown, then the screen is finished.
				callBack.finish();
			}else{
				// Any code not listed above, including unknown ones, adds "message" to public
				// chat. Codes 104, 105 and 110 to 113 are listed only so they skip this.
				mess.append("javascript:appendItem('");
				mess.append(bundle.getString("message"));
				mess.append("')");
				callBack.publicWebViewLoadMess(mess.toString());
			}
			
			
			// Runs after the main branch, so for code 41 the change list is refreshed before the
			// user list.
			if (code == 41) {
				callBack.refreshUserChangeList();
			}
			
			// Code 7 has an empty branch, so this is its only effect. Codes 30 and 31 refresh even
			// when the request failed.
			if(code == 6
				|| code == 7
				|| code == 22
				|| code == 24
				|| code == 39
				|| code == 30
				|| code == 31
				|| code == 41){
				// Not reached when code 32 returns early or an exception is thrown above.
				callBack.refreshUserList();
			}

		}catch(Exception e)
		{
			// Catches JSON parse errors and callback failures, for example malformed code 13 JSON.
			// The log tag is "code N", and exceptions with no message are not logged.
			if(e.getMessage() != null)
				Log.v("code " + code, e.getMessage());
		}
	}
}
