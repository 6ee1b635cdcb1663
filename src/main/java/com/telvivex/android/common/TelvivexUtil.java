/*
 * Builds and shows a dialog with the given title, message and button label. That button dismisses
 * the dialog and starts LoginActivity from the same context, while 取消 only closes it.
 */
package com.telvivex.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvivex.android.LoginActivity;

public class TelvivexUtil {

	/**
	 * 提示先登录, 点按钮进入登录界面
	 */
	public static void showLoginAlertDialog(final Context context, String title, String message, String button) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}
}
