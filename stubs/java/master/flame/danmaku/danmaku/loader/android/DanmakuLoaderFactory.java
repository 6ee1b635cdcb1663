// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (a danmaku renderer, not served): its loader only holds the stream.
package master.flame.danmaku.danmaku.loader.android;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
	public static final String TAG_BILI = "bili";

	/**
	 * Every tag gets a loader; the library gives null for unknown tags.
	 */
	public static ILoader create(String tag) {
		return new ILoader() {
			private InputStream stream;

			public void load(InputStream in) {
				stream = in;
			}

			public IDataSource<?> getDataSource() {
				return new IDataSource<InputStream>() {
					public InputStream data() {
						return stream;
					}
				};
			}
		};
	}
}
