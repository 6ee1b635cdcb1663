/*
 * Builds the profile tab: it inflates a scrolling layout, binds the avatar, badges, balance and
 * action rows, and sends each tap either straight to an activity or through goToActivity, which
 * checks login for most numbered targets. All profile data comes from shared static state on
 * Utility (IS_LOGIN, user, amount). refreshLeftView reads that state to repaint the header. It
 * runs when the view is created, after a local logout, and whenever a refreshUserInfo broadcast
 * reaches the receiver that onCreateView registers and onDestroy unregisters. goToMyDetail fetches
 * user details asynchronously and copies part of them into the shared user before opening the
 * detail screen.
 */
package com.telvivex.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.sqllite.GroupSystemMessage;
import com.telvivex.sdk.UserEditActivity;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.ClientUserKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sockets.UserHasAuth;
import com.telvivex.sdk.util.Constants;
import com.telvivex.sdk.util.DateUtil;
import com.telvivex.sdk.util.RoomUtils;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * The view fields below stay null until onCreateView has run, so refreshLeftView and the tip
 * methods can only be called after that.
 */
public class HomeMeFragment extends Fragment {

	private ScrollView mainLayout;
	private RelativeLayout userPayLay;
	private RelativeLayout userTaskLay;
	private RelativeLayout meActionLay1;
	private RelativeLayout meActionLay2;
	private RelativeLayout meActionLay3;
	private RelativeLayout meActionLay4;
	private RelativeLayout sysMessActionLay;



	private ImageView avaterView;
	private ImageView vipImgView;
	private ImageView sysNoticeTips;
	private ImageView hostImgView;
	private ImageView richImgView;
	private TextView nickNameView;
	private TextView isOnlineView;
	private TextView accountView;
	private TextView myinfoTextView;
	private TextView attentionTextView;
	private TextView historyTextView;
	private TextView chanegUserView;
	/**
	 * Stub, empty-URI and failure cases all show the default avatar. RGB_565 stores 2 bytes per
	 * pixel instead of 4 for ARGB_8888 and has no alpha channel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.xiu_default_avatar)
			.showImageForEmptyUri(R.drawable.xiu_default_avatar)
			.showImageOnFail(R.drawable.xiu_default_avatar)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	

	/**
	 * Created and registered in onCreateView; stays null if the view was never built, which
	 * onDestroy checks.
	 */
	private ReceiveBroadCast receiveBroadCast;

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering is wrapped because unregisterReceiver throws if the receiver is not
		// registered; the failure is logged only when it carries a message.
		try {
			if (receiveBroadCast != null) {
				getActivity().unregisterReceiver(receiveBroadCast);
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("onDestroy error", e.getMessage());
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mainLayout = (ScrollView) inflater.inflate(R.layout.frag_home_me, container, false);
		avaterView= (ImageView)mainLayout.findViewById(R.id.user_avater);
		// CENTER_CROP is set only from SDK level 14 up; on older devices the scale type from the
		// layout applies.
		if(Utility.sdkInt>=14){
			avaterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		vipImgView=(ImageView)mainLayout.findViewById(R.id.vip_pic);
		sysNoticeTips=(ImageView)mainLayout.findViewById(R.id.sys_notice_have);
		hostImgView=(ImageView)mainLayout.findViewById(R.id.star_img);
		richImgView=(ImageView)mainLayout.findViewById(R.id.rich_img);
		nickNameView=(TextView)mainLayout.findViewById(R.id.user_nickname);
		isOnlineView=(TextView)mainLayout.findViewById(R.id.user_status);
		accountView=(TextView)mainLayout.findViewById(R.id.account_text);
		userPayLay=(RelativeLayout)mainLayout.findViewById(R.id.user_pay_lay);
		userTaskLay=(RelativeLayout)mainLayout.findViewById(R.id.user_task_lay);
		meActionLay1=(RelativeLayout)mainLayout.findViewById(R.id.me_action_lay1);
		meActionLay2=(RelativeLayout)mainLayout.findViewById(R.id.me_action_lay2);
		meActionLay3=(RelativeLayout)mainLayout.findViewById(R.id.me_action_lay3);
		meActionLay4=(RelativeLayout)mainLayout.findViewById(R.id.me_action_lay4);
		sysMessActionLay=(RelativeLayout)mainLayout.findViewById(R.id.me_action_sys);
		myinfoTextView=(TextView)mainLayout.findViewById(R.id.myinfo_text);
		attentionTextView=(TextView)mainLayout.findViewById(R.id.attention_text);
		historyTextView=(TextView)mainLayout.findViewById(R.id.history_text);
		chanegUserView=(TextView)mainLayout.findViewById(R.id.change_user_view);
		// Runs after every lookup above because it writes to the avatar, nickname, badge and
		// account views.
		refreshLeftView();
		myinfoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users get the login dialog instead of the VIP screen.
				if(!Utility.IS_LOGIN){
					TelvivexUtil.showLoginAlertDialog(HomeMeFragment.this.getActivity(), "请先登录", "请先登录", "确定");
				}else{
					Intent intent=new Intent();
					intent.setClass(HomeMeFragment.this.getActivity(), VipActivity.class);
					startActivity(intent);
				}
			}
		});
		attentionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					TelvivexUtil.showLoginAlertDialog(HomeMeFragment.this.getActivity(), "请先登录", "请先登录", "确定");
				}else{
					Intent intent=new Intent(HomeMeFragment.this.getActivity(), UserAttentionActivity.class);
					// The attention list is opened for the current user's own id, passed as a
					// string.
					intent.putExtra("userId", String.valueOf(Utility.user.getUserid()));
					startActivity(intent);
				}
			}
		});
		historyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(HomeMeFragment.this.getActivity(), HistoryActivity.class);
				startActivity(intent);
			}
		});
		chanegUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 13 is not in goToActivity's login list, so this opens the user manager
				// even when logged out.
				goToActivity(13);
			}
		});
		sysMessActionLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row reacts only when baseInfo's IsShowFan value is 1; otherwise the tap does
				// nothing.
				if (Utility.baseInfo.getIsShowFan() == 1) {
					if (!Utility.IS_LOGIN) {
						TelvivexUtil.showLoginAlertDialog(HomeMeFragment.this.getActivity(), "请先登录", "请先登录", "确定");
					} else {
						Utility.showProgressDialog(HomeMeFragment.this.getActivity(), "加载中...", "加载中...");
						// The newest stored system message supplies the sysId to pull from; an
						// empty table gives 0.
						GroupSystemMessage msg = DataSupport.findLast(GroupSystemMessage.class);
						long sysId = 0;
						if (msg != null) {
							sysId = msg.getSysId();
						}
						ImServer.getInstance().PullSystemMessage(sysId);
					}
				}
			}
		});
		// Logged in, position 4 loads and shows the user's own detail; logged out, position 1
		// opens the login screen.
		avaterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utility.IS_LOGIN){
					goToActivity(4);
				}else{
					goToActivity(1);
				}
			}
		});
		// The nickname acts only for logged-out users, where it shows the register/login text.
		nickNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					goToActivity(1);
				}
			}
		});
		// Positions 2 and 3 require login, and goToActivity enforces that itself.
		userPayLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(2);
			}
		});
		userTaskLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(3);
			}
		});
		// The starting label follows the hide bit of the user's flag: isHideMan returning 1 gives
		// the selected (hidden) state, anything else the online state.
		if(RoomUtils.isHideMan(Utility.user.getFlag())==1){
			isOnlineView.setSelected(true);
			isOnlineView.setText("隐身");
		}else{
			isOnlineView.setSelected(false);
			isOnlineView.setText("在线");
		}
		isOnlineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling is allowed only when canHideMan accepts the user's room flag. It flips
				// the hide flag on the shared user and sets the label to match, and it checks the
				// flag again on each tap to decide the direction.
				if(UserHasAuth.canHideMan(Utility.user.getRoomFlag())){
					if(RoomUtils.isHideMan(Utility.user.getFlag())==1){
						Utility.user.setHideFlag(0);
						isOnlineView.setSelected(false);
						isOnlineView.setText("在线");
					}else{
						Utility.user.setHideFlag(1);
						isOnlineView.setSelected(true);
						isOnlineView.setText("隐身");
					}
				}else{
					Utility.showToast(HomeMeFragment.this.getActivity(), "无权限！");
				}
			}
		});
		meActionLay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					TelvivexUtil.showLoginAlertDialog(HomeMeFragment.this.getActivity(), "请先登录", "请先登录", "确定");
				}else{
					Intent intent=new Intent();
					intent.setClass(HomeMeFragment.this.getActivity(), MyPackagesActivity.class);
					startActivity(intent);
				}
			}
		});
		meActionLay2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(4);
			}
		});
		meActionLay3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 12 has no branch of its own in goToActivity, so it reaches the final
				// else and opens SettingsActivity.
				goToActivity(12);
			}
		});
		meActionLay4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(7);
			}
		});
		// Registered on the host activity, not the fragment; onDestroy undoes it.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvivex.refreshUserInfo");
		getActivity().registerReceiver(receiveBroadCast, filter);

		return mainLayout;
	}


	/**
	 * Maps a position code to a screen or action. It returns at once when the fragment is
	 * detached, because every branch needs the activity. Codes 2, 3, 4, 5, 6 and 8 require login:
	 * for example, code 3 while logged out shows the login dialog and returns. Code 8 while logged
	 * in matches no branch and does nothing. Codes 1 and 10 both open LoginActivity.
	 */
	public void goToActivity(int position) {
		if(this.getActivity()==null){
			return;
		}
		if(!Utility.IS_LOGIN && (position==2 || position==3 || position==4 || position==5 ||position==6||position==8)){
			TelvivexUtil.showLoginAlertDialog(this.getActivity(), "请先登录", "请先登录", "确定");
			return;
		}
		if(position == 1){
			Intent intent=new Intent();
			intent.setClass(HomeMeFragment.this.getActivity(), LoginActivity.class);
			startActivity(intent);
		}else if(position==2){
			 Intent intent=new Intent();
			 intent.setClass(HomeMeFragment.this.getActivity(), PayActivity.class);
			 startActivity(intent);
		}else if(position==3){
			 Intent intent=new Intent();
			 intent.setClass(HomeMeFragment.this.getActivity(), TaskActivity.class);
			 startActivity(intent);
		 }else if(position==4){
			 // Code 4 starts no activity directly; goToMyDetail fetches the details first and
			 // opens the screen when the response arrives.
			 goToMyDetail(String.valueOf(Utility.user.getUserid()));
		 }else if(position==5){
			 Intent intent=new Intent();
			 intent.setClass(HomeMeFragment.this.getActivity(), UserEditActivity.class);
			 startActivity(intent);
		 }else if(position==6){
			 Intent intent=new Intent();
			 intent.setClass(HomeMeFragment.this.getActivity(), PassWordActivity.class);
			 startActivity(intent);
		 }else if(position==7){
			 Intent intent=new Intent(this.getActivity(),MyWebViewActivity.class);
			 // Today's date is added as a query value, so the help URL is different each day.
			 intent.putExtra("url", "http://m.app-help.example/m/help/bangzhu.html?v="+DateUtil.formatToYYYYMMDD(new Date()));
			 startActivity(intent);
		 }else if(position==10){
			 Intent intent=new Intent();
			 intent.setClass(this.getActivity(), LoginActivity.class);
			 startActivity(intent);
		 }else if(position==9){
			 Intent intent=new Intent(this.getActivity(),MyWebViewActivity.class);
			 // The recommendation page gets the client id from Utility.report.
			 intent.putExtra("url", "http://www.app-recommend.example/app_recom.html?clientId="+Utility.report.getClientId());
			 startActivity(intent);
		 }else if(position==13){
			 Intent intent=new Intent();
			 intent.setClass(this.getActivity(), UserManagerActivity.class);
			 startActivity(intent);
		 }else if(position==11){
			 // Code 11 opens registration when logged out. A logged-in user whose kind matches the
			 // clientId kind gets the password/logout dialog. Any other logged-in user is fully
			 // logged out below.
			 if(!Utility.IS_LOGIN){
				 Intent intent=new Intent();
				 intent.setClass(this.getActivity(), RegistActivity.class);
				 startActivity(intent);
			 }else{
				 if(Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr())){
					 showLogoutAlert(); 
				 }else{
					// Full logout steps: drop the QZone and SinaWeibo sessions, release the cached
					// avatar bitmap, clear stored user data, then reset the shared user, balance
					// and login flag. IS_LOGIN must be false before refreshLeftView so that the
					// header takes the logged-out branch.
					Platform qq = ShareSDK.getPlatform(this.getActivity(), QZone.NAME);
					Platform sina = ShareSDK.getPlatform(this.getActivity(), SinaWeibo.NAME);
					qq.removeAccount();
					sina.removeAccount();
					Utility.releaseAvaterBitmapTemp();
					TelvivexUserKeeper.clear(getActivity());
					Utility.user = new User(0);
					Utility.amount=0;
					Utility.IS_LOGIN=false;
					refreshLeftView();
					try{
						// The refreshUserInfo broadcast also reaches this fragment's own receiver
						// and repaints it again; PACKAGECHANGE goes to other listeners. Send
						// failures are only logged.
						Intent intent = new Intent("com.telvivex.refreshUserInfo");
						this.getActivity().sendBroadcast(intent);
						Intent intent2 = new Intent("com.telvivex.user.PACKAGECHANGE");
						this.getActivity().sendBroadcast(intent2);
					}catch(Exception e){
						Log.e("com.telvivex.refreshMoney", "error");
					}
				 }
			 }
		 }else if(position!=8){
			 // every other position except 8 opens the settings
			 Intent intent=new Intent();
			 intent.setClass(this.getActivity(), SettingsActivity.class);
			 startActivity(intent);
		 }

	}
	
	/**
	 * Offers two choices: set a password (opens PassWordActivity) or leave. Leaving marks the
	 * client user active and resets the shared login state. It also flags the menu for refresh and
	 * repaints the header, but it does not broadcast or clear stored user data the way code 11's
	 * full logout does.
	 */
	public void showLogoutAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("该账号未设置密码");
		builder.setMessage("完成密码设置奖励300点券");
				builder.setPositiveButton("设置密码", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
						Intent intent=new Intent();
						intent.setClass(HomeMeFragment.this.getActivity(), PassWordActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClientUserKeeper.setActive(getActivity());
						dialog.dismiss();
						Utility.user=new User(0);
						Utility.amount=0;
						Utility.IS_LOGIN=false;
						Utility.IS_NEED_REFRESH_MENU=true;
						refreshLeftView();
					}
				});
				builder.show();
	}
	/**
	 * Opens LoginActivity.
	 */
	public void goToEditActivity(){
		 Intent intent=new Intent();
		 intent.setClass(HomeMeFragment.this.getActivity(), LoginActivity.class);
		 startActivity(intent);
	}



	/**
	 * Any intent that passes the filter repaints the header; the filter registered in onCreateView
	 * lists only the refreshUserInfo action.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshLeftView();
		}
	}


	/**
	 * Requests details for userId as seen by the current user. Reached from code 4, both ids are
	 * the current user's. The User object is passed as an intent extra, so it must be Serializable
	 * or Parcelable.
	 */
	private void goToMyDetail(String userId) {
		Utility.showProgressDialog(getActivity(), "加载中...", "加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId",String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				User user = ApiData.getInstance().doGetUserDetailAction(response);
				// Only return code 0 copies grade, level, experience and avatar into the shared
				// user and flags the menu for refresh. The detail screen opens whatever the code
				// is.
				if (user.getReturnCode() == 0) {
					Utility.user.setGrade(user.getGrade());
					Utility.user.setLevel(user.getLevel());
					Utility.user.setExp(user.getExp());
					Utility.user.setAvarter(user.getAvarter());
					Utility.IS_NEED_REFRESH_MENU = true;
				}
				// The shared user is updated even if the fragment has detached while the request
				// was running; only the screen launch is skipped.
				if (getActivity() == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), UserDetailActivity.class);
				intent.putExtra("userDetail", user);
				startActivity(intent);
			}
		}, params);
	}

	
	/**
	 * Avatar source order: the cached bitmap wins, otherwise the image is loaded from the user's
	 * avatar URL with the options above.
	 */
	public void refreshLeftView(){
		if(Utility.IS_LOGIN){
			if(Utility.getAvaterBitmapTemp()!=null){
				avaterView.setImageBitmap(Utility.getAvaterBitmapTemp());
			}else{
				ImageLoader.getInstance().displayImage(Utility.user.getAvarter(), avaterView,options);
			}
			nickNameView.setText(Utility.user.getNickname()+"("+Utility.user.getUserid()+")");


			// Rich level comes from experience divided by 10; for example, exp 2500 looks up level
			// 250.
			int richLevel = RoomUtils.getRichLevel(Utility.user.getExp() / 10L);
			// Grade is 1-based: grade 1 uses VIP_URLS[0], and grade 0 gives -1, so no VIP badge is
			// shown.
			int vipLevel = Utility.user.getGrade()-1;
			int hostLevel= RoomUtils.getHostLevel(Utility.user.getFlag());
			// All three badges are hidden first, so a badge that is out of range never keeps an
			// image from an earlier refresh.
			vipImgView.setVisibility(View.GONE);
			hostImgView.setVisibility(View.GONE);
			richImgView.setVisibility(View.GONE);
			if (vipLevel >= 0 && vipLevel < Constants.VIP_URLS.length) {
				vipImgView.setImageResource(Constants.VIP_URLS[vipLevel]);
				vipImgView.setVisibility(View.VISIBLE);
			}
			// A host level from 1 to STAR_URLS_COLOR.length shows the star badge and takes
			// priority over the rich badge, so at most one of the two is shown.
			if(hostLevel>=1 && hostLevel< Constants.STAR_URLS_COLOR.length+1){
				hostImgView.setImageResource(Constants.STAR_URLS_COLOR[hostLevel - 1]);
				hostImgView.setVisibility(View.VISIBLE);
			}else if (richLevel >= 0 && richLevel < Constants.RICH_URLS.length) {
				richImgView.setImageResource(Constants.RICH_URLS[richLevel]);
				richImgView.setVisibility(View.VISIBLE);
			}
			accountView.setText("点券:"+String.valueOf(Utility.amount));
		}else{
			// Logged out, the balance shows 0 whatever Utility.amount holds.
			avaterView.setImageResource(R.drawable.xiu_default_avatar);
			vipImgView.setVisibility(View.GONE);
			hostImgView.setVisibility(View.GONE);
			richImgView.setVisibility(View.GONE);
			nickNameView.setText("注册/登录");
			accountView.setText("点券:"+String.valueOf(0));
		}
		
	}


	/**
	 * Public so outside callers can flag unread system messages; valid only after onCreateView has
	 * bound sysNoticeTips.
	 */
	public void showSysMessageTips(){
		sysNoticeTips.setVisibility(View.VISIBLE);
	}

	public void hideSysMessageTips(){
		sysNoticeTips.setVisibility(View.GONE);
	}

}
