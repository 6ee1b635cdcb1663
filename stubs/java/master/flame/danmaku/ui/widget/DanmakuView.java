// Stand-in for DanmakuFlameMaster's DanmakuView (a danmaku renderer, not served): a plain view that keeps the danmaku added and a play clock, and draws nothing special.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
	private DrawHandler.Callback callback;
	private Danmakus danmakus;
	private long startTime = -1;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(DrawHandler.Callback callback) {
		this.callback = callback;
	}

	public void prepare(BaseDanmakuParser parser) {
		final float density = getResources().getDisplayMetrics().density;
		parser.setDisplayer(new IDisplayer() {
			public float getDensity() {
				return density;
			}
		});
		danmakus = parser.getDanmakus();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.prepared();
				}
			}
		});
	}

	/**
	 * This is ignored in this stub; the library's view draws an FPS counter when asked.
	 */
	public void showFPS(boolean show) {
	}

	public void enableDanmakuDrawingCache(boolean enable) {
	}

	public void start() {
		startTime = SystemClock.uptimeMillis();
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(INVISIBLE);
	}

	/**
	 * Here this is uptime since start(), and 0 before start() or after release(); updateTimer is
	 * never called, unlike in the library.
	 */
	public long getCurrentTime() {
		return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
	}

	public void addDanmaku(BaseDanmaku item) {
		if (danmakus != null) {
			danmakus.addItem(item);
		}
	}

	public void release() {
		danmakus = null;
		startTime = -1;
	}
}
