/*
 * Lets the signed-in user in Utility.user change their password. When that user's kind equals the
 * clientId kind, it instead sets a first password, with an optional invitation code. onCreate
 * binds the views and adapts the layout to the user kind. The confirm button checks that both
 * new-password fields match, opens a progress dialog and calls doChangePassAction, which posts the
 * fields through ApiClient. A success reply updates the shared Utility.user and the stored account
 * data, clears the fields and closes the screen; any other reply, or a network failure, only
 * closes the dialog and shows a toast.
 */
package com.telvivex.android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivex.sdk.dal.ReturnMessage;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.gaoqingenum.UserKindEnum;
import com.telvivex.sdk.sharedpref.ClientUserKeeper;
import com.telvivex.sdk.sharedpref.TelvivexUserKeeper;
import com.telvivex.sdk.sharedpref.UserListKeeper;
import com.telvivex.sdk.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class PassWordActivity extends TelvivexBaseActivity {

	/**
	 * Holds this activity so the anonymous listeners and API callbacks can pass it as the context
	 * for toasts, dialogs, storage calls and finish().
	 */
	private PassWordActivity instance;

	private LinearLayout navBar;
	private TextView titleView;
	private ImageButton leftBtn;
	private TextView rightBtn;
	private EditText passwordOld;
	private EditText passwordNew;
	private EditText passwordNew2;
	private TextView passNewText;
	private TextView passNewText2;
	private TextView setPassTips;
	private LinearLayout invLay;
	private LinearLayout hasInvLay;
	private EditText invCodeText;
	private LinearLayout oldPassLay;
	private TextView psssText;
	private ImageView devideLine1;
	private ImageView devideLine2;
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Assigned before any listener is registered, because every click handler and the success
		// callback read instance.
		this.instance = this;

		this.setContentView(R.layout.activity_password);

		this.navBar = (LinearLayout)this.findViewById(R.id.nav_bar);
		this.titleView = (TextView)this.navBar.findViewById(R.id.home_tag_title);
		this.titleView.setText(R.string.password);
		this.leftBtn = (ImageButton)this.navBar.findViewById(R.id.nav_left_btn);
		ImageView devideImg = (ImageView)this.navBar.findViewById(R.id.nav_devide_img);
		devideImg.setVisibility(View.VISIBLE);
		this.rightBtn = (TextView)this.navBar.findViewById(R.id.nav_right_btn);
		this.rightBtn.setVisibility(View.VISIBLE);
		this.rightBtn.setText("确定");
		
		this.rightBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				// Only the two new-password fields are compared; the old password and the
				// invitation code are not checked here, and two empty fields count as matching.
				if (!(passwordNew.getText().toString()).equals(passwordNew2.getText().toString()))
				{
					Utility.showToast(instance, "两次密码输入不一致!");
				}
				else
				{
					// This dialog is closed by either callback in doChangePassAction, so the
					// request must always be sent after it is shown.
					Utility.showProgressDialog(instance, "密码修改中...", "密码修改中...");
					doChangePassAction();
				}
				
			}
			
		});
		this.leftBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				finish();
			}
			
		});
		this.oldPassLay = (LinearLayout)this.findViewById(R.id.old_pass_lay);
		this.devideLine1 = (ImageView)this.findViewById(R.id.devide_line_1);
		this.passwordOld = (EditText)this.findViewById(R.id.password_old);
		this.passwordNew = (EditText)this.findViewById(R.id.password_new);
		this.passwordNew2 = (EditText)this.findViewById(R.id.password_new_2);
		this.psssText = (TextView)this.findViewById(R.id.password_old_text);
		this.passNewText = (TextView)this.findViewById(R.id.password_new_text);
		this.passNewText2 = (TextView)this.findViewById(R.id.password_new_2_text);
		this.setPassTips = (TextView)this.findViewById(R.id.set_pass_tips);
		this.invLay = (LinearLayout)this.findViewById(R.id.inv_layout);
		this.hasInvLay = (LinearLayout)this.findViewById(R.id.has_inv_layout);
		this.invCodeText = (EditText)this.findViewById(R.id.inv_code);
		this.devideLine2 = (ImageView)this.findViewById(R.id.devide_line_2);
		this.checkBox = (CheckBox)this.findViewById(R.id.check_btn);
		
		// Toggle between showing the passwords in plain text and masking them
		this.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					passwordOld.setInputType(144);
					passwordNew.setInputType(144);
					passwordNew2.setInputType(144);
				}
				else
				{
					passwordOld.setInputType(129);
					passwordNew.setInputType(129);
					passwordNew2.setInputType(129);
				}
			}
			
		});
		
		// A client-kind user has no old password, so the old-password row and its divider are
		// hidden, the new field is relabelled and the invitation prompt row is shown. Utility.user
		// must be non-null by the time this screen opens.
		if (Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr()))
		{
			this.hasInvLay.setVisibility(View.VISIBLE);
			this.devideLine2.setVisibility(View.VISIBLE);
			this.titleView.setText("设置密码");
			this.passNewText.setText("密码:");
			this.oldPassLay.setVisibility(View.GONE);
			this.devideLine1.setVisibility(View.GONE);
			this.setPassTips.setVisibility(View.VISIBLE);
			this.setPassTips.setText("请牢记您的ID(" + Utility.user.getUserid() + ")和设置的密码,以便登录使用");
		}
		
		// invLay stays hidden until this row is tapped; until then nothing can be typed into
		// invCodeText, so the request carries an empty invCode.
		this.hasInvLay.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				hasInvLay.setVisibility(View.GONE);
				invLay.setVisibility(View.VISIBLE);
			}
			
		});
	}
	
	/**
	 * Builds the request from the current field values and sends it; oldPass is still sent when
	 * its row is hidden, normally as an empty string for client users.
	 */
	private void doChangePassAction()
	{
		String userId = String.valueOf(Utility.user.getUserid());
		String oldPass = this.passwordOld.getText().toString();
		String newPass = this.passwordNew.getText().toString();
		String invCodeStr = "";
		// invCodeStr defaults to an empty string, so the invCode key is always present in the map,
		// never null.
		if (this.invCodeText.getText() != null)
		{
			invCodeStr = invCodeText.getText().toString().trim();
		}
		
		Map<String, String> pars = new HashMap<String, String>();
		pars.put("userId", userId);
		pars.put("oldPass", oldPass);
		pars.put("newPass", newPass);
		pars.put("invCode", invCodeStr);

		ApiClient.getInstance().doChangePassAction(new ApiHandler() {
			@Override
			public void onSuccess(String response)
			{
				Utility.closeProgressDialog();
				// A return code of 0 is treated as success; any other code shows the server's
				// message and leaves the fields and the screen as they are.
				ReturnMessage rm = ApiData.getInstance().doChangePassAction(response);
				if (rm.getReturnCode() == 0)
				{
					// The kind is read before setUserKind below, so this branch reflects the kind
					// at request time; after success a client user becomes xiuchang kind and is
					// saved, so the next visit shows the normal change-password layout.
					if (Utility.user.getUserKind().equals(UserKindEnum.clientId.getKindStr()))
					{
						Utility.showToast(instance, "设置密码成功!");
						Utility.user.setUserKind(UserKindEnum.xiuchang.getKindStr());
						TelvivexUserKeeper.keepUserInfo(instance, Utility.user);
						ClientUserKeeper.setActive(instance);
						// IS_NEED_REFRESH_MENU is set in both branches, so other screens see the
						// account change.
						Utility.IS_NEED_REFRESH_MENU = true;
					}
					else
					{
						Utility.IS_NEED_REFRESH_MENU = true;
						Utility.showToast(instance, "密码修改成功!");
					}
					
					// The new password is read from the field again here, which must happen before
					// the fields are cleared two lines below or an empty string would be stored.
					Utility.user.setPassword(passwordNew.getText().toString());
					UserListKeeper.addUser(instance, Utility.user);
					TelvivexUserKeeper.keepPassword(instance, passwordNew.getText().toString());
					passwordNew.setText("");
					passwordNew2.setText("");
					passwordOld.setText("");
					instance.finish();
				}
				else
				{
					Utility.showToast(instance, rm.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				// On network failure the fields are kept, so the user can press confirm again.
				Utility.closeProgressDialog();
				Utility.showToast(instance, "网络异常!");
			}

		}, pars);
	}
}
