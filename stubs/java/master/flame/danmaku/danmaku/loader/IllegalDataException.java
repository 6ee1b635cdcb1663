// Stand-in for DanmakuFlameMaster's IllegalDataException (a danmaku renderer, not served).
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
}
