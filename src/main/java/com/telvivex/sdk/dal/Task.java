/*
 * Holds a user task parsed from JSON with its id, name, display flag, bonus, invite count and
 * status; every field can be set afterwards. According to the class note, task 3 is the login task
 * and task 4 is the share task.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户任务（3：登录任务；4：分享任务）.
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 4467805861757916146L;
	private int taskId;
	private String taskName;
	private int isShow;
	private int bonus; // 奖励
	private int inviteCount; // 邀请人数
	private int status; // 1：已完成

	public Task() {
	}

	public Task(JSONObject obj) {
		taskId = obj.optInt("taskId");
		taskName = obj.optString("taskName", null);
		// isShow is an int flag, 0 when absent.
		isShow = obj.optInt("isShow");
		bonus = obj.optInt("bonus");
		inviteCount = obj.optInt("inviteCount");
		// A missing "status" key reads as 0, which is not the completed value 1.
		status = obj.optInt("status");
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public int getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
