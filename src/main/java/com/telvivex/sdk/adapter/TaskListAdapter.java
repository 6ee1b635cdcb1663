/*
 * Lists Task items with the name, the bonus between a reward label and the currency label, and a
 * done or not-done label.
 */
package com.telvivex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.dal.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private Context context;
	private List<Task> taskList = new ArrayList<Task>();

	public TaskListAdapter(Context context) {
		this.context = context;
	}

	public void setTaskList(List<Task> taskList) {
		this.taskList = taskList;
	}

	public int getCount() {
		return taskList.size();
	}

	public Object getItem(int position) {
		return taskList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Task task = taskList.get(position);
		// Every call inflates a new row instead of reusing convertView, so each row starts from
		// the layout's defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.xiu_item_task, null);
		((TextView) view.findViewById(R.id.task_name)).setText(task.getTaskName());
		((TextView) view.findViewById(R.id.task_bonus)).setText("奖励" + task.getBonus() + "点券");
		((TextView) view.findViewById(R.id.task_state)).setText(task.getStatus() == 1 ? "已完成" : "未完成");
		return view;
	}
}
