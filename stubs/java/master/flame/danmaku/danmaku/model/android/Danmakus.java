// Stand-in for DanmakuFlameMaster's Danmakus (a danmaku renderer, not served): a list of danmaku.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
	private final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public void addItem(BaseDanmaku item) {
		items.add(item);
	}
}
