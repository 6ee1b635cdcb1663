// Stand-in for DanmakuFlameMaster's IDisplayer (a danmaku renderer, not served): the screen density.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	float getDensity();
}
