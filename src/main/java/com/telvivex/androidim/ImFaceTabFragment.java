/*
 * Adds a tab row to the face panel: a faces tab, one tab per downloaded gif pack, and a "+" tab
 * that asks the host to open the pack download list. The tabs are rebuilt from the database on
 * each onResume, so packs downloaded elsewhere appear when the panel returns. Choosing a pack
 * swaps the shared grid's adapter and listeners. Choosing faces restores them through showFaces.
 */
package com.telvivex.androidim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvivex.androidim.intent.GifEmoInterface;
import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.sqllite.EmoDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 带标签的表情面板: 表情, 每个已下载的 gif 表情包 (点击发送, 长按预览), "+" 下载更多
 */
public class ImFaceTabFragment extends ImFaceFragment {

	private LinearLayout tabLay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		tabLay = (LinearLayout) view.findViewById(R.id.face_tab_lay);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					((GifEmoInterface) getActivity()).hideFaceGifPop();
				}
				// Returning false leaves the event to the grid, so taps and long presses still
				// work. Lifting or cancelling the touch closes any gif preview.
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first keeps tabs from doubling each time the fragment resumes.
		tabLay.removeAllViews();
		addTab("表情", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaces();
			}
		});
		// Rows come ordered by emoId, and emoIds keeps one tab per pack, labelled with the name on
		// that pack's first row.
		List<EmoDetail> all = DataSupport.where("emoId > 0 order by emoId").find(EmoDetail.class);
		List<Integer> emoIds = new ArrayList<Integer>();
		for (final EmoDetail detail : all) {
			if (!emoIds.contains(detail.getEmoId())) {
				emoIds.add(detail.getEmoId());
				addTab(detail.getEmoName(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showGifs(detail.getEmoId());
					}
				});
			}
		}
		addTab("+", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GifEmoInterface) getActivity()).gotoEmoListDownLoad();
			}
		});
	}

	private void addTab(String text, View.OnClickListener listener) {
		Button btn = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.im_item_face_tab, tabLay, false);
		btn.setText(text);
		btn.setOnClickListener(listener);
		tabLay.addView(btn);
	}

	private void showGifs(int emoId) {
		final List<EmoDetail> gifs = DataSupport.where("emoId = ?", String.valueOf(emoId)).find(EmoDetail.class);
		gridView.setAdapter(new ArrayAdapter<EmoDetail>(getActivity(), R.layout.im_item_face, gifs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.im_item_face, parent, false);
				}
				ImageLoader.getInstance().displayImage(gifs.get(position).getUrl(), (ImageView) convertView);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmoDetail detail = gifs.get(position);
				// A tap sends the gif straight away with its detail id and URL.
				ImServer.getInstance().SendGifMessage(detail.getDetailId(), detail.getUrl());
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				GifEmoInterface face = (GifEmoInterface) getActivity();
				// The preview is anchored at the cell's horizontal centre and top edge. For
				// example, left 100 and width 60 give x = 130.
				face.setFaceGifPopPosition(view.getLeft() + view.getWidth() / 2, view.getTop());
				face.showFaceGifPop(gifs.get(position));
				// Returning true consumes the long press, so the click handler does not also send
				// the gif.
				return true;
			}
		});
	}
}
