// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (a danmaku renderer, not served): gives the view its danmaku and the displayer's density.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
	private IDisplayer displayer;

	/**
	 * Drops the source; the library keeps it.
	 */
	public BaseDanmakuParser load(IDataSource<?> source) {
		return this;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public IDisplayer getDisplayer() {
		return displayer;
	}

	public Danmakus getDanmakus() {
		return parse();
	}

	protected abstract Danmakus parse();
}
