// Stand-in for android-gif-drawable's GifDrawable (native code, cannot run on the JVM): shows the first frame, decoded with BitmapFactory; no animation.
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
	public GifDrawable(File file) throws IOException {
		// Undecodable files give an empty drawable, not the library's IOException.
		super(BitmapFactory.decodeFile(readable(file).getPath()));
	}

	private static File readable(File file) throws FileNotFoundException {
		if (!file.canRead()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file;
	}

	public void reset() {
	}
}
