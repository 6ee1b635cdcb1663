/*
 * Builder subclass identical in behaviour to AlertDialog.Builder.
 */
package com.telvivex.sdk.views;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 确认对话框
 */
public class MyAlertTwoDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
