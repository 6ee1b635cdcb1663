// Stand-in for Vitamio's MediaController (a native video player's controls, not served): an empty frame that tells its listeners when it is shown or hidden.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private OnShownListener shownListener;
	private OnHiddenListener hiddenListener;

	public MediaController(Context context) {
		super(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnShownListener(OnShownListener l) {
		shownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		hiddenListener = l;
	}

	void toggle() {
		if (getVisibility() == VISIBLE) {
			hide1();
		} else {
			show();
		}
	}

	/**
	 * Stays visible until toggled; Vitamio's hides itself after a timeout.
	 */
	public void show() {
		setVisibility(VISIBLE);
		if (shownListener != null) {
			shownListener.onShown();
		}
	}

	public void hide1() {
		setVisibility(GONE);
		if (hiddenListener != null) {
			hiddenListener.onHidden();
		}
	}
}
