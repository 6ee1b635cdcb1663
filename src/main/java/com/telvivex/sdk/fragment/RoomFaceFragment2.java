/*
 * Builds the room face panel as a grid of FACE_NUM image cells, each loaded from a PNG under
 * assets/emo. A tap on a cell sends the cell's grid position to the host activity through
 * FaceInterface. The adapter maps positions to file numbers that skip two numbers, but the click
 * reports the raw position, not the file number.
 */
package com.telvivex.sdk.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvivex.sdk.R;
import com.telvivex.sdk.room.FaceInterface;
import com.telvivex.sdk.util.Utility;

import java.io.IOException;

/**
 * 房间表情面板: assets/emo 下的表情, 点击交给 FaceInterface.appendFaceText 插入输入框
 */
public class RoomFaceFragment2 extends Fragment {

	/**
	 * This is the cell count. With the skips, positions 0 to 19 load files 0 to 8, then 10 to 19,
	 * then 21.
	 */
	private static final int FACE_NUM = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(R.layout.xiu2_frag_room_face, container, false);
		gridView.setAdapter(new BaseAdapter() {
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
				// A recycled cell from the grid is reused when one is offered, so the 36dp layout
				// params are set only on new cells.
				ImageView img = (ImageView) convertView;
				if (img == null) {
					img = new ImageView(parent.getContext());
					int size = Utility.dip2px(36);
					img.setLayoutParams(new AbsListView.LayoutParams(size, size));
				}
				// 与 RoomBaseActivity.insetImage 相同的文件编号(跳过 9 和 20)
				int file = position > 18 ? position + 2 : (position > 8 ? position + 1 : position);
				// For example, position 9 loads file 10 and position 19 loads file 21. If the
				// asset is missing or unreadable, the cell is left blank and no error is thrown.
				try {
					img.setImageDrawable(Drawable.createFromStream(parent.getContext().getAssets().open("emo/" + file + ".png"), null));
				} catch (IOException e) {
					img.setImageDrawable(null);
				}
				return img;
			}
		});
		// The activity is cast to FaceInterface on every tap, so a host that does not implement it
		// throws ClassCastException.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((FaceInterface) getActivity()).appendFaceText(position);
			}
		});
		return gridView;
	}
}
