/*
 * Shows the accounts saved on this device and lets the user switch to one, delete some in an edit
 * mode, or sign in, edit the profile, change the password or sign out from the rows added below
 * the list. The list is read from UserListKeeper in onResume and again after each delete, so the
 * on-screen list follows what is stored. Switching goes through doLoginAction, which stores the
 * chosen account in changeUser and sends a login request; the shared apiHandler reads changeUser
 * when the reply arrives, then saves the parsed user and updates the global session in Utility.
 * Sign-in, sign-out and account deletion send the same refresh broadcasts so other screens reload
 * user data.
 */
package com.telvivex.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.telvivex.sdk.UserEditActivity;
import com.telvivex.sdk.adapter.UserManagerAdapter;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.ClientUserKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UserManagerActivity extends TelvivexBaseActivity {
	/**
	 * Refers to this activity, so the anonymous listeners and the API callback can use it as the
	 * Context.
	 */
	private UserManagerActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private LinearLayout headerView;
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView mainListView = null;
	private UserManagerAdapter mListAdapter;
	
	/**
	 * Edit mode flag: when true a row tap deletes that account, when false it switches to it; the
	 * adapter and the right button text are kept in step with it.
	 */
	private Boolean isModify = false;
	private List<User> userList = new ArrayList<User>();
	
	/**
	 * The account a switch was started for; doLoginAction sets it before the request so apiHandler
	 * can read it when the reply arrives.
	 */
	private User changeUser;
	
	private ApiHandler apiHandler;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		setContentView(R.layout.activity2_user_manager);
		
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView tt = (TextView) navBar.findViewById(R.id.home_tag_title);
		tt.setText(R.string.xiu2_user_manager);
		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		rightBtn = (TextView) navBar.findViewById(R.id.logig_right_text);
		
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.xiu2_edit);
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserManagerActivity.this.finish();
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no saved accounts there is nothing to edit, so the button does nothing and
				// the mode stays off.
				if(userList.size() != 0){
					isModify = !isModify;
					
					if(isModify){
						rightBtn.setText(R.string.xiu2_finish);
					}else{
						rightBtn.setText(R.string.xiu2_edit);
					}
					mListAdapter.setIsModify(isModify);
					mListAdapter.notifyDataSetChanged();
				}
			}
		});
		
		initHeaderView();
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.homeShareList);
        mainListView = mPullRefreshListView.getRefreshableView();
        
        // On Android versions before 4.4, ListView accepts footer views only before setAdapter is
        // called, so this call has to stay above it.
        mainListView.addFooterView(headerView);
        
        mListAdapter = new UserManagerAdapter(instance);
        mainListView.setAdapter(mListAdapter);
        
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
        		
        		// Clicked positions are one higher than the matching index in userList, so pos 1
        		// is userList.get(0).
        		User user = userList.get(pos-1);
				
				if(isModify){//修改模式
					UserListKeeper.delUser(instance, user);
					
					// Reads the list back from storage instead of removing the item locally, so
					// the screen shows exactly what was saved.
					userList = UserListKeeper.getUserList(instance);
					
					mListAdapter.setUserList(userList);
					
					// When the last account goes, edit mode is still on, so the toggle turns it
					// off and the button shows the edit label again.
					if(userList.size() == 0){
						isModify = !isModify;
						
						if(isModify){
							rightBtn.setText(R.string.xiu2_finish);
						}else{
							rightBtn.setText(R.string.xiu2_edit);
						}
						mListAdapter.setIsModify(isModify);
					}
					
					mListAdapter.notifyDataSetChanged();
					
					// Deleting the account that is signed in also signs out: SNS accounts are
					// removed, stored user data is cleared and the global session is reset to a
					// blank user.
					if(user.getUserid() == Utility.user.getUserid()){
						Platform qq = ShareSDK.getPlatform(instance, QZone.NAME);
					    Platform sina = ShareSDK.getPlatform(instance, SinaWeibo.NAME);
					    
					    qq.removeAccount();
					    sina.removeAccount();
					    
						Utility.releaseAvaterBitmapTemp();
						TelvivexUserKeeper.clear(instance);
						Utility.user = new User(0);
						Utility.amount = 0;
						Utility.IS_LOGIN = false;
						
						// Any exception from the broadcasts is swallowed, so the sign-out above
						// stays in effect.
						try{
							Intent intentfreshuserinfo = new Intent("com.telvivex.refreshUserInfo");
							instance.sendBroadcast(intentfreshuserinfo);
							Intent intentfreshattention = new Intent("com.telvivex.attchange");
							instance.sendBroadcast(intentfreshattention);
							Intent intentfreshpackage = new Intent("com.telvivex.user.PACKAGECHANGE");
							instance.sendBroadcast(intentfreshpackage);
						}catch(Exception e){}
					}
					
				}else{//点击登录
					// Tapping the account already signed in does nothing; any other account starts
					// a switch behind a progress dialog.
					if(user.getUserid() != Utility.user.getUserid()){
						Utility.showProgressDialog(instance, "切换账号中...",
								"切换账号中...");
						doLoginAction(user);
					}
				}
			}
        	
		});
        
        // Handles replies for both login paths in doLoginAction and closes the progress dialog in
        // either outcome.
        apiHandler = new ApiHandler() {
			
			@Override
			public void onSuccess(String response) {
				Utility.closeProgressDialog();
				
				User user = ApiData.getInstance().doParseUser(response);
				
				// A return code of 0 means the switch succeeded; kind, username and password are
				// copied from changeUser onto the parsed user before it is saved and added to the
				// account list.
				if(user.getReturnCode() == 0){
					user.setUserKind(changeUser.getUserKind());
					user.setUsername(changeUser.getUsername());
					user.setPassword(changeUser.getPassword());
					TelvivexUserKeeper.keepUserInfo(instance, user);
					
					UserListKeeper.addUser(instance, user);
					Utility.user = user;
					Utility.amount = Utility.user.getAmount();
					Utility.IS_LOGIN = true;
					
					// Rebinds the adapter to the in-memory userList so the rows redraw for the new
					// current user.
					mListAdapter.setUserList(userList);
					mListAdapter.notifyDataSetChanged();
					
					try{
						Intent intentfreshuserinfo = new Intent("com.telvivex.refreshUserInfo");
						instance.sendBroadcast(intentfreshuserinfo);
						Intent intentfreshattention = new Intent("com.telvivex.attchange");
						instance.sendBroadcast(intentfreshattention);
						Intent intentfreshpackage = new Intent("com.telvivex.user.PACKAGECHANGE");
						instance.sendBroadcast(intentfreshpackage);
					}catch(Exception e){
						Log.e("com.telvivex.USER_INFO_CHANGE","error");
					}
				}else{
					// Any other return code sends the user to LoginActivity to sign in by hand.
					Utility.showToast(instance, "切换异常!");
					Intent intent_login = new Intent(instance,LoginActivity.class);
					startActivity(intent_login);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				Utility.closeProgressDialog();
				Utility.showToast(instance, "登录异常...");
			}
		};
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Reloading here picks up accounts added or changed on screens opened from this one, such
		// as LoginActivity.
		userList = UserListKeeper.getUserList(instance);
		
		mListAdapter.setUserList(userList);
		mListAdapter.notifyDataSetChanged();
		
	}
	
	private void doLoginAction(User user) {
		changeUser = user;
		
		// Accounts whose kind is not the string "51" go through SNS login with kind, username and
		// nickname; kind "51" logs in with the numeric user id and the saved password.
		if (!user.getUserKind().equals("51")) {
			String snsKind = user.getUserKind();
			ApiClient.getInstance().doSnsLoginAction(apiHandler, snsKind,
					user.getUsername(), user.getNickname());
		} else {
			ApiClient.getInstance().doLoginAction(apiHandler,
					String.valueOf(user.getUserid()), user.getPassword());
		}
	}
	
	
	private void initHeaderView() {
		headerView = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.xiu2_header_user_manager, null);
		
		RelativeLayout editLay = (RelativeLayout) headerView.findViewById(R.id.me_action_lay2);
		editLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Editing the profile and changing the password both need a signed-in user, so
				// otherwise LoginActivity opens.
				if(!Utility.IS_LOGIN){
					Intent intent = new Intent(instance,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(instance,UserEditActivity.class);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout addLay = (RelativeLayout) headerView.findViewById(R.id.me_action_lay1);
		addLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding an account always opens LoginActivity, signed in or not.
				Intent intent = new Intent(instance,LoginActivity.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout passLay = (RelativeLayout) headerView.findViewById(R.id.change_pass_lay);
		passLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					Intent intent = new Intent(instance,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(instance,PassWordActivity.class);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout logoutLay = (RelativeLayout) headerView.findViewById(R.id.me_action_lay3);
		logoutLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utility.IS_LOGIN){
					Intent intent_login = new Intent(instance,LoginActivity.class);
					startActivity(intent_login);
				}else{
					// A client-kind user is only marked active through ClientUserKeeper and the
					// screen stays open; any other kind is fully signed out and the screen then
					// closes.
					if (Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr())) {
						ClientUserKeeper.setActive(instance);
					} else {
						Platform qq = ShareSDK.getPlatform(instance, QZone.NAME);
					    Platform sina = ShareSDK.getPlatform(instance, SinaWeibo.NAME);
					    
					    qq.removeAccount();
					    sina.removeAccount();
					    
						Utility.releaseAvaterBitmapTemp();
						TelvivexUserKeeper.clear(instance);
						Utility.user = new User(0);
						Utility.amount = 0;
						Utility.IS_LOGIN = false;
						try{
							Intent intentfreshuserinfo = new Intent("com.telvivex.refreshUserInfo");
							instance.sendBroadcast(intentfreshuserinfo);
							Intent intentfreshpackage = new Intent("com.telvivex.user.PACKAGECHANGE");
							instance.sendBroadcast(intentfreshpackage);
						}catch(Exception e){
							Log.e("com.telvivex.refreshMoney","error");
						}
						instance.finish();
					}
				}
			}
		});
	}
}
