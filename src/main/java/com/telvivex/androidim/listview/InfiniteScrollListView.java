/*
 * ListView that listens to its own scrolling and, once an InfiniteScrollListAdapter is set, asks
 * it for the next page whenever the loading edge is visible. LoadingMode decides whether that edge
 * is the top or the bottom. The same mode decides whether setLoadingView adds the loading row as a
 * header or a footer, so setLoadingMode must be called before setLoadingView. After each page,
 * onPageLoaded moves the selection according to StopPosition.
 */
package com.telvivex.androidim.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 滚动到列表一端时让 InfiniteScrollListAdapter 加载下一页, 加载中显示 loading 视图
 */
public class InfiniteScrollListView extends ListView implements AbsListView.OnScrollListener {

	public enum LoadingMode {
		SCROLL_TO_TOP, SCROLL_TO_BOTTOM
	}

	public enum StopPosition {
		REMAIN_UNCHANGED, START_OF_LIST, END_OF_LIST
	}

	private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
	private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;
	private View loadingView;
	private InfiniteScrollListAdapter infiniteAdapter;

	public InfiniteScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setLoadingMode(LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	public void setStopPosition(StopPosition stopPosition) {
		this.stopPosition = stopPosition;
	}

	/**
	 * The row is added as a non-selectable header or footer and stays hidden until the adapter
	 * locks for a load.
	 */
	public void setLoadingView(View view) {
		loadingView = view;
		loadingView.setVisibility(View.GONE);
		if (loadingMode == LoadingMode.SCROLL_TO_TOP) {
			addHeaderView(loadingView, null, false);
		} else {
			addFooterView(loadingView, null, false);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof InfiniteScrollListAdapter) {
			infiniteAdapter = (InfiniteScrollListAdapter) adapter;
			infiniteAdapter.setListView(this);
		}
	}

	void showLoading(boolean show) {
		if (loadingView != null) {
			loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** 一页加载完后按 StopPosition 停留 */
	void onPageLoaded() {
		if (stopPosition == StopPosition.START_OF_LIST) {
			setSelection(0);
		} else if (stopPosition == StopPosition.END_OF_LIST) {
			// getCount here is the list view's count, which includes any header or footer rows.
			setSelection(getCount() - 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// An empty adapter returns early, so the first page has to be loaded by the caller;
		// scrolling alone will not trigger it.
		if (infiniteAdapter == null || infiniteAdapter.getCount() == 0) {
			return;
		}
		// In bottom mode, first 15 with 5 visible and a total of 20 gives 20 >= 20, so the end is
		// reached; top mode only checks whether row 0 is visible.
		boolean atEnd = loadingMode == LoadingMode.SCROLL_TO_TOP ? firstVisibleItem == 0
				: firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atEnd) {
			infiniteAdapter.onScrolledToEnd();
		}
	}
}
