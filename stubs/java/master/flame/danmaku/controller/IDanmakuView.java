// Stand-in for DanmakuFlameMaster's IDanmakuView (a danmaku renderer, not served).
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
	void setCallback(DrawHandler.Callback callback);

	void prepare(BaseDanmakuParser parser);

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);

	void start();

	void show();

	void hide();

	boolean isShown();

	long getCurrentTime();

	void addDanmaku(BaseDanmaku item);

	void release();
}
