/*
 * Remembers, per user and task, the day and invite count last recorded, the task bytes and a shown
 * flag, one row per pair by primary key. isNeedRefresh compares today and the current invite count
 * with that row; insert overwrites the row and marks it pending; getFirstUnfinishTask reads the
 * pending task with the lowest id; update marks it shown.
 */
package com.telvivex.sdk.sqllite;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvivex.sdk.dal.Task;
import com.telvivex.sdk.dal.User;
import com.telvivex.sdk.util.DateUtil;

import java.util.Date;

/**
 * 用户任务奖励提示表: 每个用户的每个任务每天(邀请人数变了也算)提示一次
 */
public class TaskTableManager {

	private static TaskTableManager instance;

	private TaskTableManager() {
		ListTableManager.db().execSQL("CREATE TABLE IF NOT EXISTS task (userid INTEGER, taskid INTEGER, day TEXT, "
				+ "invitecount INTEGER, shown INTEGER, data BLOB, PRIMARY KEY (userid, taskid))");
	}

	public static synchronized TaskTableManager getInstance() {
		if (instance == null) {
			instance = new TaskTableManager();
		}
		return instance;
	}

	/**
	 * 今天还没记下这个任务(或邀请人数变了)时需要记下并提示
	 */
	public boolean isNeedRefresh(Task task, User user) {
		// A row from yesterday, or from today with invite count 2 while the task now reports 3,
		// gives COUNT 0 and so true.
		Cursor c = ListTableManager.db().rawQuery("SELECT COUNT(*) FROM task WHERE userid = ? AND taskid = ? AND day = ? AND invitecount = ?",
				new String[] { String.valueOf(user.getUserid()), String.valueOf(task.getTaskId()), today(), String.valueOf(task.getInviteCount()) });
		try {
			c.moveToFirst();
			return c.getInt(0) == 0;
		} finally {
			c.close();
		}
	}

	public void insert(Task task, User user) {
		ContentValues values = new ContentValues();
		values.put("userid", user.getUserid());
		values.put("taskid", task.getTaskId());
		values.put("day", today());
		values.put("invitecount", task.getInviteCount());
		values.put("shown", 0);
		values.put("data", ListTableManager.toBytes(task));
		// replace drops any existing row with this key, so a task already shown becomes pending
		// again.
		ListTableManager.db().replace("task", null, values);
	}

	/**
	 * 第一个还没提示过的任务, 没有时返回 null
	 */
	public Task getFirstUnfinishTask(User user) {
		Cursor c = ListTableManager.db().rawQuery("SELECT data FROM task WHERE userid = ? AND shown = 0 ORDER BY taskid",
				new String[] { String.valueOf(user.getUserid()) });
		try {
			// Only the first row is read; no pending row yields null.
			return c.moveToFirst() ? (Task) ListTableManager.fromBytes(c.getBlob(0)) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * 记为已提示
	 */
	public void update(Task task, User user) {
		ContentValues values = new ContentValues();
		values.put("shown", 1);
		ListTableManager.db().update("task", values, "userid = ? AND taskid = ?",
				new String[] { String.valueOf(user.getUserid()), String.valueOf(task.getTaskId()) });
	}

	private static String today() {
		return DateUtil.formatToYYYYMMDD(new Date());
	}
}
