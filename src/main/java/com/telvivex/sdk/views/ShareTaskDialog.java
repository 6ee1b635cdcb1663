/*
 * setInfo fills title and message from a Task and returns the builder; 3 invites and a bonus of 20
 * read "已邀请3位好友, 奖励20点券".
 */
package com.telvivex.sdk.views;

import android.app.AlertDialog;
import android.content.Context;

import com.telvivex.sdk.dal.Task;

/**
 * 邀请好友任务奖励对话框
 */
public class ShareTaskDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Builder setInfo(Task task) {
			setTitle(task.getTaskName());
			setMessage("已邀请" + task.getInviteCount() + "位好友, 奖励" + task.getBonus() + "点券");
			return this;
		}
	}
}
