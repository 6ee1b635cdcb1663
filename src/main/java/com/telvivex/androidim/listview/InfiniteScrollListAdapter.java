/*
 * Base adapter that works with InfiniteScrollListView to page data in. The view calls
 * onScrolledToEnd when the list reaches its loading edge, and that calls the subclass's
 * onScrollNext unless a load is running or the end was reached. The subclass calls lock before
 * fetching and calls notifyHasMore or notifyEndOfList when done. Both clear the loading flag, hide
 * the loading row and apply the view's stop position.
 */
package com.telvivex.androidim.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvivex.androidim.listview.InfiniteScrollListView.LoadingMode;
import com.telvivex.androidim.listview.InfiniteScrollListView.StopPosition;

/**
 * InfiniteScrollListView 的适配器: 子类在 onScrollNext 里加载下一页, 先 lock(), 结束时 notifyHasMore() 或 notifyEndOfList()
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter {

	private InfiniteScrollListView listView;
	/**
	 * Set by lock and cleared by unlock; while it is true, repeated scroll callbacks at the edge
	 * do not start another page.
	 */
	private boolean loading = false;
	private boolean endOfList = false;
	private boolean rowEnabled = true;

	public abstract void onScrollNext();

	public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getInfiniteScrollListView(position, convertView, parent);
	}

	void setListView(InfiniteScrollListView listView) {
		this.listView = listView;
	}

	void onScrolledToEnd() {
		if (!loading && !endOfList) {
			onScrollNext();
		}
	}

	public void lock() {
		loading = true;
		if (listView != null) {
			listView.showLoading(true);
		}
	}

	private void unlock() {
		loading = false;
		if (listView != null) {
			listView.showLoading(false);
			listView.onPageLoaded();
		}
	}

	public void notifyEndOfList() {
		endOfList = true;
		unlock();
	}

	public void notifyHasMore() {
		endOfList = false;
		unlock();
	}

	public void setLoadingMode(LoadingMode loadingMode) {
		if (listView != null) {
			listView.setLoadingMode(loadingMode);
		}
	}

	public void setStopPosition(StopPosition stopPosition) {
		if (listView != null) {
			listView.setStopPosition(stopPosition);
		}
	}

	public void setRowEnabled(boolean rowEnabled) {
		this.rowEnabled = rowEnabled;
	}

	@Override
	public boolean isEnabled(int position) {
		return rowEnabled;
	}
}
