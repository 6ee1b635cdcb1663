// Stand-in for DanmakuFlameMaster's Bili parser (a danmaku renderer, not served): parses nothing.
package master.flame.danmaku.danmaku.parser.android;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {
	protected Danmakus parse() {
		return new Danmakus();
	}
}
