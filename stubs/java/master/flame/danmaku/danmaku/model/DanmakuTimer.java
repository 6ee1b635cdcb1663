// Stand-in for DanmakuFlameMaster's DanmakuTimer (a danmaku renderer, not served): the stand-in view never ticks it.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
