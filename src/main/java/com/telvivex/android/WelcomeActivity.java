/*
 * Shows the splash screen, then either shows a first-run introduction pager or logs in the last
 * saved user before moving on to HomeNewActivity. Login runs from doLoginAction to doGetData to
 * ApiClient, and the reply arrives in apiHandler. Its success and failure callbacks, and the guest
 * path, all end in setTimer, which opens the home screen 500 ms later and finishes this activity.
 * Without a network, WifiTask polls every two seconds and starts login once a connection appears.
 * State is shared through static Utility fields: user, IS_LOGIN, netWorkOk, amount and report.
 */
package com.telvivex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.telvivex.android.adapter.FirstTimeAdapter;
import com.telvivex.android.qq.QQPrefInfo;
import com.telvivex.android.qq.QQTokenKeeper;
import com.telvivex.android.weibo.AccessTokenKeeper;
import com.telvivex.android.weibo.SinaPrefInfo;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sharedpref.AppInfoKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.ClientIdUtil;
import com.telvivex.sdk.util.ParterEnum;
import com.telvivex.sdk.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.viewpagerindicator.CirclePageIndicator;

import io.vov.vitamio.Vitamio;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends TelvivexBaseActivity {
	
	private ApiHandler apiHandler;
	private WelcomeActivity instance;
	private TextView welcomeTextView;
	private RelativeLayout welcomeLay;
	private Timer m_Timer;
	
	// 启动示例图片参数
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showStubImage(0)
    .showImageForEmptyUri(0)
    .showImageOnFail(0)
    .cacheInMemory(false)
    .cacheOnDisk(true)
    .bitmapConfig(Bitmap.Config.RGB_565)	                     
    .build(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// 设置欢迎页面
		setContentView(R.layout.activity_welcome);
		_mView = (ViewGroup) findViewById(R.id._main_view);
		// 设置背景
		welcomeLay = (RelativeLayout)findViewById(R.id.welcome_bg);
		welcomeLay.setBackgroundDrawable(Utility.getBitMapDrawableFromId(R.drawable.about, instance));
		
		// 加载启动图片
		AppInfoKeeper.getWelcomeImage(instance);
		
		// Both callbacks use welcomeTextView, which is assigned further down but before any login
		// request is sent, so it is set when a reply arrives.
		apiHandler = new ApiHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				welcomeTextView.setText("登录异常...");
				setTimer();
			}

			@Override
			public void onSuccess(String response) {
				User user = ApiData.getInstance().doParseUser(response);
				welcomeTextView.setText("登录中...");
				
				// A return code of 0 means the login was accepted. Any other code leaves the
				// stored user alone unless one of the two checks below matches, and the flow still
				// goes on to the home screen.
				if(user.getReturnCode() == 0){
					// 登陆成功后，需要把原先的userKind和帐号密码保存到user中
					user.setUserKind(Utility.user.getUserKind());
					user.setUsername(Utility.user.getUsername());
					user.setPassword(Utility.user.getPassword());
					TelvivexUserKeeper.keepUserInfo(instance, user);
					UserListKeeper.addUser(instance,user);
					// Replaced only after kind, name and password were copied from the previous
					// Utility.user. Swapping it first would copy the reply's own fields onto
					// itself.
					Utility.user = user;
					Utility.amount = user.getAmount();
					
				}else{
					// 当session失效或在其他界面登录后下线
					if (user.getReturnCode() == 1001) {
						// The 1001 check and the wrong-credentials check are independent, so both
						// can run. Each drops the saved user and falls back to a User(0) with
						// login off.
						TelvivexUserKeeper.clear(instance);
						Utility.user = new User(0);
						Utility.IS_LOGIN = false;
					}
					
					// 当用户名和密码错误时
					if (user.getMessage() != null
							&& user.getMessage().equals("用户名或密码错误")) {
						TelvivexUserKeeper.clear(instance);
						Utility.user = new User(0);
						Utility.IS_LOGIN = false;
					}
				}
								
				// 设置定时器
				setTimer();
			}
		};
		
		// 获取提示文本
		welcomeTextView = (TextView)findViewById(R.id.welcome_text);
		
		// 获取最后一个登录的用户
		Utility.user = TelvivexUserKeeper.readLastUserInfo(instance);
		
		// 根据登录次数判断是否首次运行
		int uset_count = AppInfoKeeper.getAppLoginNum(instance);
		// A login count of 0 means first run. This branch neither logs in, nor calls setTimer, nor
		// writes the count.
		if (uset_count == 0){
			// 首次运行程序
			RelativeLayout firstLay = (RelativeLayout) LayoutInflater.from(instance)  
		            .inflate(R.layout.activity_welcome_1, null, false);
			FirstTimeAdapter mAdapter = new FirstTimeAdapter(getSupportFragmentManager(), instance);
			ViewPager mPager = (ViewPager)firstLay.findViewById(R.id.first_page);
		    mPager.setAdapter(mAdapter);
		    CirclePageIndicator mIndicator = (CirclePageIndicator)firstLay.findViewById(R.id.first_page_indicator);
		    mIndicator.setViewPager(mPager);
		    _mView.addView(firstLay);
		
		}else{
			uset_count += 1;
			AppInfoKeeper.setAppLoginNum(instance, uset_count);
			// netWorkOk is static, so once it is true the network check is skipped and login
			// starts at once.
			if(!Utility.netWorkOk){
				welcomeTextView.setText("网络检测中...");
				if(Utility.getNetWorkStatus(instance)){
					doLoginAction();
					Utility.netWorkOk = true;
				}else{
					Utility.netWorkOk = false;
					Utility.showWifiDialog(instance);
					// 每两秒钟， 进行一次网络检测
					m_Timer = new Timer();
					// The first check runs after 2000 ms and then repeats every 2000 ms until
					// WifiTask cancels the timer.
					m_Timer.schedule(new WifiTask(), 2*1000, 2*1000);
				}
				
			}else{
				doLoginAction();
			}
		}
		
		// 当第一次启动时
		int isFirst = AppInfoKeeper.getAppStartNum(instance.getApplicationContext());
		// Both branches raise and save the start count. Only a stored count of 0 marks the report
		// as new, with isNew set to 1.
		if (isFirst == 0){
			isFirst += 1;
			Utility.report.setIsNew(1);
			AppInfoKeeper.setAppStartNum(instance.getApplicationContext(), isFirst);
		}else{
			isFirst += 1;
			Utility.report.setIsNew(0);
			AppInfoKeeper.setAppStartNum(instance.getApplicationContext(), isFirst);
		}
		
		// Any exception here, such as a SecurityException from getDeviceId, is swallowed. The
		// setters that already ran keep their values, doReportStart is skipped, and onCreate
		// carries on.
		try {
			// 获取 Device ID 串号
			TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
			Utility.report.setDeviceId(tm.getDeviceId());
			Utility.report.setClientId(ClientIdUtil.crc(tm.getDeviceId()));
			Utility.report.setClientKind(ParterEnum.getCurrentParter().getKind());
			Utility.report.setPartnerId(ParterEnum.getCurrentParter().getParterId());
			Utility.report.setVersion(Utility.getVerName(instance));
			
			Utility.report.setProductId(11);
			
			// 应用程序统计
		    ApiClient.getInstance().doReportStart();
		} catch (Exception e) {
			
		}
		
		// 初始化第三方登录模块
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		
		// 初始化本地播放模块
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected void onPreExecute() {
			};

			@Override
			protected Boolean doInBackground(Object... params) {
				// Runs off the UI thread. The library resource is looked up by name, and
				// getIdentifier yields 0 when no such raw resource exists.
				boolean inited = Vitamio.initialize(instance, getResources()
						.getIdentifier("libarm", "raw", getPackageName()));
				return inited;
			}

			@Override
			protected void onPostExecute(Boolean inited) {
			};
		}.execute();
	}
	
	/**
	 * 调用登录后台接口
	 */
	private void doLoginAction(){
		// A username beginning with the guest prefix skips the server and goes straight to the
		// home timer.
		if(!Utility.user.getUsername().startsWith("游客")){ // 当用户不是游客时
			welcomeTextView.setText("登录中...");
			// IS_LOGIN is set before the server answers. Only the 1001 and wrong-credentials
			// replies set it back to false.
			Utility.IS_LOGIN = true;
			doGetData();
		}else{ // 若为游客时，则不进行登录验证
			Utility.IS_LOGIN = false;
			setTimer();
		}
	}
	
	/**
	 * 获取登录信息
	 */
	private void doGetData(){
		// Only kind "51" uses a username and password login. The "qq" and "sina" kinds read their
		// uid and nickname from their saved token preferences, and any other kind sends the stored
		// username and nickname as an SNS login.
		if(!Utility.user.getUserKind().equals("51")){
			String snsKind = Utility.user.getUserKind();
			String _uid = "";
			String _nick = "";
			
			if(snsKind.equals("qq")){
				QQPrefInfo info = QQTokenKeeper.readQQInfo(instance);
				_uid = info.getUid();
				_nick = info.getNick_name();
			}else if(snsKind.equals("sina")){
				SinaPrefInfo info = AccessTokenKeeper.readSinaInfo(instance);
				_uid = info.getUid();
				_nick = info.getNick_name();
			}else{
				_uid = Utility.user.getUsername();
				_nick = Utility.user.getNickname();
			}
			
			ApiClient.getInstance().doSnsLoginAction(apiHandler, snsKind, _uid, _nick);
		}else{
			ApiClient.getInstance().doLoginAction(apiHandler, Utility.user.getUsername(), Utility.user.getPassword());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * 设置定时器
	 */
	private void setTimer(){
		// A new Timer is made on each call and is not kept in m_Timer, so onDestroy does not
		// cancel it. The task runs on the timer's background thread 500 ms after scheduling.
		Timer timer = new Timer();
		TimerTask task = new TimerTask(){

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this,HomeNewActivity.class);
				startActivity(intent);	
				finish();
			}
			
		};
		timer.schedule(task,500);
	}

	/**
	 * task:这是一个网络检测线程。每两秒钟，进行一次网络检测
	 */
	private class WifiTask extends TimerTask {
		@Override
		public void run() {
			// Runs on m_Timer's thread. Login is posted to the UI thread because it updates
			// welcomeTextView. Cancelling the timer lets this run finish and stops all later
			// polls.
			if (Utility.getNetWorkStatus(instance)) {
				runOnUiThread(new Runnable() {
					public void run() {
						doLoginAction();
					}
				});
				Utility.netWorkOk = true;
				m_Timer.cancel();
			} else {
				Utility.netWorkOk = false;
			}
		}
	}
	
	@Override
	public void onDestroy(){
		// m_Timer is only created in the offline branch of onCreate, so it is null otherwise.
		if (m_Timer != null) {
			m_Timer.cancel();
		}
		super.onDestroy();
	}
}
