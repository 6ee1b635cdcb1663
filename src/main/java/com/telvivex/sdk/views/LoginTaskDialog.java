/*
 * Builder fills title and message from a Task and returns itself for chaining; a bonus of 50 gives
 * the message "登录奖励50点券".
 */
package com.telvivex.sdk.views;

import android.app.AlertDialog;
import android.content.Context;

import com.telvivex.sdk.dal.Task;

/**
 * 登录任务奖励对话框
 */
public class LoginTaskDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Builder setInfo(Task task) {
			setTitle(task.getTaskName());
			setMessage("登录奖励" + task.getBonus() + "点券");
			return this;
		}
	}
}
