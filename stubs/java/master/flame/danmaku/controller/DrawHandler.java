// Stand-in for DanmakuFlameMaster's DrawHandler (a danmaku renderer, not served): only its Callback type.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}
}
