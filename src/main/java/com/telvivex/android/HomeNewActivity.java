/*
 * Runs the home screen: a five-tab bar whose tabs swap fragments in one content frame, plus two
 * overlay panels (online follows and more channels) that slide in from the top and close on a
 * cover tap or a back press. onCreate starts push, the update check and the database, then sends a
 * batch of API requests. Their callbacks fill static fields on Utility (user, balance, base info,
 * packages, task bonus) and the local cache tables. Each cache table is refetched only when its
 * manager reports isNeedRefresh; otherwise setUtilityMap is called on the cached rows. Fragments
 * call back through the implemented interfaces to open rooms, user details, chats and share items,
 * and a receiver refetches the user's packages when a package-change broadcast arrives.
 */
package com.telvivex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvivex.android.common.TelvivexUtil;
import com.telvivex.androidim.ImHomeFragment2;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.sdk.AttOnlineFragment;
import com.telvivex.sdk.HomeBaseActivity;
import com.telvivex.sdk.bo.PackageBo;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.common.AdsInterface;
import com.telvivex.sdk.common.AttOnlineInterface;
import com.telvivex.sdk.common.ImRoomInterface;
import com.telvivex.sdk.common.MoreChannelInterface;
import com.telvivex.sdk.common.SysMessInterface;
import com.telvivex.sdk.dal.ActiveEvent;
import com.telvivex.sdk.dal.AdsItem;
import com.telvivex.sdk.dal.Car;
import com.telvivex.sdk.dal.Channel;
import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.dal.HostStarInfo;
import com.telvivex.sdk.dal.Room;
import com.telvivex.sdk.dal.Task;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.handler.RoomChannelHandler;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sharedpref.ClientUserKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.HomeDataKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.sqllite.ActiveFlagTableManager;
import com.telvivex.sdk.sqllite.CarTableManager;
import com.telvivex.sdk.sqllite.TelvivexDbManager;
import com.telvivex.sdk.sqllite.Gift11TableManager;
import com.telvivex.sdk.sqllite.Gift51TableManager;
import com.telvivex.sdk.sqllite.Gift55TableManager;
import com.telvivex.sdk.sqllite.Gift98TableManager;
import com.telvivex.sdk.sqllite.GroupIm;
import com.telvivex.sdk.sqllite.HostStarTableManager;
import com.telvivex.sdk.sqllite.TaskTableManager;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.LoginTaskDialog;
import com.telvivex.sdk.views.ShareOrRoomDialog;
import com.telvivex.sdk.views.ShareTaskDialog;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the fragment callback interfaces so that child fragments can drive navigation and the
 * overlay panels. Apart from the static fields written on Utility, its state lives in the instance
 * fields below.
 */
public class HomeNewActivity extends HomeBaseActivity implements View.OnClickListener, AttOnlineInterface, SysMessInterface, ImRoomInterface,MoreChannelInterface,AdsInterface{

	/**
	 * Window in milliseconds for the double back press: a second press less than 2000 ms after
	 * touchTime finishes the activity.
	 */
	private long waitTime = 2000;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long touchTime = 0;

	/**
	 * Tab fragments are created lazily by setTabSelection on first selection and only shown or
	 * hidden after that, so their state survives tab switches. Each is null until its tab is first
	 * chosen.
	 */
	private HomePagerFragment zhiboFragment;
	private HomeShare2Fragment homeShareFragment;
	private HomeMeFragment homeMeFragment;
	/**
	 * The overlay panels live in their own frames (att_online_frame and channel_more_frame), not
	 * the tab content frame, so hideFragments never touches them.
	 */
	private AttOnlineFragment attOnlineFragment;
	private MoreChannelFragment moreChannelFragment;
	private HomeFind2Fragment homeFindFragment;
	private ImHomeFragment2 imHomeFragment;

	private RelativeLayout tab1;
	private RelativeLayout tab2;
	private RelativeLayout tab3;
	private RelativeLayout tab4;
	private RelativeLayout tab5;

	/**
	 * Tap-catching covers shown behind the overlays: coverView goes with the channel panel and
	 * coverView2 with the online panel. hideCoverView always hides both.
	 */
	private View coverView;
	private View coverView2;

	/**
	 * Set to this in onCreate and used as the Context inside anonymous callbacks and dialog
	 * builders.
	 */
	private HomeNewActivity instance;
	private ReceiveBroadCast receiveBroadCast;
	private TelvivexDbManager telvivexDbManager;

	/**
	 * Assigned inside InitTask before any refetch starts, because the refetch callbacks insert
	 * through these same fields.
	 */
	private CarTableManager carDb;
	private TaskTableManager taskDb;
	private HostStarTableManager hostStarDb;
	private ActiveFlagTableManager activeDb;

	/**
	 * One gift table per gift kind (55, 51, 98, 11), assigned in InitGiftInfo.
	 */
	private Gift55TableManager giftDb;
	private Gift51TableManager giftDb51;
	private Gift98TableManager giftDb98;
	private Gift11TableManager giftDb11;
	
	private ImageView sysNoticeImg;
	
	/**
	 * Used only to map a selected channel to a pager position. popMoreChannelFragment and
	 * setChannelList replace it.
	 */
	private List<Channel> channelList = new ArrayList<Channel>();
	/**
	 * Currently selected channel, handed to the more-channel panel. It stays null until
	 * selectChannelWithChannel runs.
	 */
	private Channel channel;
	
	private RoomChannelHandler roomChannelHandler;
	
	@Override
	public void onBackPressed() {
		// Back first closes a visible overlay, with the online panel checked first. Only when both
		// overlays are hidden does the press count toward exit.
		if(attOnlineFragment != null && !attOnlineFragment.isHidden()){
			closeAttOnlineFragment();
		}else if(moreChannelFragment != null && !moreChannelFragment.isHidden()){
			closeMoreChannelFragment();
		}else{
			 long currentTime = System.currentTimeMillis();
			 // Example: with touchTime 0, a press at t=10000 gives 10000 >= 2000, so it toasts and
			 // stores 10000. A press at 11500 gives 1500 < 2000 and exits; one at 12500 toasts
			 // again.
			 if( (currentTime - touchTime) >= waitTime) {
			     Log.e("currentTime", "再按一次退出");
				 Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			     touchTime = currentTime;
			 } else { 
				 // Utility.initBeforeClose runs before finish on this double-press exit path.
				 Utility.initBeforeClose();
				 this.finish();
			 }
		}
	}

	/**
	 * Used only to prefetch the welcome image: disk cache on, memory cache off, RGB_565 for two
	 * bytes per pixel, and resource 0 for an empty URI or a failed load.
	 */
	private DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push is initialised with the application context, so it is not tied to this activity's
		// lifetime.
		PushManager.getInstance().initialize(this.getApplicationContext());
		instance = this;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(0)
				.showImageOnFail(0).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Lets the update check run on mobile data as well as Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(instance);
		setContentView(R.layout.activity_home_new);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Creates the database manager singleton with the application context before the
		// no-argument TaskTableManager.getInstance call. The later getInstance call stores the
		// manager so that onDestroy can close it.
		TelvivexDbManager.getInstance(instance.getApplicationContext());
		taskDb = TaskTableManager.getInstance();

		// Screen metrics go into Utility before setTabSelection creates any fragment.
		this.getScreenWidth();
		telvivexDbManager = TelvivexDbManager.getInstance(instance
				.getApplicationContext());
		
		// The base-info callback starts InitGiftInfo and may hide the IM tab, so the gift tables
		// load only after base info arrives.
		doGetAppBase();
		
		// Warms the car, host-star and active-flag tables off the main thread.
		new InitTask().execute();
		
		// The package catalogue is fetched whether or not anyone is logged in.
		doGetPackageList();
		

		// With a user already logged in, this fetches tasks (which may pop a task dialog) and the
		// user's own packages.
		if (Utility.IS_LOGIN) {
			doPopBonusView();
			doGetPackageInfo();
		}

		// With no saved logged-in user and no active client account, this logs in as a client-id
		// user. That callback sets IS_LOGIN and then calls doPopBonusView itself.
		if (!TelvivexUserKeeper.isLogin(instance.getApplicationContext())
				&& !ClientUserKeeper.isActive(instance.getApplicationContext())) {
			doClientAutoLogin();
		}

		Intent intent = getIntent();
		// A VIEW intent carrying a roomId query parameter opens that room at once. For example, a
		// link ending in ?roomId=123 calls doInRoomById("123"); a link without roomId is ignored.
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					String roomId = uri.getQueryParameter("roomId");
					if (roomId != null) {
						doInRoomById(roomId);
					}
				}
			}
		}

		// Registered here for the package-change action and unregistered in onDestroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvivex.user.PACKAGECHANGE");
		instance.registerReceiver(receiveBroadCast, filter);

		tab1 = (RelativeLayout) findViewById(R.id.tab_btn1);
		tab2 = (RelativeLayout) findViewById(R.id.tab_btn2);
		tab3 = (RelativeLayout) findViewById(R.id.tab_btn3);
		tab4 = (RelativeLayout) findViewById(R.id.tab_btn4);
		tab5 = (RelativeLayout) findViewById(R.id.tab_btn5);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		tab5.setOnClickListener(this);

		// create the IM tab first, then show the live tab
		setTabSelection(3);
		// setTabSelection(3) has already queued the IM fragment's add, so this call's
		// hideFragments hides it while the live tab is added and shown.
		setTabSelection(1);
		
		sysNoticeImg = (ImageView)findViewById(R.id.sys_notice_have);
		
		// Writes 1 as the app login number on every create rather than adding to it.
		AppInfoKeeper.setAppLoginNum(instance, 1);
		
		coverView = findViewById(R.id.cover_view);
		coverView2 = findViewById(R.id.cover_view2);
		
		// Both checks run, so a tap closes every overlay that is open.
		coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(attOnlineFragment != null && !attOnlineFragment.isHidden()){
					closeAttOnlineFragment();
				}
				if(moreChannelFragment != null && !moreChannelFragment.isHidden()){
					closeMoreChannelFragment();
				}

			}
		});
		coverView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(attOnlineFragment != null && !attOnlineFragment.isHidden()){
					closeAttOnlineFragment();
				}
				if(moreChannelFragment != null && !moreChannelFragment.isHidden()){
					closeMoreChannelFragment();
				}

			}
		});
	}

	/**
	 * Does all of its work in one transaction: clears the tab highlights, hides every created tab
	 * fragment, then adds the chosen fragment on first use or shows it, and commits. Indexes 1 to
	 * 5 map to tab1 to tab5; any other index hides everything and selects no tab.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 1:
			tab1.setSelected(true);
			if (zhiboFragment == null) {
				zhiboFragment = new HomePagerFragment();
				transaction.add(R.id.content_frame, zhiboFragment);
			} else {
				transaction.show(zhiboFragment);
			}
			break;
		case 2:
			tab2.setSelected(true);
			if (homeShareFragment == null) {
				homeShareFragment = new HomeShare2Fragment();
				transaction.add(R.id.content_frame, homeShareFragment);
			} else {
				transaction.show(homeShareFragment);
			}
			break;
		case 3:
			tab3.setSelected(true);
			if (imHomeFragment == null) {
				imHomeFragment = new ImHomeFragment2();
				transaction.add(R.id.content_frame, imHomeFragment);
			} else {
				transaction.show(imHomeFragment);
			}
			break;
		case 4:
			tab4.setSelected(true);
			if (homeFindFragment == null) {
				homeFindFragment = new HomeFind2Fragment();
				transaction.add(R.id.content_frame, homeFindFragment);
			} else {
				transaction.show(homeFindFragment);
			}
			break;
		case 5:
			tab5.setSelected(true);
			if (homeMeFragment == null) {
				homeMeFragment = new HomeMeFragment();
				transaction.add(R.id.content_frame, homeMeFragment);
			} else {
				transaction.show(homeMeFragment);
			}
			break;
		}

		// commit is asynchronous, so back-to-back calls such as the two in onCreate queue their
		// transactions in order, and the fragments attach later.
		transaction.commit();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Maps each tab button id to its setTabSelection index; unknown ids do nothing.
		switch (id) {
		case R.id.tab_btn1:
			setTabSelection(1);
			break;
		case R.id.tab_btn2:
			setTabSelection(2);
			break;
		case R.id.tab_btn4:
			setTabSelection(4);
			break;
		case R.id.tab_btn5:
			setTabSelection(5);
			break;
		case R.id.tab_btn3:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides only the five tab fragments. The overlay panels are opened and closed by their own
	 * methods.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (zhiboFragment != null) {
			transaction.hide(zhiboFragment);
		}
		if (homeShareFragment != null) {
			transaction.hide(homeShareFragment);
		}
		if (homeFindFragment != null) {
			transaction.hide(homeFindFragment);
		}
		if(imHomeFragment != null){
			transaction.hide(imHomeFragment);
		}
		if (homeMeFragment != null) {
			transaction.hide(homeMeFragment);
		}
	}

	/**
	 * Clears all five highlights so that exactly one tab is selected after a valid
	 * setTabSelection.
	 */
	private void clearSelection() {
		tab1.setSelected(false);
		tab2.setSelected(false);
		tab3.setSelected(false);
		tab4.setSelected(false);
		tab5.setSelected(false);
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver from onCreate, then closes the database. Any exception is
		// caught and logged only when it carries a message.
		try {
			unregisterReceiver(receiveBroadCast);
			if (telvivexDbManager != null) {
				telvivexDbManager.closeDB();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("onDestroy error", e.getMessage());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When another screen sets IS_NEED_REFRESH_MENU, this refreshes the balance for client-id
		// users and, if logged in, reloads tasks and packages. The flag is then reset, so each
		// request is handled once.
		if(Utility.IS_NEED_REFRESH_MENU){
			// equals is called on the user kind, so Utility.user and its kind must be non-null
			// whenever the flag is set.
			if(Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr())){
				doGetUserAccount();
			}
			Utility.IS_NEED_REFRESH_MENU = false;
			if (Utility.IS_LOGIN) {
				doPopBonusView();
				doGetPackageInfo();
			}
		}
		// The network is rechecked only while the cached flag says it is down. A failed check
		// shows the Wi-Fi dialog on every resume until a check passes.
		if(!Utility.netWorkOk){
			if(Utility.getNetWorkStatus(instance)){
				Utility.netWorkOk = true;
			}else{
				Utility.netWorkOk = false;
				Utility.showWifiDialog(instance);
			}
		}
	}

	/**
	 * Stores the window's pixel width, pixel height and density in Utility for other code to read.
	 */
	private void getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Utility.scale = instance.getResources().getDisplayMetrics().density;

		Utility.screenHeight = screenHeight;
		Utility.screenWidth = screenWidth;
	}

	/**
	 * Opens RoomActivity with the room object passed as the "room" extra.
	 */
	public void onRoomPressed(Room room) {
		Intent intent = new Intent(this, RoomActivity.class);
		intent.putExtra("room", room);
		startActivity(intent);
	}

	/**
	 * Shows a dialog for the current user's first unfinished task: task 3 gets LoginTaskDialog,
	 * task 4 gets ShareTaskDialog, and other ids show nothing. taskDb.update runs for any non-null
	 * task, including ids other than 3 and 4.
	 */
	public void showLoginDialog() {

		Task task = taskDb.getFirstUnfinishTask(Utility.user);
		if (task != null) {
			if (task.getTaskId() == 3) {
				LoginTaskDialog.Builder builder = new LoginTaskDialog.Builder(
						instance);
				builder.setInfo(task);
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Pressing OK re-enters this method after update has run, so it
								// looks up the first unfinished task again and can chain into the
								// next dialog before the balance is refetched.
								showLoginDialog();
								doGetUserAccount();
							}
						});
				builder.show();
			} else if (task.getTaskId() == 4) {
				ShareTaskDialog.Builder builder = new ShareTaskDialog.Builder(
						instance);
				builder.setInfo(task);
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showLoginDialog();
								dialog.dismiss();
								doGetUserAccount();
							}
						});
				builder.show();
			}
			taskDb.update(task, Utility.user);
		}
	}
	
	@Override
	public void onClickAds(AdsItem ad) {
		// Kind 1 ads open the room found by the ad's user id. Any other kind opens the ad URL in a
		// web view with the user's sign appended, so url X becomes X?usersign=<sign>.
		if(ad.getAdsKind() == 1){
			doInRoomById(String.valueOf(ad.getUser_id()));
		}else{
			Intent intent = new Intent(this,MyWebViewActivity.class);
			intent.putExtra("url", ad.getUrl() + "?usersign=" + Utility.user.getSign());
			startActivity(intent);
		}
	}

	
	/**
	 * For each table, the manager refetches from the server when isNeedRefresh is true and
	 * otherwise calls setUtilityMap on its cached rows. One try block covers all three, so an
	 * exception skips every table after the one that threw.
	 */
	private class InitTask extends AsyncTask<Void, Void, Object> {
		protected Object doInBackground(Void... params) {
			try {

				carDb = CarTableManager.getInstance(instance
						.getApplicationContext());
				if (carDb.isNeedRefresh()) {
					doGetCarList();
				} else {
					carDb.setUtilityMap();
				}

				hostStarDb = HostStarTableManager.getInstance(instance
						.getApplicationContext());
				if (hostStarDb.isNeedRefresh()) {
					doGetHostStar();
				} else {
					hostStarDb.setUtilityMap();
				}
				
				activeDb = ActiveFlagTableManager.getInstance(instance
						.getApplicationContext());
				
				if (activeDb.isNeedRefresh()) {
					// When a refresh is needed, the insert and setUtilityMap happen inside the
					// response callback, not in this background method.
					ApiClient.getInstance().getActiveList(
							new ApiHandler() {
								@Override
								public void onSuccess(String response) {
									List<ActiveEvent> carList = ApiData
											.getInstance()
											.getActiveList(response);
									activeDb.insert(carList);
									activeDb.setUtilityMap();
								}
	
							});
				} else {
					activeDb.setUtilityMap();
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {}
	}
	
	/**
	 * Applies the same refetch-or-load rule to the four gift tables in the order 55, 51, 98, 11.
	 * It is started only from the base-info callback.
	 */
	private class InitGiftInfo extends AsyncTask<Void, Void, Object> {
		protected Object doInBackground(Void... params) {
			try {
				giftDb = Gift55TableManager.getInstance();
				if (giftDb.isNeedRefresh()) {
					doGetGiftList(55);
				} else {
					giftDb.setUtilityMap();
				}
				
				giftDb51 = Gift51TableManager.getInstance();
				if (giftDb51.isNeedRefresh()) {
					doGetGiftList(51);
				} else {
					giftDb51.setUtilityMap();
				}
				
				giftDb98 = Gift98TableManager.getInstance();
				if (giftDb98.isNeedRefresh()) {
					doGetGiftList(98);
				} else {
					giftDb98.setUtilityMap();
				}
				
				giftDb11 = Gift11TableManager.getInstance();
				if (giftDb11.isNeedRefresh()) {
					doGetGiftList(11);
				} else {
					giftDb11.setUtilityMap();
				}
				

			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {}
	}

	/**
	 * Requests gifts with parterId set to the kind. A null or empty result leaves that kind's
	 * table unchanged, and a kind other than 51, 55, 98 or 11 is fetched but never stored.
	 */
	private void doGetGiftList(int giftKind) {

		// Copied into a final local so that the anonymous callback and thread can read it.
		final int kind = giftKind;
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("parterId", String.valueOf(giftKind));
		ApiClient.getInstance().getGiftListByParter(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				final List<Gift> giftList = ApiData.getInstance().doParseGift(
						response);
				if (giftList == null || giftList.size() == 0) {
					return;
				}
				// The table writes run on a separate thread rather than on the thread that
				// delivers the response.
				new Thread() {
					@Override
					public void run() {
						if (kind == 51) {
							Gift51TableManager.getInstance().insert(giftList);
							Gift51TableManager.getInstance().setUtilityMap();
						} else if (kind == 55) {
							Gift55TableManager.getInstance().insert(giftList);
							Gift55TableManager.getInstance().setUtilityMap();
							try{
								Intent intent = new Intent(
										"com.telvivex.GIFT_55_LOAD_FINISH");
								// Only kind 55 announces completion, with the GIFT_55_LOAD_FINISH
								// broadcast; send failures are ignored.
								instance.sendBroadcast(intent);
							}catch(Exception e){}
						} else if (kind == 98) {
							Gift98TableManager.getInstance().insert(giftList);
							Gift98TableManager.getInstance().setUtilityMap();
						} else if (kind == 11) {
							Gift11TableManager.getInstance().insert(giftList);
							Gift11TableManager.getInstance().setUtilityMap();
						}
					}
				}.start();
			}

		}, pas);
	}
	
	
	private void doGetAppBase() {
		ApiClient.getInstance().getAppBaseInfo(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// Stores the parsed base info in Utility.baseInfo for the rest of the app before
				// anything else reads it here.
				Utility.baseInfo = ApiData.getInstance().getAppBaseInfo(response);
				
				// The welcome image is saved and prefetched only when its URL is neither null nor
				// empty.
				if(Utility.baseInfo.getWelcomeImgage() != null && !Utility.baseInfo.getWelcomeImgage().equals("")){
					AppInfoKeeper.setWelcomeImage(instance, Utility.baseInfo.getWelcomeImgage());
					ImageLoader.getInstance().loadImage(Utility.baseInfo.getWelcomeImgage(), options,null);
				}
				
				new InitGiftInfo().execute();
				
				// Any isShowFan value other than 1 removes the IM tab (tab3), zeroes the margins
				// of tab2 and tab4 to close the gap, and stops the IM socket server.
				if(Utility.baseInfo.getIsShowFan() != 1){
					tab3.setVisibility(View.GONE);
					LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tab2.getLayoutParams();
					params2.setMargins(0, 0, 0, 0);
					tab2.setLayoutParams(params2);
					
					LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) tab4.getLayoutParams();
					params4.setMargins(0, 0, 0, 0);
					tab4.setLayoutParams(params4);
					ImServer.getInstance().safeStop(); 
				}
			}

		});
	}
	
	private void doGetHostStar() {
		ApiClient.getInstance().getHostStarList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// Inserts the fetched host stars and then rebuilds the map from them.
				List<HostStarInfo> carList = ApiData.getInstance()
						.getHostStarList(response);
				hostStarDb.insert(carList);
				hostStarDb.setUtilityMap();
			}

		});
	}

	private void doGetUserAccount() {
		Map<String, String> pas = new HashMap<String, String>();
		pas.put("userId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().getUserAccount(new ApiHandler() {
			@Override
			public void onSuccess(String response) {

				// Only a parsed amount of 0 or more replaces Utility.amount; a negative value
				// leaves the old balance in place.
				int amount = ApiData.getInstance().getUserAccount(response);
				if (amount >= 0) {
					Utility.amount = amount;
				}
			}

		}, pas);
	}

	private void doGetCarList() {
		ApiClient.getInstance().getAllCarList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				List<Car> carList = ApiData.getInstance()
						.getAllCarList(response);
				// carDb was assigned in InitTask before this request started.
				carDb.insert(carList);
				carDb.setUtilityMap();
			}

		});
	}

	private void doPopBonusView() {
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId",String.valueOf(Utility.user.getUserid()));
		
		ApiClient.getInstance().getUserTaskList(
				new ApiHandler() {

					@Override
					public void onSuccess(String response) {
						List<Task> taskList = ApiData.getInstance()
								.doParseTaskList(response);
						// Assumes doParseTaskList returns a non-null list.
						for (int i = 0; i < taskList.size(); i++) {

							Task task = taskList.get(i);
							// Only tasks with isShow 1 count. Task 4 always records its bonus in
							// Utility.shareBonus but is stored only with a non-zero inviteCount;
							// other tasks are stored whenever taskDb says they need a refresh. For
							// example, task 4 with inviteCount 0 sets shareBonus but is not
							// inserted.
							if (task.getIsShow() == 1) {
								if(task.getTaskId() == 4){
									Utility.shareBonus = task.getBonus();
								}
								if(task.getTaskId() != 4 || (task.getTaskId() == 4 && task.getInviteCount() != 0)){
									if (taskDb.isNeedRefresh(task, Utility.user)) {
										taskDb.insert(task, Utility.user);
									}
								}
							}
						}

						// Runs even when no task was inserted, so a stored unfinished task can
						// still pop up.
						showLoginDialog();
					}

				},params);
	}

	private void doGetPackageList() {
		
		Map<String,String> params = new HashMap<String,String>();
		
		ApiClient.getInstance().doPackageAllAction(
				new ApiHandler() {

					@Override
					public void onSuccess(String response) {
						List<PackageBo> packageBoList = ApiData.getInstance()
								.doParsePackageBoList(response);
						// Each package is put into the shared map by id, so a repeated id keeps
						// the last entry. An empty response adds nothing and removes nothing.
						if(packageBoList != null && packageBoList.size() > 0){
							for(PackageBo bo : packageBoList){
								Utility.packageBoMap.put(bo.getPackageId(), bo);
							}
						}
					}

				},params);
	}
	
	private void doGetPackageInfo() {
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId",String.valueOf(Utility.user.getUserid()));
		
		ApiClient.getInstance().doPackageGetAction(
				new ApiHandler() {

					@Override
					public void onSuccess(String response) {
						List<PackageBo> packageBoList = ApiData.getInstance()
								.doParsePackageBoList(response);
						// After any successful response, Utility.packageBoList is non-null: it
						// holds the parsed packages, or an empty list when none parse.
						if(packageBoList != null && packageBoList.size() > 0){
							Utility.packageBoList = packageBoList;
						}else{
							Utility.packageBoList = new ArrayList<PackageBo>();
						}
					}

				},params);
	}
	
	private void doClientAutoLogin() {
		// Logs in with the client-id kind, the report's client id and an empty third argument.
		ApiClient.getInstance().doSnsLoginAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				User user = ApiData.getInstance().doParseUser(response);
				// On return code 0, the user's kind and username are set to the client id, the
				// user is saved to both keepers, becomes Utility.user with IS_LOGIN and the
				// balance set, and then tasks are fetched. Any other code changes nothing.
				if (user.getReturnCode() == 0) {
					user.setUserKind(UserKindEnum.clientId.getKindStr());
					user.setUsername(String.valueOf(Utility.report
							.getClientId()));
					ClientUserKeeper.keepUserInfo(instance, user);
					UserListKeeper.addUser(instance, user);
					Utility.user = user;
					Utility.IS_LOGIN = true;
					Utility.amount = user.getAmount();
					doPopBonusView();
				}
			}

		}, UserKindEnum.clientId.getKindStr(), String.valueOf(Utility.report
				.getClientId()), "");
	}

	@Override
	public void doRoomInAction(Room room) {
		// A room with hasDetail 0 opens directly. Any other value reloads the room by id through
		// doInRoomById, as the share dialog does with a room that holds only an id.
		if (room.getHasDetail() == 0) {
			Intent intent = new Intent(instance, RoomActivity.class);
			intent.putExtra("room", room);
			instance.startActivity(intent);
		} else {
			doInRoomById(String.valueOf(room.getRoomid()));
		}
	}

	@Override
	public void gotoUserDetailAction(int userId) {
		// The progress dialog opened here is closed in the success callback of doGoUserDetail.
		Utility.showProgressDialog(instance,"加载中...","加载中...");
		doGoUserDetail(String.valueOf(userId));
	}

	private void doGoUserDetail(String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				// The detail request sends both the viewed userId and the current user's id as
				// myUserId.
				User user = ApiData.getInstance().doGetUserDetailAction(
						response);
				Utility.closeProgressDialog();
				Intent intent = new Intent(instance, UserDetailActivity.class);
				intent.putExtra("userDetail", user);
				startActivity(intent);
			}

		}, params);
	}
	
	public void goPayAction(){
		Intent intent = new Intent(instance,PayActivity.class);
		instance.startActivity(intent);
	}

	private void doInRoomById(String roomId) {
		// The dialog is closed as soon as a response arrives. The first matching room is opened;
		// no match shows a not-found toast.
		Utility.showProgressDialog(instance,"加载中...","加载中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		ApiClient.getInstance().searchRoomList(new ApiHandler() {
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				List<Room> roomList = ApiData.getInstance().doParseRoomList(
						response);
				if (roomList != null && roomList.size() > 0) {
					Room room = roomList.get(0);
					
					Intent intent = new Intent(instance, RoomActivity.class);
					intent.putExtra("room", room);
					instance.startActivity(intent);
				} else {
					Utility.showToast(instance, "未找到对应的房间!");
				}
			}
		}, params);
	}

	@Override
	public void gotoShareDetailAction(ShareBo bo) {
		// A share whose owner is not online (isOnline other than 1) opens its detail page
		// directly. An online owner gets a choice between the live room and the video.
		if(bo.getIsOnline() != 1){
			Intent intent = new Intent(instance, ShareDetailActivity.class);
			intent.putExtra("shareBo", bo);
			instance.startActivity(intent);
		}else{
			showInRoomOrVedioDialog(bo);
		}
	}
	
	public void showInRoomOrVedioDialog(final ShareBo bo){
		ShareOrRoomDialog.Builder builder = new ShareOrRoomDialog.Builder(instance);
		// Title and message read nickname(userId), for example nick(42); without a user, a fixed
		// placeholder text is shown.
		if(bo.getUser() != null){
			builder.setTitle(bo.getUser().getNickName()+"("+bo.getUser().getUserId()+")");
			builder.setMessage(bo.getUser().getNickName()+"("+bo.getUser().getUserId()+")");
		}else{
			builder.setTitle("未知用户");
			builder.setMessage("未知用户");
		}
		builder.setPositiveButton("直播互动", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				dialog.dismiss();
				// Builds a room with only the id and hasDetail 1, so doRoomInAction fetches the
				// full room first.
				Room room = new Room();
				room.setHasDetail(1);
				room.setRoomid(bo.getRoomId());
				doRoomInAction(room);
			}
		});
		builder.setNegativeButton("精选视频", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(instance, ShareDetailActivity.class);
				intent.putExtra("shareBo", bo);
				instance.startActivity(intent);
			}
		});
		builder.show();
	}

	@Override
	public void showLoginAlert() {
		TelvivexUtil.showLoginAlertDialog(
				instance, "请先登录", "请先登录", "确定");
	}

	@Override
	public void popAttOnlineFragment() {
		// Logged-out users get the login alert instead. Otherwise the channel panel is closed
		// first so that only one overlay is open, then coverView2 appears and the online panel is
		// added on first use or shown again.
		if(!Utility.IS_LOGIN){
			showLoginAlert();
		}else{
			this.closeMoreChannelFragment();
			showCoverView2();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_top_30, R.anim.xiu_gift_slide_out_to_top);
			if(attOnlineFragment == null){
				attOnlineFragment = new AttOnlineFragment();
				transaction.add(R.id.att_online_frame, attOnlineFragment);
			}else{
				transaction.show(attOnlineFragment);
			}
			transaction.commit();
		}
	}
	
	private void showCoverView(){
		coverView.setVisibility(View.VISIBLE);
	}
	
	private void showCoverView2(){
		coverView2.setVisibility(View.VISIBLE);
	}
	
	private void hideCoverView(){
		coverView.setVisibility(View.GONE);
		coverView2.setVisibility(View.GONE);
	}

	@Override
	public void popMoreChannelFragment(List<Channel> channels) {
		// The list and current channel reach the fragment only when it is first created. Later
		// calls just show it, so an existing panel keeps its earlier list.
		channelList = channels;
		showCoverView();
		FragmentTransaction transaction = instance.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_top_30, R.anim.xiu_gift_slide_out_to_top);
		if(moreChannelFragment == null){
			moreChannelFragment = new MoreChannelFragment();
			moreChannelFragment.setChannelList(channelList);
			moreChannelFragment.setChannel(channel);
			transaction.add(R.id.channel_more_frame, moreChannelFragment);
		}else{
			transaction.show(moreChannelFragment);
		}
		transaction.commit();
	}

	@Override
	public void closeMoreChannelFragment() {
		// The room channel handler, if one was set, is told to hide its fragment too.
		// hideCoverView clears both covers.
		if(roomChannelHandler != null){
			roomChannelHandler.hideFragment();
		}
		hideCoverView();
		FragmentTransaction transaction = instance.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_top_30, R.anim.xiu_gift_slide_out_to_top);
		if(moreChannelFragment != null){
			transaction.hide(moreChannelFragment);
		}
		transaction.commit();
	}

	@Override
	public void closeAttOnlineFragment() {
		// Hides both covers, even though opening this panel showed only coverView2.
		hideCoverView();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.xiu_gift_slide_in_from_top_30, R.anim.xiu_gift_slide_out_to_top);
		if(attOnlineFragment != null){
			transaction.hide(attOnlineFragment);
		}
		transaction.commit();
	}

	@Override
	public void showSysMessageTips() {
		// Shows the badge on the tab bar, and forwards to the me fragment only once it has been
		// created.
		sysNoticeImg.setVisibility(View.VISIBLE);
		if(homeMeFragment != null){
			homeMeFragment.showSysMessageTips();
		}
	}

	@Override
	public void hideSysMessageTips() {
		// Mirrors showSysMessageTips, clearing the tab badge and the me fragment's tip.
		sysNoticeImg.setVisibility(View.GONE);
		if(homeMeFragment != null){
			homeMeFragment.hideSysMessageTips();
		}
	}
	
	@Override
	public void doImInAction(GroupIm groupIm) {
		Intent intent = new Intent();
		intent.setClass(instance, ImChatRoomActivity.class);
		intent.putExtra("groupIm", groupIm);
		startActivity(intent);
	}

	@Override
	public void doSearchImAction() {
		Intent intent = new Intent();
		intent.setClass(instance, SearchImActivity.class);
		instance.startActivity(intent);
	}
	
	
	@Override
	public void doRoomInRandomAction() {
		closeAttOnlineFragment();
		List<Room> rooms = ApiData.getInstance().doParseRoomList(HomeDataKeeper.getHomeData(instance));
		if(rooms.size() > 0){
			// Uses a random draw from 0 to 999 modulo the room count: with 5 rooms, a draw of 437
			// gives index 2. An empty list does nothing. The parsed list must be non-null.
			int pos = (int)(Math.random() * 1000) % rooms.size();
			Room room = rooms.get(pos);
			doRoomInAction(room);
		}
	}
	
	
	public void doChannelAction(Channel channel){
		selectChannelWithChannel(channel);
	}

	@Override
	public void setRoomChannelHandler(RoomChannelHandler roomChannelHandler) {
		this.roomChannelHandler = roomChannelHandler;
	}

	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}
	
	
	
	@Override
	public void selectChannelWithChannel(Channel chann) {
		// Stores the channel, then closes the panel if it is open and refreshes it with the new
		// choice.
		channel = chann;
		if (moreChannelFragment != null ) {
			if (!moreChannelFragment.isHidden()) {
				closeMoreChannelFragment();
			}
			moreChannelFragment.setChannel(channel);
			moreChannelFragment.refresh();
		}
		// The pager index is found by channel id and defaults to 0 when no id matches. For
		// example, ids [7, 9, 12] with channel 9 give index 1.
		int pos = 0;
		for(int i = 0 ; i < channelList.size(); i++){
			if(channelList.get(i).getChnlid() == channel.getChnlid()){
				pos = i;
				break;
			}
		}
		// zhiboFragment exists because onCreate always selects tab 1.
		zhiboFragment.setSelection(pos);
	}

	/**
	 * Refetches the user's packages whenever the package-change action registered in onCreate
	 * arrives.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("home USER_PACKAGE_CHANGE","onReceive");
			doGetPackageInfo();
		}
	}

	 
}
