/*
 * Login screen with two paths: username and password, or a third-party login through ShareSDK for
 * QQ Zone and Sina Weibo. In the password path, the login button opens a progress dialog, and
 * doGetDataTask posts the trimmed credentials with ApiClient.doLoginAction. In the third-party
 * path, a list tap starts showUser. onComplete then saves the platform uid and nickname to that
 * platform's keeper and runs doThirdSnsLogin on the UI thread, which reads them back and calls
 * doSnsLoginAction. Both success handlers store the user in the user keeper and the saved-user
 * list, set the static login flags in Utility, send three broadcasts and finish. onCancel and
 * onError close the dialog and toast an error.
 */
package com.telvivex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvivex.android.qq.QQPrefInfo;
import com.telvivex.android.qq.QQTokenKeeper;
import com.telvivex.android.weibo.AccessTokenKeeper;
import com.telvivex.android.weibo.SinaPrefInfo;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.CornerListView;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends TelvivexBaseActivity implements
		PlatformActionListener {
	/**
	 * Holds this activity so inner listeners, ShareSDK callbacks and API handlers can use it as
	 * the Context and the PlatformActionListener.
	 */
	private LoginActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private Button loginhBtn;
	private EditText userNameText;
	private EditText passwordText;
	private CornerListView cornerListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);

		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleLabel = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleLabel.setText(R.string.login);

		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		// The nav bar's right text becomes a register link. Tapping it starts RegistActivity and
		// finishes this screen.
		rightBtn = (TextView) navBar.findViewById(R.id.logig_right_text);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.regist);

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
				instance.finish();
			}
		});
		loginhBtn = (Button) findViewById(R.id.login_btn);
		loginhBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
    			// The dialog opened here is closed at the start of doGetDataTask's onSuccess.
    			Utility.showProgressDialog(instance, "登录中...", "登录中...");
       			doGetDataTask();				
			}
			
		});
		
		userNameText = (EditText) findViewById(R.id.userName);
		passwordText = (EditText) findViewById(R.id.password);
		
		cornerListView = (CornerListView) findViewById(R.id.cornerListView1);
		// Row order matters: position 0 is the QQ entry and position 1 is Weibo. SettingItem
		// ignores the second constructor argument.
		SnsLoginAdapter adapter = new SnsLoginAdapter(instance);
		adapter.add(new SettingItem("用QQ账号登录",0));
		adapter.add(new SettingItem("用新浪微博登录",1));
		cornerListView.setAdapter(adapter);
		
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Only position 1 selects Weibo. Every other position falls through to QZone.
				if(position==1){
					//微博
					Platform weibo=ShareSDK.getPlatform(instance, SinaWeibo.NAME);
                	Utility.showProgressDialog(instance, "登录中", "登录中...");
					weibo.setPlatformActionListener(instance);
					weibo.SSOSetting(false);
					// showUser(null) asks the platform for the signed-in account's profile. The
					// result arrives in onComplete, onError or onCancel, and each of these closes
					// the progress dialog.
					weibo.showUser(null);	
				}else{
					//qqzone
					Platform qq=ShareSDK.getPlatform(instance, QZone.NAME);
                	Utility.showProgressDialog(instance, "登录中", "登录中...");
					qq.setPlatformActionListener(instance);
					qq.SSOSetting(false);
					qq.showUser(null);
				}
            }
		});
	}
	
	/***
	 * 用户登录
	 */
	private void doGetDataTask(){	
		// Both fields are trimmed before being sent. An empty field is still sent as an empty
		// string.
		final String username=userNameText.getText().toString().trim();
		final String password= passwordText.getText().toString().trim();
		ApiClient.getInstance().doLoginAction(new ApiHandler(){

			@Override
			public void onSuccess(String content) {
				Utility.closeProgressDialog();
				
				User user=ApiData.getInstance().doParseUser(content);
				// A return code of 0 means success. Any other code toasts the server message and
				// keeps the screen open for another try.
				if(user.getReturnCode()==0){
					
					user.setUserKind(UserKindEnum.xiuchang.getKindStr());
					
					user.setUsername(userNameText.getText().toString().trim());
					user.setPassword(passwordText.getText().toString());
					// The user is persisted to the keeper and the saved-user list before the
					// static Utility state is set. The amount is copied out of the user as well.
					TelvivexUserKeeper.keepUserInfo(instance, user);
					UserListKeeper.addUser(instance, user);
					
					Utility.user=user;
					Utility.amount=user.getAmount();
					
					Utility.showToast(instance, "登录成功");
					
					// These static flags tell other screens that login state changed and menus
					// must refresh.
					Utility.IS_LOGIN = true;
					Utility.IS_NEED_REFRESH_MENU = true;
					Utility.IS_LOGIN_IN_ROOM=true;
					// Three broadcast actions notify listeners of user info, attention and package
					// changes. Any exception is only logged, so finish still runs.
					try{
						//refresh ui
				       	Intent intent = new Intent(
								"com.telvivex.refreshUserInfo");			       
				       	instance.sendBroadcast(intent);
				       	
				      	Intent broadintent3 = new Intent(
									"com.telvivex.attchange");			       
				       	instance.sendBroadcast(broadintent3);
				       	
				      	Intent broadintent2 = new Intent(
								"com.telvivex.user.PACKAGECHANGE");			       
				       	instance.sendBroadcast(broadintent2);
				       	
					}catch(Exception ex){
				       	Log.e("com.telvivex.USER_INFO_CHANGE", "error");		
					}
				
					instance.finish();
				}else{
					Utility.showToast(instance, user.getMessage());
				}
				
			}
		
		},username,password);
	}
	
	/**
	 * Reads back the uid and nickname stored by onComplete. Any kind whose string does not equal
	 * qqSns's kind string is read from the Sina keeper.
	 */
	private void doThirdSnsLogin(final String snsKind){
		String _uid="";
		String _nick="";
		if(snsKind.equals(UserKindEnum.qqSns.getKindStr())){
			QQPrefInfo info=QQTokenKeeper.readQQInfo(instance);
			_uid=info.getUid();
			_nick=info.getNick_name();	

		}else{
			SinaPrefInfo info=AccessTokenKeeper.readSinaInfo(instance);
			_uid=info.getUid();
			_nick=info.getNick_name();				
		}
		// A final copy of the uid so the callback can store it as the username.
		final String snsUserName=_uid;
		ApiClient.getInstance().doSnsLoginAction(new ApiHandler(){
			
			@Override
			public void onSuccess(String content){
				User user=ApiData.getInstance().doParseUser(content);
				if(user.getReturnCode()==0){
					user.setUserKind(snsKind);	
					// Third-party users keep an empty password, and the platform uid becomes the
					// username. The username is also saved to that platform's keeper.
					user.setPassword("");
					user.setUsername(snsUserName);
					
					TelvivexUserKeeper.keepUserInfo(instance, user);
					if(snsKind.equals(UserKindEnum.qqSns.getKindStr())){
						QQTokenKeeper.keepUserName(instance, user.getUsername());
					}else{
						AccessTokenKeeper.keepUserName(instance, user.getUsername());	
					}
					UserListKeeper.addUser(instance, user);
					
					Utility.user=user;
					
					Utility.showToast(instance, "登录成功");
					
					Utility.IS_LOGIN = true;
					Utility.IS_NEED_REFRESH_MENU = true;
					Utility.IS_LOGIN_IN_ROOM=true;
					try{
						//refresh ui
				       	Intent intent = new Intent(
								"com.telvivex.refreshUserInfo");			       
				       	instance.sendBroadcast(intent);
				       		
				      	Intent broadintent3 = new Intent(
									"com.telvivex.attchange");			       
				       	instance.sendBroadcast(broadintent3);

				      	Intent broadintent2 = new Intent(
								"com.telvivex.user.PACKAGECHANGE");			       
				       	instance.sendBroadcast(broadintent2);
				       	
					}catch(Exception ex){
				       	Log.e("com.telvivex.USER_INFO_CHANGE", "error");						
					}
				    	
					instance.finish();
				}else{
					Utility.showToast(instance, user.getMessage());
				}
				// Closed after either branch, so the dialog stays up while the success work runs.
				Utility.closeProgressDialog();
			}
		},snsKind,_uid,_nick);		
		
	}
	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		// UI work from this callback is posted to the main thread with runOnUiThread.
		runOnUiThread(new Runnable(){
			public void run(){
				Utility.closeProgressDialog();
            	Utility.showToast(instance, "出现异常!");
			}
		});
		
	}

	/**
	 * For Weibo, the uid and nickname are read from the "id" and "screen_name" keys of the
	 * response map. For QZone, the uid comes from the platform's stored data and the nickname from
	 * "nickname". A missing key throws, the exception is printed, and no login request is made.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		try {
			if (plat.getName().equals(SinaWeibo.NAME)) {
				JSONObject jsonObj = new JSONObject(res);
	            String uid = jsonObj.getString("id");
	            String nickName = jsonObj.getString("screen_name");
				AccessTokenKeeper.keepUserInfo(instance,nickName, uid);
	            
				runOnUiThread(new Runnable(){
					public void run(){
						doThirdSnsLogin("sina");
					}
				});
			}else if (plat.getName().equals(QZone.NAME)) {
				String uid=plat.getDb().getUserId();
	            JSONObject jsonObj = new JSONObject(res);
	            String nickName = jsonObj.getString("nickname");
	            QQTokenKeeper.keepUidAndNick(instance, uid, nickName);
	            runOnUiThread(new Runnable(){
					public void run(){
						doThirdSnsLogin("qq");
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Same handling as onCancel: close the dialog on the UI thread and show the error toast.
		runOnUiThread(new Runnable(){
			public void run(){
				Utility.closeProgressDialog();
            	Utility.showToast(instance, "出现异常!");
			}
		});		
	}
	
	/**
	 * Builds each login row from item_sns_login, showing the item's tag. The mainLayout and
	 * sns_text_item fields hold only the row built last.
	 */
	public class SnsLoginAdapter extends ArrayAdapter<SettingItem> {
		private RelativeLayout  mainLayout;
		private TextView sns_text_item;
		public SnsLoginAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, whatever convertView holds.
			mainLayout=(RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_sns_login, null);
			sns_text_item = (TextView)mainLayout.findViewById(R.id.sns_text_view);
			sns_text_item.setText(getItem(position).tag);			
			ImageView snsImg = (ImageView)mainLayout.findViewById(R.id.sns_img);
			// Row 0 keeps the layout's icon, and any other row gets the Weibo icon.
			if(position!=0){
				snsImg.setBackgroundResource(R.drawable.xiu_login_weibo);
			}
			return mainLayout;
		}
	}
	/**
	 * Stores only the row title. The icon argument is not kept.
	 */
	private class SettingItem {
		public String tag;
		public SettingItem(String title, int iconRes) {
			this.tag = title;
		}
	}
}
