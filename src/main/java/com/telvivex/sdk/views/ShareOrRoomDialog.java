/*
 * Builder subclass that adds nothing to AlertDialog.Builder.
 */
package com.telvivex.sdk.views;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 主播正在直播时选择进直播间或看精选视频
 */
public class ShareOrRoomDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
