/*
 * Live search screen for shares: it first shows the list kept by ShareBoListKeeper, then sends a
 * search request on each non-empty text change and puts the reply into the same adapter. The
 * shareBoList field and the adapter are always given the same list together, so a tapped row
 * position indexes the list on screen. Tapping a row hides the soft keyboard and opens
 * ShareDetailActivity with that ShareBo. The clear button is visible only while the trimmed text
 * is non-empty.
 */
package com.telvivex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telvivex.sdk.adapter.ShareSearchListAdapter;
import com.telvivex.sdk.bo.ShareBo;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiData;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.sharedpref.ShareBoListKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
public class ShareSearchActivity extends TelvivexBaseActivity {
	protected ShareSearchActivity instance;

	private EditText editText;// 输入的文本内容
	private ImageButton closeButton;// 清除文本按钮
	private ListView mListView;// 内容列表
	private ShareSearchListAdapter roomSearchAdapter;// 列表适配器

	private ImageButton leftBtn;

	private List<ShareBo> shareBoList = new ArrayList<ShareBo>();

	/**
	 * Each query increments this, and its callback compares against it; it starts at 0, so the
	 * first query gets 1.
	 */
	private int searchSeq;// 最近一次查询的序号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.xiu_activity_search);

		mListView = (ListView) findViewById(R.id.roomList);
		leftBtn = (ImageButton) findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editText = (EditText) findViewById(R.id.search_editText);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当editText的值改变的时候就回调这个函数
				String searchContent = s.toString().trim();// 搜索内容
				// Whitespace-only input counts as empty: it hides the clear button and sends no
				// request, so the previous results stay on screen.
				if (searchContent == null || searchContent.equals("")) {
					closeButton.setVisibility(View.GONE);
				} else {
					// 显示出清除按钮
					closeButton.setVisibility(View.VISIBLE);
					// 开始查询
					doGetDataTask(searchContent);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Seeds the list from the stored copy so the screen has content before the first search.
		shareBoList = ShareBoListKeeper.getShareBoList(instance);
		roomSearchAdapter = new ShareSearchListAdapter(instance);
		roomSearchAdapter.setShareBoList(shareBoList);
		mListView.setAdapter(roomSearchAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 隐藏软键盘
				if (getCurrentFocus() != null) {
					InputMethodManager im = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Reads the field rather than the adapter; the two match because onSuccess sets
				// both to the same list.
				goRoomAction(shareBoList.get(position));
			}
		});
		// Looked up after the text listener is added; the listener only uses it on a later text
		// change, by which time it is set.
		closeButton = (ImageButton) findViewById(R.id.closeButton);

		// Setting empty text fires onTextChanged, which hides this button again and sends no
		// search.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空输入对话框中的内容
				editText.setText("");
			}
		});

	}

	/**
	 * Runs once per text change with no debounce or cancel, so replies may arrive out of order.
	 * Only the reply to the last query typed is shown; older replies are ignored.
	 */
	private void doGetDataTask(String roomKey) {
		// Example: typing "a" then "ab" gives seq 1 and 2; if the reply for 1 arrives after
		// searchSeq has become 2, the check in onSuccess drops it.
		final int seq = ++searchSeq;
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareKey", roomKey);
		ApiClient.getInstance().doShareSearchAction(new ApiHandler() {

			@Override
			public void onSuccess(String content) {
				if (seq != searchSeq) {
					return;
				}
				shareBoList = ApiData.getInstance().doParseUserBoList(content);
				roomSearchAdapter.setShareBoList(shareBoList);
				roomSearchAdapter.notifyDataSetChanged();

			}
		}, params);
	}

	public void goRoomAction(ShareBo shareBo) {
		// 跳转到分享详情
		Intent intent = new Intent(instance, ShareDetailActivity.class);
		// Passing the whole ShareBo as an extra means it must be Serializable or Parcelable for
		// this putExtra call to compile.
		intent.putExtra("shareBo", shareBo);
		instance.startActivity(intent);
	}
}
