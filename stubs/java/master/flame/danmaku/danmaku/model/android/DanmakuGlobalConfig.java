// Stand-in for DanmakuFlameMaster's DanmakuGlobalConfig (a danmaku renderer, not served): the stand-in view draws nothing, so the settings are not kept.
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {
	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public DanmakuGlobalConfig setDanmakuStyle(int style, float size) {
		return this;
	}

	public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
		return this;
	}

	public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int max) {
		return this;
	}
}
