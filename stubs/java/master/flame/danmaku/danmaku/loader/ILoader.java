// Stand-in for DanmakuFlameMaster's ILoader (a danmaku renderer, not served).
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
	void load(InputStream stream) throws IllegalDataException;

	IDataSource<?> getDataSource();
}
