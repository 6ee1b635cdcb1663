/*
 * Shows details of one chat group whose id comes from the launching intent's "groupId" extra.
 * onCreate reads the group row and its level-1 member, used as the host, from the local LitePal
 * database, then fills in the name, avatar, notice, size hint and creation date. It also wires up
 * the buttons. Tapping the card button fetches the host's profile from the server through
 * doGoUserDetail and opens the user detail screen. The quit row asks for confirmation, then sends
 * a quit message through the IM socket server and closes the screen.
 */
package com.telvivex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.sqllite.GroupSettings;
import com.telvivex.androidim.sqllite.GroupUsers;
import com.telvivex.androidim.util.ImUtility;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sqllite.GroupIm;
import com.telvivex.sdk.util.DateUtil;
import com.telvivex.sdk.util.Utility;
import com.telvivex.sdk.views.MyAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class ImGroupInfoActivity extends TelvivexBaseActivity {

	/**
	 * Holds this activity so anonymous listeners and API callbacks can use it as a Context and
	 * call finish on it.
	 */
	private ImGroupInfoActivity instance;
	private LinearLayout navBar;
	private ImageButton leftBtn;	
	/**
	 * Read from getExtras(), so the launching intent must carry an extras bundle, or the lookup
	 * fails before the key is read.
	 */
	private int groupId=0;
	private GroupIm groupIm;
	/**
	 * This is the first member of the group with level 1. It stays null when there is none, and
	 * then the header shows the group's own name and the card button does nothing.
	 */
	private GroupUsers hostUser;
	private TextView groupNoticeText;
	private TextView groupCreateText;
	private TextView groupLevelHintText;
	/**显示群或者群主名称*/
	private TextView groupNameText;	
	private RelativeLayout reportLay;
	private RelativeLayout quitGroupLay;
	
	/**
	 * An empty URL or a failed load shows the default avatar. Images are cached in memory and on
	 * disk, and decoded as RGB_565 at 2 bytes per pixel.
	 */
	private DisplayImageOptions options=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.xiu_default_avatar)
			.showImageOnFail(R.drawable.xiu_default_avatar)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)			
			.build();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		instance=this;
		setContentView(R.layout.im_activity_group_info);
		
		navBar = (LinearLayout) findViewById(R.id.nav_bar);
		TextView titleLabel = (TextView) navBar.findViewById(R.id.home_tag_title);
		titleLabel.setText(R.string.im_group_info);

		leftBtn = (ImageButton) navBar.findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});	
		//默认值为0
		groupId = this.getIntent().getExtras().getInt(
				"groupId");

		try {
			List<GroupIm> list = DataSupport.where("groupId = ?",
							String.valueOf(groupId)).find(GroupIm.class);
			// With no group row, the screen toasts and finishes. The return skips the view setup
			// below, which reads fields of groupIm.
			if (list == null || list.size() == 0) {
				Utility.showToast(instance, "获取群信息异常!");
				instance.finish();
				return;
			} else {
				groupIm = list.get(0);
			}		
			
			// The level is written into the query text, and only the group id is bound as a
			// parameter.
			List<GroupUsers> auList = DataSupport.where("groupId = ? and level=1",
					String.valueOf(groupId)).find(GroupUsers.class);
			if(auList!=null && auList.size()>0){
				hostUser=auList.get(0);
			}
			
		} catch (Exception e) {
			
		}
		
		groupNameText=(TextView)findViewById(R.id.im_group_name);			
		ImageView avaterView=(ImageView)findViewById(R.id.user_avater);
		// The label is a name followed by an id in brackets. For example, nickname "Nick" with
		// user id 42 gives "Nick(42)".
		if(hostUser!=null){
			groupNameText.setText(hostUser.getNickName()+"("+hostUser.getUserId()+")");
			ImageLoader.getInstance().displayImage(hostUser.getPicUrl(), avaterView,options);
		}else{
			groupNameText.setText(groupIm.getGroupName()+"("+groupIm.getGroupId()+")");
		}
		Button userCardBtn=(Button)findViewById(R.id.user_card_btn);
		userCardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hostUser!=null){
					doGoUserDetail(String.valueOf(hostUser.getUserId()));
				}
			}
		});
		groupNoticeText=(TextView)findViewById(R.id.im_group_notice);
		groupNoticeText.setText(groupIm.getNotice());
		
		groupLevelHintText=(TextView)findViewById(R.id.group_level_des_text);
		// Looks up settings by the group's level. When no entry is found, the hint keeps its
		// layout text. Otherwise a max of 200 gives "普通群200人".
		if(ImUtility.groupSettingsList.get(groupIm.getLevel())!=null){
			GroupSettings setting=ImUtility.groupSettingsList.get(groupIm.getLevel());
			groupLevelHintText.setText("普通群"+setting.getMaxNum()+"人");
		}
		groupCreateText=(TextView)findViewById(R.id.im_create_text);
		// A string resource, a space, and the creation time formatted by
		// DateUtil.formatToYYYYMMDD.
		groupCreateText.setText(this.getString(R.string.im_groupinfo_cre)+" "+DateUtil.formatToYYYYMMDD(groupIm.getCreateTime()));
		
		reportLay=(RelativeLayout)findViewById(R.id.im_info_report_lay);
		reportLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reporting only shows a thank-you toast. No request is built here.
				Utility.showToast(instance, "感谢您的举报,我们将尽快处理!");
				
			}
		});
		quitGroupLay=(RelativeLayout)findViewById(R.id.quit_group_lay);
		quitGroupLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the logged-in user's id equals groupId, only a toast saying the host cannot
				// leave is shown, and no dialog opens.
				if(Utility.user.getUserid()==groupId){
					Utility.showToast(instance, "群主不能退群!");
				}else{
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(instance);
					builder.setTitle("退出该粉丝群?");
					builder.setMessage("退出该粉丝群?");
				
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The quit message is sent and the screen closes right away,
									// without waiting for any server reply.
									ImServer.getInstance().QuitGroupMessage(groupIm.getGroupId());								
									dialog.dismiss();
									instance.finish();
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
				
			}
		});
	}

	/**
	 * 跳转到用户详情界面
	 */
	private void doGoUserDetail(String userId) {	
		// The progress dialog opened here is closed only inside onSuccess. Params carry the target
		// userId and the current user's id as myUserId.
		Utility.showProgressDialog(instance, "加载中...", "加载中...");
		Map<String,String> params=new HashMap<String,String>();
		params.put("userId", userId);
		params.put("myUserId", String.valueOf(Utility.user.getUserid()));
		ApiClient.getInstance().doGetUserDetailAction(new ApiHandler(){
			@Override
			public void onSuccess(String content){
				User userDetail=ApiData.getInstance().doGetUserDetailAction(content);
				Utility.closeProgressDialog();
				Intent intent=new Intent(instance,UserDetailActivity.class);
				// The parsed User travels as the "userDetail" extra, which requires User to be
				// Serializable or Parcelable.
				intent.putExtra("userDetail", userDetail);
				startActivity(intent);
			}
		},params);
		
	}
	
	/**
	 * Adds nothing to the base class teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
