// Stand-in for DanmakuFlameMaster's IDataSource (a danmaku renderer, not served).
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
	T data();
}
