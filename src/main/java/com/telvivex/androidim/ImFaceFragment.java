/*
 * Fills a grid with FACE_NUM face images from assets/emo and, on tap, passes the grid position to
 * the host's appendFaceText. showFaces installs this adapter and its listeners. Subclasses call it
 * to switch the grid back from other content.
 */
package com.telvivex.androidim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvivex.androidim.intent.GifEmoInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 表情面板: assets/emo 下的表情, 点击插入输入框
 */
public class ImFaceFragment extends Fragment {

	/**
	 * Size of the face grid. The file mapping below is built for exactly these 20 positions.
	 */
	public static final int FACE_NUM = 20;

	protected GridView gridView;

	protected BaseAdapter faceAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return FACE_NUM;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_face, parent, false);
			}
			// 与 ImChatRoomActivity.insetImage 相同的文件编号 (跳过 9 和 20)
			int file = position > 18 ? position + 2 : (position > 8 ? position + 1 : position);
			ImageLoader.getInstance().displayImage("assets://emo/" + file + ".png", (ImageView) convertView);
			return convertView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_frag_face, container, false);
		gridView = (GridView) view.findViewById(R.id.face_grid);
		showFaces();
		return view;
	}

	protected void showFaces() {
		gridView.setAdapter(faceAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((GifEmoInterface) getActivity()).appendFaceText(position);
			}
		});
		// Clearing the long-click listener drops any handler a subclass set for other grid
		// content.
		gridView.setOnItemLongClickListener(null);
	}
}
