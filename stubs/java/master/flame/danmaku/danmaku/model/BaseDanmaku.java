// Stand-in for DanmakuFlameMaster's BaseDanmaku (a danmaku renderer, not served): one danmaku's text, time and look.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	public static final int TYPE_SCROLL_RL = 1;

	public final int type;
	public String text;
	public int padding;
	public byte priority;
	public boolean isLive;
	public int index;
	public long time;
	public float textSize;
	public int textColor;
	public int textShadowColor;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
