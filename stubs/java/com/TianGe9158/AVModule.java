// Stand-in for the live room's native audio/video module (a device/renderer, not served): receives and plays nothing; each output is a plain black view put into the given parent.
package com.TianGe9158;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class AVModule {
	private final Context context;
	private final SparseArray<View> outputs = new SparseArray<View>();

	public AVModule(Context context) {
		this.context = context;
	}

	public void Init(String ip, int port, int roomId, int userId, int buffTimer, int videoType, int videoWidth,
			int videoHeight, int videoFrame, int videoQuality, int videoOn, int audioType, int audioSample,
			int audioChannels, int audioBitRate, int audioBits, int audioOn) {
	}

	public void SetBaseInfo(String ip, int port, int roomId, int userId, int buffTimer) {
	}

	public void SetBitmap(byte[] bitmap) {
	}

	public void InsertOutput(int userId, ViewGroup parent, ViewGroup.LayoutParams params) {
		DeleteOutput(userId);
		View view = new View(context);
		view.setBackgroundColor(Color.BLACK);
		parent.addView(view, params);
		outputs.put(userId, view);
	}

	public void DeleteOutput(int userId) {
		View view = outputs.get(userId);
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		outputs.remove(userId);
	}

	public void SetVideoStatus(int userId, int on) {
	}

	public void SetAudioStatus(int userId, int on) {
	}

	public int GetNetRate() {
		return 0;
	}

	public void Close() {
		while (outputs.size() > 0) {
			DeleteOutput(outputs.keyAt(0));
		}
	}
}
