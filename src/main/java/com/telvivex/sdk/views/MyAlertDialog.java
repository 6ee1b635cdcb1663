/*
 * Builder subclass that adds nothing to the platform AlertDialog.Builder.
 */
package com.telvivex.sdk.views;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class MyAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
