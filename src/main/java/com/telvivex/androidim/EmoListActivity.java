/*
 * Lists gif emoji packs fetched from the server and lets the user store a pack's entries locally.
 * onCreate binds an adapter to emoList and requests the pack list. Each row's button shows whether
 * the database already holds any EmoDetail with that emoId. doDownload fetches the pack's entries,
 * replaces that pack's stored rows, and redraws so the button switches to the downloaded state.
 */
package com.telvivex.androidim;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.androidim.sqllite.EmoDetail;
import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.data.ApiClient;
import com.telvivex.sdk.data.ApiHandler;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * gif 表情包列表, 下载后保存其表情 (EmoDetail), 在表情面板中出现
 */
public class EmoListActivity extends TelvivexBaseActivity {

	private EmoListActivity instance;
	private List<JSONObject> emoList = new ArrayList<JSONObject>();
	private ArrayAdapter<JSONObject> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_emo_list);
		instance = this;
		((TextView) findViewById(R.id.home_tag_title)).setText(R.string.im_emo_list);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<JSONObject>(instance, R.layout.im_item_emo, emoList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.im_item_emo, parent, false);
				}
				final JSONObject emo = emoList.get(position);
				((TextView) convertView.findViewById(R.id.emo_name)).setText(emo.optString("emoName"));
				Button downBtn = (Button) convertView.findViewById(R.id.emo_down_btn);
				// The count is queried on every bind, so after a download notifyDataSetChanged
				// alone is enough to flip the button.
				boolean has = DataSupport.where("emoId = ?", emo.optString("emoId")).count(EmoDetail.class) > 0;
				downBtn.setText(has ? R.string.im_emo_downloaded : R.string.im_emo_download);
				downBtn.setEnabled(!has);
				downBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDownload(emo.optString("emoId"));
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.emo_list)).setAdapter(adapter);
		ApiClient.getInstance().getEmoList(new ApiHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONArray info = new JSONObject(content).getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						// Entries are appended to the list the adapter already holds, so
						// notifyDataSetChanged below shows them without a new adapter.
						emoList.add(info.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// Reached when the reply is not JSON or has no info array. Any entries
					// appended before the failure stay in the list.
					Utility.showToast(instance, "获取表情失败!");
				}
			}
		}, null);
	}

	private void doDownload(final String emoId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("emoId", emoId);
		ApiClient.getInstance().getEmoDetailList(new ApiHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONArray info = new JSONObject(content).getJSONArray("info");
					// All entries are parsed before any delete, so a malformed reply throws before
					// the stored pack is touched.
					List<EmoDetail> details = new ArrayList<EmoDetail>();
					for (int i = 0; i < info.length(); i++) {
						details.add(new EmoDetail(info.getJSONObject(i)));
					}
					// Clearing the pack first keeps a second download from leaving duplicate rows.
					// An empty info array leaves the pack with no rows and its button enabled.
					DataSupport.deleteAll(EmoDetail.class, "emoId = ?", emoId);
					DataSupport.saveAll(details);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Utility.showToast(instance, "下载失败!");
				}
			}
		}, params);
	}
}
