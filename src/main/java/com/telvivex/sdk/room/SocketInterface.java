/*
 * Callbacks a room socket layer uses to drive its host screen: showing toasts and broadcasts,
 * feeding chat, horn, danmaku and web-view messages, and refreshing user lists, box counts, money
 * and package numbers. It also covers reacting to server, video and user-info changes, and pulls
 * data back such as HTML for people, face images and string resources. finish, getString and
 * sendBroadcast share Activity's signatures, so an Activity subclass already provides them.
 */
package com.telvivex.sdk.room;

import android.content.Intent;
import android.os.Bundle;

import com.telvivex.sdk.sockets.BaoxiangInfoObj;
import com.telvivex.sdk.sockets.RoomAVSetting;
import com.telvivex.sdk.sockets.TSInfo;
import com.telvivex.sdk.sockets.UserInfoChange;

public interface SocketInterface {
	void showToast(String msg);
	void sendBroadcast(Intent intent);
	void showBoxGiftMess(BaoxiangInfoObj obj);
	void setRoomStarGiftList(String obj);
	void addVideoMessage(Bundle bundle);
	String getPersonHtmlById(int userId);
	String getPersonSelfHtml();
	String getHisHtmlById(int userId);
	void refreshUserList();
	void refreshBoxUserCnt(int boxUserCnt);
	void refreshBoxTotalCnt(int boxTotalCnt);
	void refreshUserPackageNum();
	void refreshUserChangeList();
	void refreshMoney();
	void addFlipMessage(String richMsg);
	void flipMessageHandler();
	void showMoneyNotEnoughView();
	void showPayAlert();
	void addHornMessage(String message);
	void hideGiftLayAndShowTab1();
	void addRoomOutMessage(String message);
	void addRoomInMessage(String message, int userPort);
	String getFaceImg(String faceNum);
	void setHostImageView(String logo);
	Boolean isShowShareBtn();
	void setTsIpAndPortList(TSInfo tsInfo);
	void mDanmakuViewLoadMess(String message, Boolean isAddToAll);
	void userInfoChangeAction(UserInfoChange userInfoChange);
	void tsChangeAction(String ts, int port);
	void vedioChangeAction(RoomAVSetting roomAVSetting);
	String getString(int resId);
	void showGifSendAni(int continueId, int roomGiftId);
	void finish();
	void hornWebViewLoadMess(String message);
	void refreshByRoomId(int giftRoomId);
	void refreshYoukeCnt(int youkeCnt);
	void publicWebViewLoadMess(String message);
	void privateWebViewLoadMess(String message);
	void noVedioAction();
	void giftSendAction(Bundle bundle, int continueId);
}
