/*
 * Drives the app's side menu. It inflates the menu layout and shows the login state held in the
 * shared globals Utility.user, Utility.amount and Utility.IS_LOGIN. Every menu tap goes through
 * goToActivity as a numeric code. refreshLeftView is the one place that redraws the header and the
 * two account rows from those globals. It runs when the view is created, after logout, after a
 * server refresh and whenever the "com.telvivex.refreshUserInfo" broadcast arrives, so any code
 * that changes the globals must do so before it triggers a redraw.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvivex.android.common.TelvivexUtil;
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

public class LeftMenuFrag extends Fragment {

	/**
	 * Only one of the host and rich badges is shown at a time; refreshLeftView decides which.
	 */
	private ImageView avaterView, vipImgView;
	private ImageView hostImgView, richImgView;

	private TextView idView, nickNameView;
	private TextView isOnlineView;
	private TextView accountView, myinfoTextView, editTextView;
	private TextView settingsTextView, changeTextView, logOutTextView;
	private TextView passTextView, helpTextView, shareTextView;
	private TextView versionTextView, appRecTextView;

	private LinearLayout userIdLay;
	private RelativeLayout userPayLay, userTaskLay;

	private RelativeLayout mainLayout;

	/**
	 * Created and registered in onCreateView and unregistered in onDestroy; it stays null until a
	 * view has been created, which onDestroy checks.
	 */
	private ReceiveBroadCast receiveBroadCast;
	
	/**
	 * The menu's default avatar is shown while loading, for an empty URI and on failure. Images
	 * are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(R.drawable.xiu_menu_avatar)
    .showImageForEmptyUri(R.drawable.xiu_menu_avatar)
    .showImageOnFail(R.drawable.xiu_menu_avatar)
    .cacheInMemory(true).cacheOnDisk(true)
    .bitmapConfig(Bitmap.Config.RGB_565).build();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the call is wrapped and
		// the failure is only logged, and only when the exception has a message.
		try {
			if (receiveBroadCast != null)
				getActivity().unregisterReceiver(receiveBroadCast);
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("onDestroy error", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.frag_left_menu_new, container, false);
		
		avaterView = (ImageView) mainLayout.findViewById(R.id.user_avater);
		vipImgView = (ImageView) mainLayout.findViewById(R.id.vip_pic);
		hostImgView = (ImageView) mainLayout.findViewById(R.id.star_img);
		richImgView = (ImageView) mainLayout.findViewById(R.id.rich_img);

		nickNameView = (TextView) mainLayout.findViewById(R.id.user_nickname);
		idView = (TextView) mainLayout.findViewById(R.id.user_id);

		isOnlineView = (TextView) mainLayout.findViewById(R.id.user_status);
		accountView = (TextView) mainLayout.findViewById(R.id.account_text);
		myinfoTextView = (TextView) mainLayout.findViewById(R.id.myinfo_text);
		editTextView = (TextView) mainLayout.findViewById(R.id.edit_text);
		passTextView = (TextView) mainLayout.findViewById(R.id.pass_text);
		helpTextView = (TextView) mainLayout.findViewById(R.id.help_text);
		shareTextView = (TextView) mainLayout.findViewById(R.id.share_text);
		appRecTextView = (TextView) mainLayout.findViewById(R.id.app_rec_text);
		settingsTextView = (TextView) mainLayout.findViewById(R.id.settings_text);
		changeTextView = (TextView) mainLayout.findViewById(R.id.change_text);
		logOutTextView = (TextView) mainLayout.findViewById(R.id.log_out_text);
		versionTextView = (TextView) mainLayout.findViewById(R.id.version_text);

		userIdLay = (LinearLayout) mainLayout.findViewById(R.id.user_id_lay);
		userPayLay = (RelativeLayout) mainLayout.findViewById(R.id.user_pay_lay);
		userTaskLay = (RelativeLayout) mainLayout.findViewById(R.id.user_task_lay);

		// Sets the same login-dependent labels and icons as refreshLeftView, so a change to one
		// must be made in the other.
		if (Utility.IS_LOGIN) {
			changeTextView.setText("切换账号");
			logOutTextView.setText("注销账号");
			changeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_change_btn, 0, 0, 0);
			logOutTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_logout_btn, 0, 0, 0);
		} else {
			changeTextView.setText("用户登录");
			logOutTextView.setText("新手注册");
			changeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_login_btn, 0, 0, 0);
			logOutTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_login_regist, 0, 0, 0);
		}

		versionTextView.setText(Utility.getVerName(getActivity()));
		refreshLeftView();

		// A tap on the avatar opens the user's own detail (code 4) when logged in and the login
		// screen (code 1) when logged out.
		avaterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utility.IS_LOGIN)
					goToActivity(4);
				else
					goToActivity(1);
			}
		});

		// The nickname is tappable only while logged out, when it acts as the login entry.
		nickNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.IS_LOGIN)
					goToActivity(1);
			}
		});

		// Codes 2 to 12 below each match one branch of goToActivity; changing a code here without
		// changing that method sends the tap to a different screen.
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

		myinfoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(4);
			}
		});

		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(5);
			}
		});

		passTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(6);
			}
		});

		helpTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(7);
			}
		});

		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(8);
			}
		});
		
		appRecTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(9);
			}
		});

		changeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(10);
			}
		});

		logOutTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(11);
			}
		});

		settingsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToActivity(12);
			}
		});

		// isHideMan returning 1 means the user is hidden; the selected state and label set here
		// are only the starting value, and the click listener below toggles them.
		if (RoomUtils.isHideMan(Utility.user.getFlag()) == 1) {
			isOnlineView.setSelected(true);
			isOnlineView.setText("隐身");
		} else {
			isOnlineView.setSelected(false);
			isOnlineView.setText("在线");
		}

		isOnlineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only users whose room flag passes canHideMan may switch between online and
				// hidden; the tap writes the new hide flag onto the shared user and updates the
				// label to match.
				if (UserHasAuth.canHideMan(Utility.user.getRoomFlag())) {
					if (RoomUtils.isHideMan(Utility.user.getFlag()) == 1) {
						Utility.user.setHideFlag(0);
						isOnlineView.setSelected(false);
						isOnlineView.setText("在线");
					} else {
						Utility.user.setHideFlag(1);
						isOnlineView.setSelected(true);
						isOnlineView.setText("隐身");
					}
				} else {
					Utility.showToast(getActivity(), "无权限！");
				}
			}
		});

		// Each new view registers a fresh receiver for the refresh action and replaces the field,
		// so onDestroy unregisters only the latest one.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvivex.refreshUserInfo");
		getActivity().registerReceiver(receiveBroadCast, filter);

		return mainLayout;
	}

	/**
	 * Does nothing when the fragment is not attached to an activity. Codes 2, 3, 4, 5, 6 and 8
	 * need a login: when logged out they show the login prompt and return. Any code not matched
	 * below, including 12, opens the settings screen.
	 */
	public void goToActivity(int position) {
		if (getActivity() != null) {

			if (!Utility.IS_LOGIN && (position == 2 || position == 3 || position == 4 || position == 5 || position == 6 || position == 8)) {
				TelvivexUtil.showLoginAlertDialog(getActivity(), "请先登录", "请先登录", "确定");
				return;
			} else if (position == 1) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else if (position == 2) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PayActivity.class);
				startActivity(intent);
			} else if (position == 3) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TaskActivity.class);
				startActivity(intent);
			} else if (position == 4) {
				// Code 4 does not open a screen directly; it first loads the user's detail from
				// the server and opens the detail screen in the callback.
				goToMyDetail(String.valueOf(Utility.user.getUserid()));
			} else if (position == 5) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserEditActivity.class);
				startActivity(intent);
			} else if (position == 6) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PassWordActivity.class);
				startActivity(intent);
			} else if (position == 7) {
				Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
				// The help URL ends with today's date formatted by DateUtil, so the requested
				// address changes each day.
				intent.putExtra("url", "http://m.livehall.example/m/help/bangzhu.html?v="+DateUtil.formatToYYYYMMDD(new Date()));
				startActivity(intent);
			} else if (position == 8) {
				popShareView();
			} else if (position == 9) {
				Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
				// The recommendation page receives the client id from Utility.report as a query
				// parameter.
				intent.putExtra("url", "http://www.apprec.example/app_recom.html?clientId="+Utility.report.getClientId());
				startActivity(intent);
			} else if (position == 10) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else if (position == 11) {
				// Code 11 opens registration when logged out. Users of the client-id kind get the
				// password prompt instead of an immediate logout, and all others are logged out
				// right away.
				if (!Utility.IS_LOGIN) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), RegistActivity.class);
					startActivity(intent);
				} else {
					if (Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr())) {
						showLogoutAlert();
					} else {
						// The order here matters. Stored QZone and Sina Weibo authorization is
						// removed, the cached avatar and the kept user record are cleared, and the
						// globals are reset to an empty User(0) with amount 0. Only then is the
						// menu redrawn and the broadcasts sent.
						Platform qq = ShareSDK.getPlatform(getActivity(), QZone.NAME);
						Platform sina = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
						qq.removeAccount();
						sina.removeAccount();
						Utility.releaseAvaterBitmapTemp();
						TelvivexUserKeeper.clear(getActivity());
						Utility.user = new User(0);
						Utility.amount = 0;
						Utility.IS_LOGIN = false;
						refreshLeftView();
						try {
			    	        // This broadcast also reaches this fragment's own receiver, which
			    	        // redraws the already-cleared menu a second time.
			    	        Intent intent = new Intent("com.telvivex.refreshUserInfo");
			    	        getActivity().sendBroadcast(intent);
			    	        Intent intent2 = new Intent("com.telvivex.user.PACKAGECHANGE");
			    	        getActivity().sendBroadcast(intent2);
			    	    } catch (Exception e) {
			    	    	Log.e("com.telvivex.refreshMoney", "error");
			    	    }
					}
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingsActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * The positive button opens the password screen and leaves the user logged in. The negative
	 * button marks the client user active through ClientUserKeeper, resets the globals, sets
	 * IS_NEED_REFRESH_MENU and redraws. It neither clears the kept user record nor sends
	 * broadcasts, unlike the logout in goToActivity.
	 */
	public void showLogoutAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("该账号未设置密码");
		builder.setMessage("完成密码设置奖励300点券");
		builder.setPositiveButton("设置密码", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(), PassWordActivity.class);
				startActivity(intent);
			}
		});

		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClientUserKeeper.setActive(getActivity());
				dialog.dismiss();
				Utility.user = new User(0);
				Utility.amount = 0;
				Utility.IS_LOGIN = false;
				Utility.IS_NEED_REFRESH_MENU = true;
				refreshLeftView();
			}
		});
		builder.show();
	}

	/**
	 * Opens the login screen, the same as codes 1 and 10.
	 */
	public void goToEditActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * The request sends the shown user's id and the current user's id; for code 4 both are the
	 * same. On success the progress dialog is closed, and a return code of 0 copies grade, level,
	 * experience and avatar into the shared user and flags the menu for refresh. The detail screen
	 * is opened with the parsed user whatever the return code.
	 */
	private void goToMyDetail(final String userId) {
		Utility.showProgressDialog(getActivity(), "加载中...", "加载中...");

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
			@Override
			public void onSuccess(final String response) {
				Utility.closeProgressDialog();

				User user = ApiData.getInstance().doGetUserDetailAction(response);
				if (user.getReturnCode() == 0) {
					Utility.user.setGrade(user.getGrade());
					Utility.user.setLevel(user.getLevel());
					Utility.user.setExp(user.getExp());
					Utility.user.setAvarter(user.getAvarter());
					Utility.IS_NEED_REFRESH_MENU = true;
				}
				// The response can arrive after the fragment is detached; without this check,
				// building the Intent with a null context would fail.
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
	 * Redraws only from the globals and makes no network call, so it is cheap enough to run from
	 * the broadcast receiver. When logged in, a cached avatar bitmap is used before the avatar
	 * URL.
	 */
	public void refreshLeftView() {
		if (Utility.IS_LOGIN) {
			if (Utility.getAvaterBitmapTemp() != null) {
				avaterView.setImageBitmap(Utility.getAvaterBitmapTemp());
			} else {
				ImageLoader.getInstance().displayImage(Utility.user.getAvarter(), avaterView, options);
			}
			nickNameView.setText(Utility.user.getNickname());
			
			// Experience is divided by 10 with long division before the rich level lookup, so an
			// experience of 12345 becomes 1234.
			int richLevel = RoomUtils.getRichLevel(Utility.user.getExp() / 10L);
			// Grade is 1-based while VIP_URLS is 0-based: grade 1 uses index 0, and grade 0 gives
			// -1, so no VIP badge is shown.
			int vipLevel = Utility.user.getGrade() - 1;
			int hostLevel = RoomUtils.getHostLevel(Utility.user.getFlag());
			
			// All badges are hidden first so that badges of a previous user never stay visible
			// when the new user has none.
			vipImgView.setVisibility(View.GONE);
			hostImgView.setVisibility(View.GONE);
			richImgView.setVisibility(View.GONE);
			
			if(vipLevel >= 0 && vipLevel < Constants.VIP_URLS.length) {
				vipImgView.setImageResource(Constants.VIP_URLS[vipLevel]);
				vipImgView.setVisibility(View.VISIBLE);
			}
			
			// Host level is 1-based; for example level 3 uses STAR_URLS[2], and the valid range is
			// 1 to the array length. The rich badge is shown only when no valid host level exists.
			if(hostLevel >= 1 && hostLevel < Constants.STAR_URLS.length+1) {
				hostImgView.setImageResource(Constants.STAR_URLS[hostLevel-1]);
				hostImgView.setVisibility(View.VISIBLE);
			} else if (richLevel >= 0 && richLevel < Constants.RICH_URLS.length){
				richImgView.setImageResource(Constants.RICH_URLS[richLevel]);
				richImgView.setVisibility(View.VISIBLE);
			}

			idView.setText("ID:" + String.valueOf(Utility.user.getUserid()));
			accountView.setText("点券:" + String.valueOf(Utility.amount));
			userIdLay.setVisibility(View.VISIBLE);

			changeTextView.setText("切换账号");
			logOutTextView.setText("注销账号");
			changeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_change_btn, 0, 0, 0);
			logOutTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_logout_btn, 0, 0, 0);
		} else {
			avaterView.setImageResource(R.drawable.xiu_menu_avatar);
			vipImgView.setVisibility(View.GONE);
			hostImgView.setVisibility(View.GONE);
			richImgView.setVisibility(View.GONE);

			// INVISIBLE rather than GONE keeps the ID row's space, so the header layout does not
			// shift between states.
			userIdLay.setVisibility(View.INVISIBLE);
			nickNameView.setText("注册/登录");
			accountView.setText("点券:0");

			changeTextView.setText("用户登录");
			logOutTextView.setText("新手注册");
			changeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_login_btn, 0, 0, 0);
			logOutTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_login_regist, 0, 0, 0);
		}
		
	}

	/**
	 * Loads the last saved user into the globals at once and then logs in again with its stored
	 * name and password. On return code 0, kind, username and password are copied from the saved
	 * record onto the parsed user before it is kept, so the next refresh can log in again with
	 * them. The menu is redrawn whether or not the login succeeded.
	 */
	public void refreshLeftMenu() {
		Utility.user = TelvivexUserKeeper.readLastUserInfo(getActivity());
		ApiClient.getInstance().doLoginAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				User user = ApiData.getInstance().doParseUser(response);
				if (user.getReturnCode() == 0) {
					user.setUserKind(Utility.user.getUserKind());
					user.setUsername(Utility.user.getUsername());
					user.setPassword(Utility.user.getPassword());
					TelvivexUserKeeper.keepUserInfo(getActivity(), user);
					Utility.user = user;
					Utility.amount = user.getAmount();
				}
				refreshLeftView();
			}
		}, Utility.user.getUsername(), Utility.user.getPassword());

		// This runs right after the request is sent, before any response, so the label reflects
		// the flag of the saved user rather than the server's answer.
		if (RoomUtils.isHideMan(Utility.user.getFlag()) == 1) {
			isOnlineView.setSelected(true);
			isOnlineView.setText("隐身");
		} else {
			isOnlineView.setSelected(false);
			isOnlineView.setText("在线");
		}
	}

	/**
	 * No money is fetched here; the balance shown is whatever Utility.amount already holds.
	 */
	public void refreshLeftMoney() {
		refreshLeftView();
	}

	/**
	 * The share link carries the user's id and a room id of 0. Title and text both format the
	 * xiu_share_mess string with the user id, and the text shown with the share dialog includes
	 * Utility.shareBonus.
	 */
	private void popShareView() {
		String url = "http://www.livehall.example/share.jsp?userId=" + Utility.user.getUserid() + "&roomId=0";
		OnekeyShare oks = new OnekeyShare();
		// 分享标题
		oks.setTitle(String.format(getActivity().getString(R.string.xiu_share_mess), String.valueOf(Utility.user.getUserid())));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(String.format(getActivity().getString(R.string.xiu_share_mess), String.valueOf(Utility.user.getUserid())));
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getActivity().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.livehall.example");
		// false keeps the share dialog visible instead of sending straight to a platform.
		oks.setSilent(false);
		// 启动分享GUI
		oks.show(getActivity(), "邀请好友赢点券，每成功邀请一位好友首次注册，可获得" + Utility.shareBonus + "！被邀请用户还能获得VIP奖励");
	}
	
	/**
	 * Redraws from the current globals only; senders must update Utility.user and Utility.amount
	 * before broadcasting the refresh action.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshLeftView();
		}
	}

}
