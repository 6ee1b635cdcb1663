// Stand-in for DanmakuFlameMaster's DanmakuFactory (a danmaku renderer, not served).
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
	public static BaseDanmaku createDanmaku(int type) {
		return new BaseDanmaku(type);
	}
}
